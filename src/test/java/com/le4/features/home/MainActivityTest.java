/*
 * Checks the main screen under Robolectric: its four tabs, the search hint and update bar that it
 * fills from StandInServer, the two-press exit, and opening the installer for a new version that
 * has already been downloaded. The server is started once, before any test in the class, because
 * every test builds MainActivity. The exit test reads the "endTime" and "first_action" preferences
 * that exit writes.
 */
package com.le4.features.home;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.le4.market.R;
import com.le4.testsupport.DownloadTestSupport;
import com.le4.testsupport.StandInServer;
import com.le4.util.PreferencesUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.le4.testsupport.ScreenSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureRunning();
    }

    @Test
    public void mainShowsFourTabsTheServersHintAndTheUpdateBar() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView hint = (TextView) main.findViewById(R.id.homepage_search_btn);
        View updateBar = main.findViewById(R.id.rl_update_view);
        // Both are filled asynchronously, so the poll waits until both are in.
        waitFor(() -> hint.getText().length() > 0 && updateBar.getVisibility() == View.VISIBLE);

        String tags;
        // Reads the search tags straight from the server so the hint is checked against the same
        // data.
        try (InputStream in = new URL("http://api.appstore.example/index.php?module=searchtags").openStream()) {
            tags = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The hint must equal some tag's name exactly, as a whole JSON "name" value, not just
        // appear inside one.
        assertTrue(tags.contains("\"name\":\"" + hint.getText() + "\""));
        android.support.design.widget.TabLayout tabs = (android.support.design.widget.TabLayout) main.findViewById(R.id.tablayout);
        assertEquals(4, tabs.getTabCount());
        String[] titles = {"发现", "软件", "游戏", "管理"};
        for (int i = 0; i < 4; i++) {
            // Each tab's title is in its custom view's tv_name, in this order.
            assertEquals(titles[i], ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_name)).getText());
        }
    }

    @Test
    public void exitNeedsTwoPressesWithinTwoSeconds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The first press only warns with the again_exit toast; no endTime is written.
        main.exit();
        assertEquals(app.getString(R.string.again_exit), ShadowToast.getTextOfLatestToast());
        assertEquals(0L, PreferencesUtils.getLong(app, "endTime", 0L));

        // 2100 ms is past the two-second window, so the next press counts as a first press again
        // and still writes nothing.
        Thread.sleep(2100);
        main.exit();
        assertEquals(0L, PreferencesUtils.getLong(app, "endTime", 0L));

        // This press comes well within two seconds of the last, so it exits: endTime becomes a
        // positive time and first_action is set to false.
        main.exit();
        assertTrue(PreferencesUtils.getLong(app, "endTime", 0L) > 0);
        assertFalse(PreferencesUtils.getBoolean(app, "first_action", true));
    }

    @Test
    public void updateOpensTheInstallerForTheSavedNewVersion() throws Exception {
        // Clears the download queue so the update click finds no earlier task.
        DownloadTestSupport.freshQueue();
        Application app = RuntimeEnvironment.getApplication();
        // External storage must read as mounted for the file under it to be found.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The new version's APK is saved here before the screen starts, so the install click opens
        // it rather than downloading.
        File apk = new File(Environment.getExternalStorageDirectory(), "le4market/apk/乐4市场3.apk");
        apk.getParentFile().mkdirs();
        try (InputStream in = new URL("http://api.appstore.example/apk/1.apk").openStream()) {
            Files.copy(in, apk.toPath());
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View updateBar = main.findViewById(R.id.rl_update_view);
        waitFor(() -> updateBar.getVisibility() == View.VISIBLE);
        // tv_update_install is the update bar's install action.
        main.findViewById(R.id.tv_update_install).performClick();

        // The first started activity is the installer: it has the package-archive type and a URI
        // that opens through the content resolver with the saved file's size.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.length(), app.getContentResolver().openFileDescriptor(install.getData(), "r").getStatSize());
        // Next comes the screen for allowing installs from unknown sources, and no service is
        // started.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
