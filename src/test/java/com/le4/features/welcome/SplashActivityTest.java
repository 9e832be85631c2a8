package com.le4.features.welcome;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.le4.features.home.MainActivity;
import com.le4.market.R;
import com.le4.testsupport.StandInServer;
import com.le4.util.PreferencesUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Application app;

    @BeforeClass
    public static void server() {
        StandInServer.ensureRunning();
    }

    @Before
    public void grant() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper in real time until the condition holds or the seconds are up. */
    public static boolean runUntil(BooleanSupplier done, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void splashRegistersGuestAndHandsOverToMain() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent[] next = new Intent[1];
        assertTrue(runUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 15));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertFalse(PreferencesUtils.getString(app, "userid", "").isEmpty());
        assertFalse(PreferencesUtils.getString(app, "session", "").isEmpty());
    }

    @Test
    public void guestIsRegisteredOnlyWithoutAUser() throws Exception {
        PreferencesUtils.putString(app, "userid", "7");
        PreferencesUtils.putString(app, "session", "");
        Robolectric.buildActivity(SplashActivity.class).setup();
        runUntil(() -> false, 2);
        assertEquals("7", PreferencesUtils.getString(app, "userid"));

        PreferencesUtils.putString(app, "userid", "");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(runUntil(() -> !PreferencesUtils.getString(app, "userid", "").isEmpty(), 5));
        assertFalse(PreferencesUtils.getString(app, "session", "").isEmpty());
    }

    @Test
    public void aLaterStartShowsThePictureFetchedBefore() throws Exception {
        PreferencesUtils.putBoolean(app, "isFirst", true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        File picture = new File(Environment.getExternalStoragePublicDirectory("/le4market/wallpaper/"), "splash.jpg");
        assertTrue(runUntil(() -> picture.length() > 0 && PreferencesUtils.getString(app, "pic") != null, 10));
        runUntil(() -> false, 1);

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) again.findViewById(R.id.splash)).getDrawable();
        assertNotNull(shown);
        assertEquals(again.getNetPicBitMap().getWidth(), shown.getBitmap().getWidth());
    }
}
