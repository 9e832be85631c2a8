/*
 * Queues app 1011 as a download, opens DownloadManagerActivity and follows its row through
 * progress, pause, resume, completion and deletion. Along the way it checks the button label, the
 * file on disk and the state DBAdapter stores. The server is slowed before each test so the pause
 * lands mid-download. The shared DownloadUitls queue is emptied before and after, so tasks do not
 * carry over. The helpers row, text and listed read the list field, which the test sets once the
 * activity exists.
 */
package com.le4.market;

import static com.le4.testsupport.ScreenSupport.runFor;
import static com.le4.testsupport.ScreenSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.le4.adapter.ManagerDownloadAdapter;
import com.le4.bean.DownloadInfo;
import com.le4.database.DBAdapter;
import com.le4.download.DownloadManager;
import com.le4.download.DownloadUitls;
import com.le4.testsupport.StandInServer;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OldDownloadManagerActivityTest {

    /**
     * 7 × 1024 × 1024 bytes: the length the finished file must reach, and the bound a paused file
     * must stay under.
     */
    private static final long SIZE = 7340032; // ES文件浏览器, app 1011, in the catalogue

    private final Context ctx = RuntimeEnvironment.getApplication();
    private ExpandableListView list;

    @Before
    public void slowServer() {
        StandInServer.ensureRunning();
        StandInServer.configure(500_000, 0);
        DownloadUitls.getInstance().clear();
    }

    @After
    public void fullSpeed() {
        DownloadUitls.getInstance().clear();
        // Restores full speed so later tests are not slowed.
        StandInServer.configure(0, 0);
    }

    /** The shown row of the app, or null. */
    private View row() {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.txtAppName);
            if (name != null && "ES文件浏览器".contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Whether either group of the list holds the app. */
    private boolean listed() {
        // Walks the adapter's child groups directly, so a removed app is detected even when no row
        // is drawn.
        for (List<DownloadInfo> group : ((ManagerDownloadAdapter) list.getExpandableListAdapter()).child) {
            for (DownloadInfo d : group) {
                if ("1011".equals(d.app_id)) {
                    return true;
                }
            }
        }
        return false;
    }

    private String text(int id) {
        View row = row();
        // Returns an empty string when no row is shown, so waitFor keeps polling instead of
        // failing on null.
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadsWithProgressPausesResumesAndDeletes() throws Exception {
        // Queued as the older screens queue a download.
        DownloadInfo info = new DownloadInfo();
        info.app_id = "1011";
        info.appName = "ES文件浏览器";
        info.appDownloadUrl = "http://api.appstore.example/apk/1011.apk";
        info.fileName = "1011.apk";
        info.fileDir = DownloadUitls.getDownloadPath(ctx);
        info.packageName = "com.estrongs.android.pop";
        assertEquals(0, DownloadUitls.addDownloadTask(new DownloadManager(ctx, info)));
        File apk = new File(info.fileDir + info.fileName);

        DownloadManagerActivity a = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        list = a.findViewById(R.id.listviewDownload);
        // Waits for a progress message such as 12%(a/b): a percentage followed by two amounts in
        // brackets.
        waitFor(() -> text(R.id.txtDownloadMessage).matches("\\d+%\\(.+/.+\\)"));
        assertEquals("暂停", text(R.id.btnDownloadState));

        row().findViewById(R.id.btnDownloadState).performClick();
        waitFor(() -> "继续".equals(text(R.id.btnDownloadState)));
        // The stored state is 2 after pausing and 1 once the file is complete.
        assertEquals(2, DBAdapter.getInstance(ctx).chekApkDownloadState("1011"));
        // Two one-second runs with equal lengths show the pause really stopped writing. The
        // partial length must lie strictly between 0 and SIZE.
        runFor(1);
        long paused = apk.length();
        runFor(1);
        assertEquals(paused, apk.length());
        assertTrue(paused + "", paused > 0 && paused < SIZE);

        row().findViewById(R.id.btnDownloadState).performClick();
        waitFor(() -> "暂停".equals(text(R.id.btnDownloadState)));
        // Full speed comes only after the resume is confirmed, so the transfer finishes without a
        // long wait.
        StandInServer.configure(0, 0);
        // Finished: the file is whole, the row moves to the downloaded group and offers to install.
        waitFor(() -> "安装".equals(text(R.id.btnDownloadState)));
        assertEquals(SIZE, apk.length());
        assertEquals(1, DBAdapter.getInstance(ctx).chekApkDownloadState("1011"));

        row().findViewById(R.id.download_delete).performClick();
        // Deleting removes the task from both groups, the file from disk and the task from the
        // database.
        waitFor(() -> !listed());
        assertFalse(apk.exists());
        assertFalse(DBAdapter.getInstance(ctx).checkTask("1011"));
    }
}
