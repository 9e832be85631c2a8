package com.le4.testsupport;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.le4.download.newdownload.TKDownloadDB;
import com.le4.download.newdownload.TKDownloadManager;
import com.le4.util.AppInfoUtils;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the download tests: a fresh download queue per test. */
public final class DownloadTestSupport {

    private DownloadTestSupport() {
    }

    /**
     * Server up at full speed, an empty download queue bound to this test's application, and the
     * static paths pointed at this test's storage.
     */
    public static void freshQueue() throws Exception {
        StandInServer.ensureRunning();
        StandInServer.configure(0, 0);
        TKDownloadDB.SetApplicationContext(RuntimeEnvironment.getApplication());
        // Robolectric gives each test its own storage folder; the static path keeps the first one.
        AppInfoUtils.path = Environment.getExternalStorageDirectory() + "/le4market/apk/";
        // and FileProvider caches the folders its paths stand for
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        dropQueue();
    }

    /**
     * Before each test's application is made (see FreshState): a new default EventBus, so no
     * subscriber or sticky event of an earlier test gets this test's events; the earlier test's
     * download queue stopped and dropped, so the application loads its own; the server at full
     * speed.
     */
    static void reset() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        dropQueue();
        if (StandInServer.isRunning()) {
            StandInServer.configure(0, 0);
        }
    }

    /** Stops the queue's tasks, as when the app ends, ends its save timer and drops the instance. */
    private static void dropQueue() throws Exception {
        Field f = TKDownloadManager.class.getDeclaredField("_Instance");
        f.setAccessible(true);
        TKDownloadManager queue = (TKDownloadManager) f.get(null);
        if (queue != null) {
            queue.StopAll();
            Field timer = TKDownloadManager.class.getDeclaredField("saveStateTimer");
            timer.setAccessible(true);
            ((Timer) timer.get(queue)).cancel();
        }
        f.set(null, null);
    }

    /** Cancels what is left, so no download runs on into the next test. */
    public static void cancelAll() {
        TKDownloadManager.Instance().CancelAll();
        StandInServer.configure(0, 0);
    }
}
