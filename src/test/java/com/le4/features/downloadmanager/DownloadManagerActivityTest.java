/*
 * Tests DownloadManagerActivity against tasks queued straight into TKDownloadManager. download
 * builds and adds a task the way the detail page does. Each test then opens the activity and
 * checks the group header, the row's button text, and what pause, resume, delete and install do to
 * the task and its file. setUp and tearDown empty and cancel the shared queue, so each test sees
 * only its own task.
 */
package com.le4.features.downloadmanager;

import static com.le4.testsupport.ScreenSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.le4.download.newdownload.TKAppInfo;
import com.le4.download.newdownload.TKDownloadManager;
import com.le4.download.newdownload.TKDownloadTask;
import com.le4.download.newdownload.TKDownloadTaskState;
import com.le4.market.R;
import com.le4.testsupport.DownloadTestSupport;
import com.le4.testsupport.StandInServer;
import com.le4.util.AppInfoUtils;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test counts on a queue holding only the task it adds.
        DownloadTestSupport.freshQueue();
    }

    @After
    public void tearDown() {
        DownloadTestSupport.cancelAll();
    }

    /** Queues an app's download the way the detail page does. */
    private static TKDownloadTask download(String id, String name, String pkg) {
        // The icon and APK addresses are both built from the app id, so app id "1011" downloads
        // the APK named for 1011.
        TKAppInfo app = TKAppInfo.createTestApp(name, "http://api.appstore.example/icon/" + id + ".png",
                "http://api.appstore.example/apk/" + id + ".apk", pkg, id);
        // The save path is AppInfoUtils.path followed by the name and the id. For example, name
        // "X" with id "1011" gives path + "X1011.apk". The task id is the app's Id.
        TKDownloadTask task = new TKDownloadTask(app.Id, app.ApkUrl, AppInfoUtils.path + name + id + ".apk", app, "0");
        TKDownloadManager.Instance().AddTask(task);
        return task;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsADownloadThatCanBePausedResumedAndDeleted() throws Exception {
        StandInServer.configure(500_000, 0);
        final TKDownloadTask task = download("1011", "ES文件浏览器", "com.estrongs.android.pop");
        // The activity is opened only once the task is downloading, so it is grouped under the
        // downloading header.
        waitFor(() -> task.getState() == TKDownloadTaskState.Downloading);
        DownloadManagerActivity a = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        final RecyclerView list = a.findViewById(R.id.listviewDownload);
        // Two children are expected: the group header and the single task's row.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("下载中(1)", text(list.getChildAt(0), R.id.personal_loading_header_text));
        final View row = list.getChildAt(1);
        assertEquals("ES文件浏览器", text(row, R.id.txtAppName));
        assertEquals("暂停", text(row, R.id.btnDownloadState));

        row.findViewById(R.id.btnDownloadState).performClick();
        waitFor(() -> text(row, R.id.btnDownloadState).equals("继续"));
        assertEquals(TKDownloadTaskState.Paused, task.getState());
        long kept = task.getCompletedSize();
        // A paused task's completed size must match the bytes already in its file, which is where
        // a resume continues from.
        assertEquals(kept, new File(task.getSavePath()).length());

        row.findViewById(R.id.btnDownloadState).performClick();
        // After resume, the completed size must grow beyond the paused value and the button must
        // return to 暂停.
        waitFor(() -> task.getCompletedSize() > kept && text(row, R.id.btnDownloadState).equals("暂停"));

        row.findViewById(R.id.download_delete).performClick();
        // Delete must remove the row, the task and the partial file.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, TKDownloadManager.Instance().AllTaskCount());
        assertFalse(new File(task.getSavePath()).exists());
    }

    @Test
    public void aFinishedDownloadWaitsToBeInstalled() throws Exception {
        final TKDownloadTask task = download("1010", "WiFi万能钥匙", "com.snda.wifilocating");
        // The test waits for completion before the activity opens, so the task is listed in the
        // install group rather than the downloading one.
        waitFor(() -> task.getState() == TKDownloadTaskState.Complete);
        DownloadManagerActivity a = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        final RecyclerView list = a.findViewById(R.id.listviewDownload);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("待安装(1)", text(list.getChildAt(0), R.id.personal_loading_header_text));
        View row = list.getChildAt(1);
        assertEquals("安装", text(row, R.id.btnDownloadState));
        row.findViewById(R.id.btnDownloadState).performClick();
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void withNoDownloadsSaysSo() {
        DownloadManagerActivity a = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        // No task is queued in this test, and setUp has emptied the queue, so the empty-state view
        // is shown.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_no_data).getVisibility());
    }
}
