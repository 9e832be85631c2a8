/*
 * Builds files under external storage and checks the trash scan and clean. file writes a
 * zero-filled file of a given size, creating its parent folders; rowSize reads the size label of
 * one group row in the junk list. The first test expects cache, tmp/temp and log files to be
 * summed and deleted while a plain picture and a log six folders deep stay. The second expects a
 * scan that finds nothing to leave the button without a size and not clickable.
 */
package com.le4.features.manage.trashclean;

import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.le4.market.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static com.le4.testsupport.ScreenSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrashCleanActivityTest {

    private static File file(String path, int bytes) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        return f;
    }

    /**
     * Group constants are shifted by one to get the child index; populateItems must have run so
     * the children exist.
     */
    private static String rowSize(ListView list, int group) {
        // Row 0 is the header with the clean animation.
        return ((TextView) list.getChildAt(group + 1).findViewById(R.id.package_size)).getText().toString();
    }

    @Test
    public void findsGroupsAndDeletesThem() throws Exception {
        File log = file("logs/app.log", 100);
        File tmp = file("b.tmp", 50);
        File temp = file("c/d.temp", 30);
        File thumb = file("DCIM/.thumbnails/1.jpg", 200);
        File keep = file("photo.jpg", 10);
        // Six folders deep, and the test expects it not to be found or deleted.
        File tooDeep = file("1/2/3/4/5/6/deep.log", 10);

        TrashCleanActivity activity = Robolectric.setupActivity(TrashCleanActivity.class);
        TextView button = activity.findViewById(R.id.trash_clean_todo);
        // The clickable button marks the end of the scan.
        waitFor(button::isClickable);
        // 100 + 50 + 30 + 200 = 380 bytes; photo.jpg and deep.log are not counted.
        assertEquals("一键清理 (380 B)", button.getText().toString());
        ListView list = activity.findViewById(R.id.junk_list);
        shadowOf(list).populateItems();
        assertEquals("200 B", rowSize(list, TrashCleanBean.GROUP_CACHE));
        // b.tmp and d.temp fall in one group: 50 + 30 = 80.
        assertEquals("80 B", rowSize(list, TrashCleanBean.GROUP_TMP));
        assertEquals("100 B", rowSize(list, TrashCleanBean.GROUP_LOG));

        button.performClick();
        // Advances the main looper clock three seconds so delayed steps of the clean have run
        // before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(log.exists() || tmp.exists() || temp.exists() || thumb.exists());
        assertTrue(keep.exists() && tooDeep.exists());
        assertEquals("已清理", ((TextView) activity.findViewById(R.id.trash_clean_state)).getText().toString());
    }

    @Test
    public void emptyStorageLeavesNothingToClean() throws Exception {
        file("photo.jpg", 10);
        TrashCleanActivity activity = Robolectric.setupActivity(TrashCleanActivity.class);
        TextView button = activity.findViewById(R.id.trash_clean_todo);
        // Waits on the label, since a scan that finds nothing never makes the button clickable.
        waitFor(() -> button.getText().toString().equals("一键清理"));
        assertEquals("一键清理", button.getText().toString());
        assertFalse(button.isClickable());
    }
}
