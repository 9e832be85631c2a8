package com.le4.testsupport;

import com.android.volley.RequestQueue;
import com.le4.util.InitImageLoader;
import com.le4.util.LocalAppUtil;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric calls this before it makes each test's application (registered in
 * META-INF/services): the statics the tests share in one JVM start from a known state, whatever
 * ran before.
 */
public final class FreshState implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            // Download state first: the queue and bus must be gone before the new application
            // makes its own.
            DownloadTestSupport.reset();
            // The start scans the installed apps once a process; each test's start scans its own.
            Field scan = LocalAppUtil.class.getDeclaredField("localAppUtil");
            scan.setAccessible(true);
            // Nulled so this test's start scans its own installed apps again.
            scan.set(null, null);
            // The older screens' picture loader: a batch of pictures it posted to an earlier
            // test's looper went with that queue, and it would then hold all later pictures.
            Field loader = InitImageLoader.class.getDeclaredField("instance");
            Field queue = InitImageLoader.class.getDeclaredField("mQueue");
            loader.setAccessible(true);
            queue.setAccessible(true);
            // Only a loader that exists has a queue to stop.
            if (loader.get(null) != null) {
                ((RequestQueue) queue.get(null)).stop();
            }
            loader.set(null, null);
        } catch (Exception e) {
            // A renamed field fails the setup, rather than letting tests run on stale statics.
            throw new IllegalStateException(e);
        }
    }
}
