/*
 * Checks that DownloadUitls runs at most MAX_DOWNLOADING downloads at once and queues the rest.
 * The queue is cleared after each test so tasks don't carry over.
 */
package com.le4.download;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.le4.bean.DownloadInfo;
import com.le4.database.DBAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadUitlsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private DownloadManager task(String id) {
        DownloadInfo info = new DownloadInfo();
        info.app_id = id;
        info.appName = "app" + id;
        info.appDownloadUrl = "http://127.0.0.1:9/apk/" + id + ".apk";
        info.fileName = id + ".apk";
        info.fileDir = DownloadUitls.getDownloadPath(ctx);
        return new DownloadManager(ctx, info);
    }

    @After
    public void clear() {
        DownloadUitls.getInstance().clear();
    }

    @Test
    public void queueRunsThreeAndLetsTheFourthWaitUntilOneLeaves() {
        for (int i = 1; i <= DownloadUitls.MAX_DOWNLOADING; i++) {
            assertEquals(0, DownloadUitls.addDownloadTask(task("10" + i)));
        }
        DownloadManager fourth = task("104");
        // A task past the limit is refused with -1 and recorded in the database with state -1.
        assertEquals(-1, DownloadUitls.addDownloadTask(fourth));
        assertEquals(-1, DBAdapter.getInstance(ctx).chekApkDownloadState("104"));

        // Pausing and then deleting the first task frees a slot, so the fourth task starts. The
        // running count is back to three, and its state becomes 0 both in memory and in the
        // database.
        DownloadUitls.pauseDownloding(ctx, "101");
        DownloadUitls.deleTaskByDownloadUrl(ctx, "101", 2);

        assertEquals(3, DownloadUitls.getCurrentDownloadSize());
        assertEquals(0, fourth.mDownloadInfo.download_state);
        assertEquals(0, DBAdapter.getInstance(ctx).chekApkDownloadState("104"));
    }
}
