/*
 * Tests of the download queue reached through TKDownloadManager.Instance(), run against
 * StandInServer: adding, pausing, saving and reloading, failing and retrying tasks, and the limit
 * on how many tasks run at once. Each test starts with DownloadTestSupport.freshQueue() and
 * registers on the default EventBus, so onState records the order of states reported in task
 * state-change messages. tearDown unregisters and cancels every task, so no download runs on into
 * the next test. Finished downloads are checked byte for byte against what the same URL serves,
 * and conditions that change after a call returns are awaited with waitFor.
 */
package com.le4.download.newdownload;

import static com.le4.testsupport.ScreenSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.le4.download.newdownload.TKDownloadMessages.TKDownloadMessageTaskStateChanged;
import com.le4.testsupport.DownloadTestSupport;
import com.le4.testsupport.StandInServer;
import com.le4.util.AppInfoUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TKDownloadManagerTest {

    /**
     * The final states from state-change messages, in arrival order, with repeats in a row
     * collapsed; it is shared by every task in a test, so only a single-task test reads it as one
     * task's history.
     */
    private final List<TKDownloadTaskState> states = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        DownloadTestSupport.freshQueue();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // cancelAll also sets the server back to configure(0, 0), so a test that slowed it leaves
        // no trace.
        DownloadTestSupport.cancelAll();
    }

    @Subscribe
    public void onState(TKDownloadMessageTaskStateChanged msg) {
        // Messages without a task are ignored, and a state equal to the last one recorded is
        // skipped, so a run of Downloading messages adds a single entry and a download reads as
        // [Connecting, Downloading, Complete].
        if (msg.task != null && (states.isEmpty() || states.get(states.size() - 1) != msg.finalState)) {
            states.add(msg.finalState);
        }
    }

    private static TKDownloadTask task(String id) {
        TKAppInfo app = TKAppInfo.createTestApp("app", "", "http://api.appstore.example/apk/" + id + ".apk", "pkg." + id, id);
        return new TKDownloadTask(app.Id, app.ApkUrl, AppInfoUtils.path + "app" + id + ".apk", app);
    }

    private static byte[] served(String id) throws Exception {
        // The expected bytes come from the same URL the task used; read returns -1 at the end of
        // the stream, which ends the loop.
        try (InputStream in = new URL("http://api.appstore.example/apk/" + id + ".apk").openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] b = new byte[65536];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void aDownloadConnectsReceivesAndCompletes() throws Exception {
        final TKDownloadTask t = task("1010");
        TKDownloadManager.Instance().AddTask(t);
        waitFor(() -> t.getState() == TKDownloadTaskState.Complete);
        // The task's state and the Complete message are awaited separately, so the order of states
        // is compared only after both have arrived.
        waitFor(() -> states.contains(TKDownloadTaskState.Complete));
        assertEquals("[Connecting, Downloading, Complete]", states.toString());
        assertEquals(100, (int) t.getCompletePercent());
        assertArrayEquals(served("1010"), Files.readAllBytes(new File(t.getSavePath()).toPath()));
    }

    @Test
    public void aPausedDownloadResumesFromItsPartialFileAfterARestart() throws Exception {
        StandInServer.configure(1_000_000, 0);
        final TKDownloadTask t = task("1011");
        TKDownloadManager.Instance().AddTask(t);
        // Pausing after more than 100,000 bytes leaves a partial file for the resume to continue
        // from.
        waitFor(() -> t.getCompletedSize() > 100_000);
        TKDownloadManager.Instance().PauseTask(t);
        long kept = t.getCompletedSize();
        // The partial file's length must equal the completed size, since that is the count the
        // reloaded task reports and resumes from.
        assertEquals(kept, new File(t.getSavePath()).length());

        // the queue is saved and dropped, as when the app ends, then read back
        TKDownloadManager.Instance().SaveState(true);
        DownloadTestSupport.freshQueue();
        TKDownloadManager.Instance().LoadState();
        // The task is looked up by id again, because t belongs to the queue instance that
        // freshQueue dropped.
        final TKDownloadTask back = TKDownloadManager.Instance().getTaskById("1011");
        assertEquals(TKDownloadTaskState.Paused, back.getState());
        assertEquals(kept, back.getCompletedSize());

        TKDownloadManager.Instance().StartTask(back);
        waitFor(() -> back.getState() == TKDownloadTaskState.Complete);
        // A full byte match shows the resume added only the missing bytes, with none repeated or
        // skipped.
        assertArrayEquals(served("1011"), Files.readAllBytes(new File(back.getSavePath()).toPath()));
    }

    @Test
    public void tasksCancelledTogetherAreNotLoadedAfterARestart() throws Exception {
        TKDownloadManager.Instance().AddTask(task("1010"));
        TKDownloadManager.Instance().SaveState(true);
        TKDownloadManager.Instance().CancelAll();
        // This save follows CancelAll and replaces the one that still held the task, so LoadState
        // finds an empty queue.
        TKDownloadManager.Instance().SaveState(false);
        DownloadTestSupport.freshQueue();
        TKDownloadManager.Instance().LoadState();
        assertTrue(TKDownloadManager.Instance().AllTasks().isEmpty());
    }

    @Test
    public void aDownloadCutOffMidwayFailsAndItsRetryCompletesTheFile() throws Exception {
        StandInServer.configure(200_000, 0);
        final TKDownloadTask t = task("1011");
        TKDownloadManager.Instance().AddTask(t);
        waitFor(() -> t.getCompletedSize() > 100_000);
        try {
            // The server is stopped mid-download; the finally block restarts it even when the wait
            // fails, so later tests still have a server.
            StandInServer.stop();
            waitFor(() -> t.getState() == TKDownloadTaskState.Failed);
        } finally {
            StandInServer.ensureRunning();
        }
        // StartTask on a Failed task retries it, and the file must still match the served bytes in
        // full.
        TKDownloadManager.Instance().StartTask(t);
        waitFor(() -> t.getState() == TKDownloadTaskState.Complete);
        assertArrayEquals(served("1011"), Files.readAllBytes(new File(t.getSavePath()).toPath()));
    }

    @Test
    public void aDownloadFailsWithoutTheServerAndRetriesWhenItIsBack() throws Exception {
        StandInServer.stop();
        final TKDownloadTask t = task("1010");
        try {
            TKDownloadManager.Instance().AddTask(t);
            waitFor(() -> t.getState() == TKDownloadTaskState.Failed);
            // With no server the task fails before writing anything.
            assertEquals(0, t.getCompletedSize());
        } finally {
            StandInServer.ensureRunning();
        }
        TKDownloadManager.Instance().StartTask(t);
        waitFor(() -> t.getState() == TKDownloadTaskState.Complete);
    }

    @Test
    public void atMostThreeRunAndTheFourthStartsWhenOneIsPaused() throws Exception {
        StandInServer.configure(200_000, 0);
        TKDownloadTask[] t = {task("1001"), task("1002"), task("1003"), task("1004")};
        for (TKDownloadTask each : t) {
            TKDownloadManager.Instance().AddTask(each);
        }
        // The count is taken right after the adds with no wait, so the limit of three must already
        // hold when AddTask returns.
        int running = 0;
        for (TKDownloadTask each : t) {
            running += each.getIsDownloading() ? 1 : 0;
        }
        assertEquals(3, running);
        TKDownloadTask waiting = null;
        for (TKDownloadTask each : t) {
            if (each.getState() == TKDownloadTaskState.Waiting) {
                waiting = each;
            }
        }
        // The first task is paused unless it is the waiting one, in which case the second is; the
        // waiting task must then be downloading at once.
        TKDownloadManager.Instance().PauseTask(t[waiting == t[0] ? 1 : 0]);
        assertTrue(waiting.getIsDownloading());
    }

    @Test
    public void allTasksListsTheNewestFirst() throws Exception {
        StandInServer.configure(200_000, 0);
        String[] added = {"1003", "1001", "1002"};
        for (int i = 0; i < added.length; i++) {
            // setRawAddTime gives "1003", "1001" and "1002" the add times 1000, 1001 and 1002, so
            // newest first is 1002, 1001, 1003: the order follows add time, not id.
            TKDownloadManager.Instance().AddTask(task(added[i]).setRawAddTime(1000 + i));
        }
        List<String> ids = new ArrayList<>();
        for (TKDownloadTask each : TKDownloadManager.Instance().AllTasks()) {
            ids.add(each.Id);
        }
        assertEquals("[1002, 1001, 1003]", ids.toString());
    }
}
