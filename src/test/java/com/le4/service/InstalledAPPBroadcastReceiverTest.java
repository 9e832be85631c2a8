/*
 * Robolectric tests of the package broadcast receiver. Packages are registered in the shadow
 * package manager, then PACKAGE_ADDED and PACKAGE_REMOVED intents are handed straight to
 * onReceive. The installed_app table is read back with the same query the app uses. Each test
 * empties the AppInfo table first, so row counts come only from the broadcasts it sends.
 */
package com.le4.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;

import com.le4.bean.AppInfo;

import net.tsz.afinal.FinalDb;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstalledAPPBroadcastReceiverTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Registers a package as the receiver would find it: label, flags and sourceDir are set. Both
     * the normal and the unbadged icon are given as 4x4 bitmaps, so an icon lookup returns a
     * drawable.
     */
    private void install(String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.icon = com.le4.market.R.drawable.logo;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + ".apk";
        shadowOf(ctx.getPackageManager()).installPackage(info);
        shadowOf(ctx.getPackageManager()).setApplicationIcon(pkg,
                new BitmapDrawable(ctx.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        shadowOf(ctx.getPackageManager()).setUnbadgedApplicationIcon(pkg,
                new BitmapDrawable(ctx.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
    }

    private void receive(String action, String pkg) {
        // The package name travels as a package: uri, as in a real package broadcast, and a fresh
        // receiver handles each call.
        new InstalledAPPBroadcastReceiver().onReceive(ctx, new Intent(action, Uri.parse("package:" + pkg)));
    }

    @Test
    public void addedAndRemovedPackagesKeepTheInstalledAppTable() {
        FinalDb db = FinalDb.create(ctx, "installed_app", true);
        db.deleteAll(AppInfo.class);
        // Zebra is added before Alpha, so the by-name order checked below cannot come from
        // insertion order.
        install("org.example.zebra", "Zebra", 0);
        install("org.example.alpha", "Alpha", 0);
        // FLAG_SYSTEM marks this package as a system app, which the query below leaves out.
        install("org.example.system", "System", ApplicationInfo.FLAG_SYSTEM);
        receive("android.intent.action.PACKAGE_ADDED", "org.example.zebra");
        receive("android.intent.action.PACKAGE_ADDED", "org.example.alpha");
        receive("android.intent.action.PACKAGE_ADDED", "org.example.system");

        // The code's own query: "isUserApp = 0" (apps it did not mark as system), by name.
        List<AppInfo> apps = db.findAllByWhere(AppInfo.class, "isUserApp = 0", "appName asc");
        // Three packages were added, one of them a system app, giving 3 - 1 = 2 rows: Alpha first
        // and Zebra second by name.
        assertEquals(2, apps.size());
        assertEquals("Alpha", apps.get(0).appName);
        assertEquals("org.example.zebra", apps.get(1).packageName);

        // Removing Alpha leaves 2 - 1 = 1 row.
        receive("android.intent.action.PACKAGE_REMOVED", "org.example.alpha");
        apps = db.findAllByWhere(AppInfo.class, "isUserApp = 0", "appName asc");
        assertEquals(1, apps.size());
        assertEquals("Zebra", apps.get(0).appName);
    }

    @Test
    public void anAppWithAnAdaptiveIconIsRecorded() {
        FinalDb db = FinalDb.create(ctx, "installed_app", true);
        db.deleteAll(AppInfo.class);
        install("org.example.adaptive", "Adaptive", 0);
        // Replaces the unbadged icon with an AdaptiveIconDrawable, which is not a BitmapDrawable.
        // The receiver must still record the app when its icon has no bitmap of its own.
        shadowOf(ctx.getPackageManager()).setUnbadgedApplicationIcon("org.example.adaptive",
                new AdaptiveIconDrawable(new ColorDrawable(Color.WHITE), new ColorDrawable(Color.BLUE)));
        receive("android.intent.action.PACKAGE_ADDED", "org.example.adaptive");

        List<AppInfo> apps = db.findAllByWhere(AppInfo.class, "isUserApp = 0", "appName asc");
        assertEquals(1, apps.size());
        assertEquals("Adaptive", apps.get(0).appName);
    }
}
