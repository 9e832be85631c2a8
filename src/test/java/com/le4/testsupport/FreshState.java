package com.le4.testsupport;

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
            DownloadTestSupport.reset();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
