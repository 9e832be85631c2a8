package com.le4.features.manage;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.le4.market.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static com.le4.features.manage.ManageTests.*;
import static com.le4.testsupport.ScreenSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CleanApkActivityTest {

    private static File apk(File root, String path) throws Exception {
        File f = file(root, path, 0);
        // A real package (this build's own resource package) that the package manager can read.
        Files.copy(new File("target/app.ap_").toPath(), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return f;
    }

    @Test
    public void findsPackagesWithinFourLevelsAndDeletesThem() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File near = apk(root, "Download/market.apk");
        File deepest = apk(root, "a/b/c/d/kept.apk");
        File tooDeep = apk(root, "a/b/c/d/e/far.apk");
        File broken = file(root, "broken.apk", 10);
        File other = file(root, "notes.txt", 10);

        final CleanApkActivity activity = Robolectric.setupActivity(CleanApkActivity.class);
        final View all = activity.findViewById(R.id.clean_all_apk_view);
        waitFor(() -> all.getVisibility() == View.VISIBLE);
        ListView list = activity.findViewById(R.id.manage_listViewSoft);
        assertEquals(2, list.getAdapter().getCount());

        // One by one: the first row's file goes.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.softuninstall_unistallbtn).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(near.exists() != deepest.exists());

        activity.findViewById(R.id.clean_all_apk).performClick();
        assertFalse(near.exists() || deepest.exists());
        assertTrue(tooDeep.exists() && broken.exists() && other.exists());
        assertEquals("没有安装包，很干净哦！", text(activity.getWindow().getDecorView(), R.id.clean_apk_null));
    }

    @Test
    public void emptyStorageShowsClean() throws Exception {
        final CleanApkActivity activity = Robolectric.setupActivity(CleanApkActivity.class);
        final View empty = activity.findViewById(R.id.clean_apk_null);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("没有安装包，很干净哦！", text(activity.getWindow().getDecorView(), R.id.clean_apk_null));
        assertEquals(View.GONE, activity.findViewById(R.id.clean_all_apk_view).getVisibility());
    }
}
