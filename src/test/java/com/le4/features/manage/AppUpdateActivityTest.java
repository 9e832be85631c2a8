/*
 * Checks that the update screen lists only those installed apps that the market has a newer
 * version of, starts a download for one, and drops it once the new version is installed. It relies
 * on static state: the scan fills LocalAppUtil's list, and MainActivity, built after the scan,
 * asks the server and stores the answer in MainActivity.updateList, which the update screen reads
 * and shrinks.
 */
package com.le4.features.manage;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.le4.download.newdownload.TKDownloadManager;
import com.le4.features.home.MainActivity;
import com.le4.market.R;
import com.le4.testsupport.StandInServer;
import com.le4.util.LocalAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.le4.features.manage.ManageTests.*;
import static com.le4.testsupport.ScreenSupport.texts;
import static com.le4.testsupport.ScreenSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateActivityTest {

    @Test
    public void listsInstalledAppsWithNewerVersionsAndUpdatesThem() throws Exception {
        StandInServer.ensureRunning();
        // Makes a connected Wi-Fi network the active one for the whole test.
        onWifi();
        install("com.tencent.mm", "微信", 1000, 0);      // the market has 1280
        install("com.sina.weibo", "微博", 3650, 0);      // the market's own version
        install("com.example.notes", "笔记", 1, 0);      // not in the market

        // As after the start: the installed apps scanned, the main screen asks the server which
        // have updates.
        MainActivity.updateList = null;
        LocalAppUtil.getInstance().appScanTask.execute();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> MainActivity.updateList != null && !MainActivity.updateList.isEmpty());

        AppUpdateActivity activity = Robolectric.setupActivity(AppUpdateActivity.class);
        ListView list = activity.findViewById(R.id.appupdate_ListView);
        shadowOf(list).populateItems();
        // Only the app with a newer version is listed; the app at the same version and the app the
        // market lacks are left out.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(texts(list).contains("微信"));
        assertEquals("更新", text(row(list, "微信"), R.id.down_btn));

        row(list, "微信").findViewById(R.id.down_btn).performClick();
        // The click queues a download task under the update's appid.
        assertNotNull(TKDownloadManager.Instance().getTaskById(MainActivity.updateList.get(0).getAppid()));

        // Once the new version is installed the app leaves the list.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.tencent.mm")));
        // Lets the main looper deliver the broadcast.
        idle(100);
        assertEquals(0, list.getAdapter().getCount());
        // The installed app leaves the shared updateList as well as the adapter.
        assertFalse(MainActivity.updateList.size() > 0);
    }
}
