/*
 * Robolectric tests of the update download service. It is started with the same extras the update
 * button uses, and the test waits for its outcome. On success the APK is on external storage, an
 * installer intent has been started, no notification is left, and the service has stopped itself.
 * With the server stopped, no file is left and the notification reports the failure. freshQueue
 * runs before each test, so the queue, paths and server speed start clean.
 */
package com.le4.service;

import static com.le4.testsupport.ScreenSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;

import com.le4.testsupport.DownloadTestSupport;
import com.le4.testsupport.StandInServer;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class NotificationDownLoadTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        DownloadTestSupport.freshQueue();
    }

    /** Started the way MainActivity's update button starts it. */
    private ServiceController<NotificationDownLoad> start(String url) {
        Intent intent = new Intent(app, NotificationDownLoad.class)
                .putExtra("downloadUrl", url)
                .putExtra("name", app.getText(com.le4.market.R.string.app_name))
                .putExtra("new_version_code", "3");
        // create() then startCommand(0, 1) means start flags 0 and start id 1, the service's first
        // start.
        return Robolectric.buildService(NotificationDownLoad.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void downloadsTheNewVersionAndOpensTheInstaller() throws Exception {
        ServiceController<NotificationDownLoad> service = start("http://api.appstore.example/apk/1.apk");
        // peek leaves the intent in the queue for the next line to take.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(Environment.getExternalStorageDirectory(), "le4market/apk/乐4市场3.apk");
        // 6291456 bytes is 6 × 1024 × 1024, the size the server sends for this APK. The file name
        // ends with the version code 3 taken from the extras.
        assertEquals(6291456, apk.length());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).size());
        assertEquals(true, shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aFailedDownloadLeavesNoFileAndSaysSo() throws Exception {
        // With the server down, the request fails. The finally block restarts the server, so later
        // tests find it running even if the wait throws.
        StandInServer.stop();
        try {
            ServiceController<NotificationDownLoad> service = start("http://api.appstore.example/apk/1.apk");
            waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        } finally {
            StandInServer.ensureRunning();
        }
        assertFalse(new File(Environment.getExternalStorageDirectory(), "le4market/apk/乐4市场3.apk").exists());
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // Reads the text of the first notification posted.
        assertEquals("新版本下载失败", shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence("android.text").toString());
    }
}
