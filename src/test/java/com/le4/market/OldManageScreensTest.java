/*
 * Tests the older device-management screens. They cover cleaning log files and app caches, ending
 * background apps from speed-up and from the clean dialog, the move-to-SD and uninstall lists, and
 * the update list. The app lists are read from the FinalDb "installed_app" table, the update list
 * from MainActivity.updateAppInfos, and the manage tab's entries are checked too. Two shadows
 * supply device behaviour: ProcessMemory gives each process the same memory figures, and
 * DeviceSizes delays each package-size reply by 500 ms on the main looper or refuses it. Screens
 * are started through OldScreensTest.start.
 */
package com.le4.market;

import static com.le4.market.OldScreensTest.start;
import static com.le4.testsupport.ScreenSupport.runFor;
import static com.le4.testsupport.ScreenSupport.texts;
import static com.le4.testsupport.ScreenSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.le4.bean.AppInfo;
import com.le4.fragment.ManageFragment;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The older version's device screens: clean, memory clean, speed-up, move to SD, uninstall, the manage tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {OldManageScreensTest.ProcessMemory.class, OldManageScreensTest.DeviceSizes.class})
public class OldManageScreensTest {

    /** Robolectric gives no memory figures for a process; speed-up shows each process's. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        /**
         * Returns one MemoryInfo per pid, each with dalvikPrivateDirty 5000 and its other fields
         * left at their defaults.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] out = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                out[i] = new Debug.MemoryInfo();
                out[i].dalvikPrivateDirty = 5000;
            }
            return out;
        }
    }

    /**
     * App sizes as a device gives them: each reply comes a little after the loop that asked for it,
     * or, with refuse set, the hidden size call is refused.
     */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class DeviceSizes extends ShadowApplicationPackageManager {
        /**
         * The flag is static, so a test sets it before starting a screen and clears it in finally,
         * or the refusal would carry into later tests.
         */
        static boolean refuse;

        @Implementation
        @Override
        protected void getPackageSizeInfoAsUser(String pkg, int uid, Object observer) {
            if (refuse) {
                // The refusal takes the path where no app sizes are available at all.
                throw new SecurityException("no access to package sizes");
            }
            // The reply is posted 500 ms later on the main looper, so a screen must still collect
            // sizes that arrive after its own scan has finished.
            new Handler(Looper.getMainLooper()).postDelayed(() -> super.getPackageSizeInfoAsUser(pkg, uid, observer), 500);
        }
    }

    private static void install(String pkg, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // FLAG_SYSTEM marks a system app, and 0 leaves it a user app.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter rather than read from laid-out children, so rows
            // outside the screen are counted too.
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    @Test
    public void cleanFindsTheLogFilesAndAppCachesAndFreesThem() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "someapp/logs");
        dir.mkdirs();
        // The upper-case ".LOG" must still be found as a log file, while notes.txt beside it must
        // survive the clean.
        File log = new File(dir, "crash.LOG");
        File keep = new File(dir, "notes.txt");
        for (File f : new File[] {log, keep}) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[2048]);
            }
        }
        PackageInfo big = new PackageInfo();
        big.packageName = "com.example.big";
        big.applicationInfo = new ApplicationInfo();
        big.applicationInfo.packageName = big.packageName;
        big.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(big.packageName);
        // A cache of 40 * 1024 = 40,960 bytes is shown as 40.00KB.
        stats.cacheSize = 40 * 1024;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(big, stats);
        CleanActivity clean = start(CleanActivity.class, null);
        waitFor(() -> clean.findViewById(R.id.clean_onekey_view).isShown());
        List<String> found = texts(clean.getWindow().getDecorView());
        // The space figure equals the 40,960-byte cache alone, so the 2048-byte log is not added
        // into it.
        assertTrue(found.contains("残留垃圾1项") && found.contains("应用缓存1项") && found.contains("占用空间40.00KB"));

        clean.findViewById(R.id.clean_onekey).performClick();
        assertFalse(log.exists());
        assertTrue(keep.exists());
        // After the one-key clean, the freed figure also reads 40.00KB.
        assertTrue(texts(clean.getWindow().getDecorView()).contains("已经释放空间40.00KB"));
    }

    @Test
    public void cleanWithoutAppSizesStillLooksForLogFiles() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "someapp/logs");
        dir.mkdirs();
        // An empty log file still counts as a leftover.
        new FileOutputStream(new File(dir, "crash.log")).close();
        // With sizes refused, the screen must report no app cache yet still list the log file.
        DeviceSizes.refuse = true;
        try {
            CleanActivity clean = start(CleanActivity.class, null);
            waitFor(() -> clean.findViewById(R.id.clean_onekey_view).isShown());
            List<String> found = texts(clean.getWindow().getDecorView());
            assertTrue(found.contains("未发现应用缓存") && found.contains("残留垃圾1项"));
        } finally {
            DeviceSizes.refuse = false;
        }
    }

    @Test
    public void speedUpListsRunningAppsAndEndsThem() throws Exception {
        install("com.example.game", "小游戏", false);
        ShadowActivityManager am = shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>();
        for (String name : new String[] {"com.example.game", "com.android.phone", "com.le4.market"}) {
            // The pids come from the list size, giving 100, 101 and 102.
            running.add(new ActivityManager.RunningAppProcessInfo(name, running.size() + 100, null));
        }
        am.setProcesses(running);

        SpeedUpActivity speedUp = start(SpeedUpActivity.class, null);
        ListView list = speedUp.findViewById(R.id.manage_listViewSoft);
        waitFor(() -> list.getAdapter() != null);
        // Only the user's app: the phone and the market itself are never offered.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(rows(list).contains("小游戏"));

        speedUp.findViewById(R.id.manage_uninstall_all_btn).performClick();
        // getBackgroundPackage gives the package last ended through the shadow, so the game is the
        // app that was stopped.
        assertEquals("com.example.game", am.getBackgroundPackage());
        // Ended apps leave the list.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void cleanDialogEndsTheBackgroundProcesses() throws Exception {
        ShadowActivityManager am = shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>();
        for (String name : new String[] {"com.android.phone", "com.example.game"}) {
            running.add(new ActivityManager.RunningAppProcessInfo(name, running.size() + 100, null));
        }
        am.setProcesses(running);
        start(CleanDialog.class, null);
        // The water level falls and rises, then the processes end and the result pops up.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // The popup is read again after running one more step, so the final result window is the
        // one checked.
        runFor(1);
        PopupWindow result = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // One process is ended: the game, not the phone.
        assertTrue(texts(result.getContentView()).contains("清理进程：1"));
        // The phone is on the white list.
        assertEquals("com.example.game", am.getBackgroundPackage());
    }

    /** The installed apps as the older app keeps them (isUserApp false for the user's own). */
    private static AppInfo saveInstalledApps() {
        // The table written here is the one the move-to-SD, uninstall and update screens read.
        FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication(), "installed_app", true);
        String[][] apps = {{"com.example.b", "B 相册", "false"}, {"com.example.a", "A 便签", "false"}, {"com.example.sys", "C 系统", "true"}};
        AppInfo first = null;
        for (String[] a : apps) {
            AppInfo info = new AppInfo();
            info.packageName = a[0];
            info.appName = a[1];
            info.isUserApp = Boolean.parseBoolean(a[2]);
            db.save(info);
            // first keeps the first app saved, "B 相册", which the update test then puts into
            // updateAppInfos.
            first = first == null ? info : first;
        }
        return first;
    }

    @Test
    public void moveToSdListsTheSavedMovableApps() {
        saveInstalledApps();
        SoftMoveToSDActivity move = start(SoftMoveToSDActivity.class, null);
        List<String> shown = rows(move.findViewById(R.id.soft_movetosd_listview));
        // "A 便签" comes before "B 相册" although it was saved second, and the system app "C 系统" is
        // left out.
        assertTrue(shown.indexOf("A 便签") >= 0 && shown.indexOf("A 便签") < shown.indexOf("B 相册"));
        assertFalse(shown.contains("C 系统"));
    }

    @Test
    public void uninstallAndUpdateListTheDevicesApps() throws Exception {
        AppInfo photos = saveInstalledApps();
        AppUninstallActivity uninstall = start(AppUninstallActivity.class, null);
        // The uninstall pager fills after the screen opens, so its text is awaited.
        waitFor(() -> texts(uninstall.findViewById(R.id.pager)).contains("A 便签"));

        // The update list is what the older main screen's check left in MainActivity.updateAppInfos.
        MainActivity.updateAppInfos.clear();
        // With an empty update list, the empty view is shown.
        assertTrue(start(AppUpdateActivity.class, null).findViewById(R.id.appupdate_null).isShown());
        MainActivity.updateAppInfos.add(photos);
        AppUpdateActivity update = start(AppUpdateActivity.class, null);
        // The update list shows exactly what updateAppInfos holds, and it is cleared afterwards so
        // other tests see it empty.
        assertTrue(rows(update.findViewById(R.id.appupdate_ListView)).contains("B 相册"));
        MainActivity.updateAppInfos.clear();
    }

    @Test
    public void installingWhileTheUpdatesScreenIsOpenOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device offline; the test passes if the install broadcast
        // is handled without throwing.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppUpdateActivity update = start(AppUpdateActivity.class, null);
        install("com.example.game", "小游戏", false);
        update.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        runFor(1);
    }

    @Test
    public void manageTabOpensItsEntries() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ManageFragment()).commitNow();
        // ids and screens are paired by index, so each entry's click must start the screen at the
        // same position.
        int[] ids = {R.id.manager_app_update, R.id.manager_app_uninstall, R.id.manager_clean_trash,
                R.id.manager_clean_apk, R.id.manager_clean_bigfile, R.id.manager_phone_speedup};
        Class<?>[] screens = {AppUpdateActivity.class, AppUninstallActivity.class, CleanActivity.class,
                com.le4.features.manage.CleanApkActivity.class, mCleanBigFileActivity.class, SpeedUpActivity.class};
        for (int i = 0; i < ids.length; i++) {
            host.findViewById(ids[i]).performClick();
            Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), in.getComponent().getClassName());
        }
    }
}
