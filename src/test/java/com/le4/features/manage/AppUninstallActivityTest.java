/*
 * Tests the installed-app scan, which LocalAppUtil keeps in static fields, and the uninstall
 * screen built on it. Apps go into Robolectric's package manager through ManageTests.install,
 * scanNames runs the scan and returns the labels it kept, and the activity starts only after a
 * scan so that its list has rows. Uninstall clicks are checked as ACTION_DELETE intents, and a
 * removal is reported as a PACKAGE_REMOVED broadcast.
 */
package com.le4.features.manage;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.widget.ListView;

import com.le4.features.home.LocalAppBean;
import com.le4.market.R;
import com.le4.util.LocalAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.le4.features.manage.ManageTests.*;
import static com.le4.testsupport.ScreenSupport.texts;
import static com.le4.testsupport.ScreenSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUninstallActivityTest {

    private List<String> scanNames() throws Exception {
        // Keeps the old list object because the wait compares by reference; the scan must put a
        // new list in localAppList, and a scan that only refilled the same list would not end the
        // wait.
        final ArrayList<LocalAppBean> before = LocalAppUtil.localAppList;
        new LocalAppUtil().appScanTask.execute();
        waitFor(() -> LocalAppUtil.localAppList != before);
        List<String> names = new ArrayList<>();
        for (LocalAppBean b : LocalAppUtil.localAppList) {
            // getApkName returns the label given at install, such as 笔记.
            names.add(b.getApkName());
        }
        return names;
    }

    @Test
    public void scanKeepsUserAndUpdatedSystemAppsOnly() throws Exception {
        install("com.example.notes", "笔记", 3, 0);
        install("com.android.settings", "设置", 1, ApplicationInfo.FLAG_SYSTEM);
        // An updated system app counts as the user's, while a plain system app, like settings
        // here, is dropped.
        install("com.android.chrome", "浏览器", 2, ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        List<String> names = scanNames();
        assertTrue(names.contains("笔记"));
        assertTrue(names.contains("浏览器"));
        assertFalse(names.contains("设置"));
        // versionCodeMap is keyed by package name and holds the version code as a Long.
        assertEquals(Long.valueOf(3), LocalAppUtil.versionCodeMap.get("com.example.notes"));
    }

    @Test
    public void listShowsUserAppsAndSendsUninstallRequests() throws Exception {
        install("com.example.notes", "笔记", 3, 0);
        install("com.example.maps", "地图", 5, 0);
        // The activity reads the scan's static list, so the scan runs first.
        scanNames();
        AppUninstallActivity activity = Robolectric.setupActivity(AppUninstallActivity.class);
        ListView list = activity.findViewById(R.id.manage_listViewSoft);
        // Lays out the rows so that row() and texts() see them as children.
        shadowOf(list).populateItems();
        assertTrue(texts(list).contains("笔记"));
        // The row count before the removal, used to expect rows - 1 afterwards.
        int rows = list.getAdapter().getCount();

        row(list, "笔记").findViewById(R.id.softuninstall_unistallbtn).performClick();
        // The click only requests the uninstall, as an ACTION_DELETE activity for
        // package:com.example.notes; the row stays until the broadcast.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, request.getAction());
        assertEquals("package:com.example.notes", request.getDataString());

        // Android reports the removal; the row goes.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
        // Runs the main looper for 100 ms so the broadcast reaches the screen's receiver.
        idle(100);
        shadowOf(list).populateItems();
        assertEquals(rows - 1, list.getAdapter().getCount());
        assertFalse(texts(list).contains("笔记"));

        // Select all, uninstall all: one request per listed app.
        activity.<android.widget.CheckBox>findViewById(R.id.manage_all_checked).performClick();
        activity.findViewById(R.id.manage_uninstall_all_btn).performClick();
        // One ACTION_DELETE for each remaining row: with the notes app gone, that is rows - 1 of
        // them.
        for (int i = 0; i < rows - 1; i++) {
            assertEquals(Intent.ACTION_DELETE, shadowOf(activity).getNextStartedActivity().getAction());
        }
    }
}
