/*
 * Checks the APK cleaner against files laid out under external storage: which packages it finds,
 * by depth and content, what it reads from them, and deleting one or all of them. apk() saves a
 * real APK fetched from StandInServer at the chosen path, and file() makes a plain file of a given
 * size. The scan finishes asynchronously, so each test waits for a view to show before checking.
 */
package com.le4.features.manage;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.le4.market.R;
import com.le4.testsupport.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static com.le4.features.manage.ManageTests.*;
import static com.le4.testsupport.ScreenSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CleanApkActivityTest {

    /** An app's APK from the stand-in server, saved where a download would be. */
    private static File apk(File root, String path, String appId) throws Exception {
        // Each APK is fetched from the server, so the server must be up.
        StandInServer.ensureRunning();
        // Creates the parent directories and an empty file first; Files.copy fails on an existing
        // target, which is why REPLACE_EXISTING is set.
        File f = file(root, path, 0);
        try (InputStream in = new URL("http://api.appstore.example/apk/" + appId + ".apk").openStream()) {
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return f;
    }

    @Test
    public void findsPackagesWithinFourLevelsAndDeletesThem() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // Two directories below the root, so it is found.
        File near = apk(root, "le4market/apk/wifi.apk", "1010");
        // In the fourth directory below the root, a/b/c/d, the deepest level searched.
        File deepest = apk(root, "a/b/c/d/es.apk", "1011");
        // In a fifth directory, so it is not found even though it is a valid APK.
        File tooDeep = apk(root, "a/b/c/d/e/far.apk", "1010");
        // Named .apk but only ten zero bytes, so no package can be read from it and it isn't
        // listed.
        File broken = file(root, "broken.apk", 10);
        File other = file(root, "notes.txt", 10);

        final CleanApkActivity activity = Robolectric.setupActivity(CleanApkActivity.class);
        final View all = activity.findViewById(R.id.clean_all_apk_view);
        // clean_all_apk_view shows once the scan has found packages.
        waitFor(() -> all.getVisibility() == View.VISIBLE);
        ListView list = activity.findViewById(R.id.manage_listViewSoft);
        // Two of the five files: the APKs two and four directories down.
        assertEquals(2, list.getAdapter().getCount());
        Set<String> read = new HashSet<>();
        for (Map<String, Object> apk : ((CleanApkAdapter) list.getAdapter()).child) {
            // Label, package, version name and version code as read from each APK's contents, not
            // from its file name.
            read.add(apk.get("appname") + " " + apk.get("packageName") + " " + apk.get("versionName") + " " + apk.get("versioncode"));
        }
        assertEquals(new HashSet<>(Arrays.asList("WiFi万能钥匙 com.snda.wifilocating 4.2.91 3182",
                "ES文件浏览器 com.estrongs.android.pop 4.1.7 241")), read);

        // One by one: the chosen row's file goes.
        shadowOf(list).populateItems();
        // Deletes only that row's file, the deepest one, and leaves the other.
        row(list, "ES文件浏览器").findViewById(R.id.softuninstall_unistallbtn).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(near.exists() && !deepest.exists());

        // Clean all deletes what is still listed; files that were never listed stay.
        activity.findViewById(R.id.clean_all_apk).performClick();
        assertFalse(near.exists() || deepest.exists());
        assertTrue(tooDeep.exists() && broken.exists() && other.exists());
        // With the list empty, the clean_apk_null message shows.
        assertEquals("没有安装包，很干净哦！", text(activity.getWindow().getDecorView(), R.id.clean_apk_null));
    }

    @Test
    public void emptyStorageShowsClean() throws Exception {
        // This test writes no files, so the scan finds no packages.
        final CleanApkActivity activity = Robolectric.setupActivity(CleanApkActivity.class);
        final View empty = activity.findViewById(R.id.clean_apk_null);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("没有安装包，很干净哦！", text(activity.getWindow().getDecorView(), R.id.clean_apk_null));
        // The clean-all bar stays hidden when nothing was found.
        assertEquals(View.GONE, activity.findViewById(R.id.clean_all_apk_view).getVisibility());
    }
}
