/*
 * Runs SplashActivity under Robolectric with StandInServer and checks guest registration into
 * PreferencesUtils and the hand-over to MainActivity. It also checks the installed-app scan, seen
 * through the 管理 tab's update and uninstall screens, leaving on back without permissions, and the
 * splash picture and ad on a later start. The server starts once per class, and each test begins
 * with the phone-state and storage permissions granted. Started activities are read from the
 * application's shadow queue, whose getNextStartedActivity removes what it returns. Further
 * screens are built from those intents by hand.
 */
package com.le4.features.welcome;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.le4.customview.WebviewActivity;
import com.le4.features.home.MainActivity;
import com.le4.features.manage.AppUninstallActivity;
import com.le4.features.manage.AppUpdateActivity;
import com.le4.features.manage.ManageTests;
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
import java.util.List;

import static com.le4.testsupport.ScreenSupport.runFor;
import static com.le4.testsupport.ScreenSupport.texts;
import static com.le4.testsupport.ScreenSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The Robolectric application, shared by the preferences, the permission grants and the
     * started-activity queue the tests read.
     */
    private Application app;

    @BeforeClass
    public static void server() {
        StandInServer.ensureRunning();
    }

    @Before
    public void grant() {
        app = RuntimeEnvironment.getApplication();
        // Granted before each test so the splash does not stop at a permission request; the back
        // test revokes them again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void splashRegistersGuestScansTheAppsAndHandsOverToMain() throws Exception {
        ManageTests.install("com.tencent.mm", "微信", 1000, 0);      // the catalogue has 1280
        ManageTests.install("com.sina.weibo", "微博", 3650, 0);      // the catalogue's own version
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda keep the intent it polled, since each call to
        // getNextStartedActivity consumes it.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertFalse(PreferencesUtils.getString(app, "userid", "").isEmpty());
        assertFalse(PreferencesUtils.getString(app, "session", "").isEmpty());

        // The hand-over scanned the installed apps: 管理 → 软件更新 lists the one with a newer
        // version, 软件卸载 lists both.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        TabLayout tabs = main.findViewById(R.id.tablayout);
        // The dot on the fourth tab turns visible once the scan finds something to update, and the
        // test awaits it before opening the tab.
        View point = tabs.getTabAt(3).getCustomView().findViewById(R.id.tab_point);
        waitFor(() -> point.getVisibility() == View.VISIBLE);
        tabs.getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        ListView updates = open(main, R.id.update_view, AppUpdateActivity.class, R.id.appupdate_ListView);
        // Only 微信 is older than the catalogue, so the update list holds one item while the
        // uninstall list holds both apps.
        assertEquals(1, updates.getAdapter().getCount());
        assertTrue(texts(updates).contains("微信"));
        List<String> installed = texts(open(main, R.id.manager_app_uninstall, AppUninstallActivity.class, R.id.manage_listViewSoft));
        assertTrue(installed.contains("微信") && installed.contains("微博"));
    }

    @Test
    public void backBeforeThePermissionsAreGrantedLeavesTheSplash() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Without the permissions, back must finish the splash rather than keep waiting for them.
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
    }

    /** Clicks a 管理 entry and starts the screen it opens; returns that screen's list. */
    private static ListView open(MainActivity main, int entry, Class<? extends Activity> screen, int listId) {
        main.findViewById(entry).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        ListView list = Robolectric.buildActivity(screen, opened).setup().get().findViewById(listId);
        // Fills the list's rows from its adapter so texts can read them without a layout pass.
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void guestIsRegisteredOnlyWithoutAUser() throws Exception {
        // A stored userid with an empty session must not start registration: after two seconds the
        // id is still 7. Clearing the id then makes a new splash register and store both values.
        PreferencesUtils.putString(app, "userid", "7");
        PreferencesUtils.putString(app, "session", "");
        Robolectric.buildActivity(SplashActivity.class).setup();
        runFor(2);
        assertEquals("7", PreferencesUtils.getString(app, "userid"));

        PreferencesUtils.putString(app, "userid", "");
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> !PreferencesUtils.getString(app, "userid", "").isEmpty());
        assertFalse(PreferencesUtils.getString(app, "session", "").isEmpty());
    }

    @Test
    public void aLaterStartShowsThePictureFetchedBefore() throws Exception {
        PreferencesUtils.putBoolean(app, "isFirst", true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The picture is written under the public le4market/wallpaper directory. The wait also
        // needs the pic preference, and the extra second lets the first splash finish its work.
        File picture = new File(Environment.getExternalStoragePublicDirectory("/le4market/wallpaper/"), "splash.jpg");
        waitFor(() -> picture.length() > 0 && PreferencesUtils.getString(app, "pic") != null);
        runFor(1);

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) again.findViewById(R.id.splash)).getDrawable();
        assertNotNull(shown);
        // The second splash shows a bitmap as wide as the one getNetPicBitMap returns, so the
        // saved picture is the one displayed.
        assertEquals(again.getNetPicBitMap().getWidth(), shown.getBitmap().getWidth());
    }

    @Test
    public void aTapOnASecondSplashOpensTheAdOverMain() throws Exception {
        PreferencesUtils.putBoolean(app, "isFirst", true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        File picture = new File(Environment.getExternalStoragePublicDirectory("/le4market/wallpaper/"), "splash.jpg");
        waitFor(() -> picture.length() > 0 && shadowOf(app).getNextStartedActivity() != null);

        // Back, back leaves the app with the process kept; the launcher starts the splash again.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The click opens the ad only once the second splash has its bean, so the test waits for
        // getMBean.
        waitFor(() -> again.getMBean() != null);
        again.findViewById(R.id.splash).performClick();
        // The most recent start comes first: the ad page, over the main screen.
        assertEquals(WebviewActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
