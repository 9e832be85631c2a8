package com.le4.testsupport;

import com.le4.util.LocalAppUtil;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Robolectric calls this before it makes each test's application (registered in
 * META-INF/services): the statics the tests share in one JVM start from a known state, whatever
 * ran before.
 */
public final class FreshState implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            DownloadTestSupport.reset();
            // The start scans the installed apps once a process; each test's start scans its own.
            Field scan = LocalAppUtil.class.getDeclaredField("localAppUtil");
            scan.setAccessible(true);
            scan.set(null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
