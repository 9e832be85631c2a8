package com.le4.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.le4.application.LeMarketApplication;
import com.le4.features.home.LocalAppBean;

import java.io.File;

/**
 * An app's install state on this device, and the intents that install, open and uninstall it.
 */
public class AppInfoUtils {

    /** The folder downloaded APKs are saved in. */
    public static String path = Environment.getExternalStorageDirectory().toString() + "/le4market/apk/";

    /**
     * Compares the installed version of a package with the market's: -2 when it is not installed,
     * 1 when the market has a newer version (an update), 0 when the same version is installed and
     * -1 when the installed one is newer.
     */
    public static int checkAppStatus(String packageName, int versionCode) {
        PackageInfo info = getPackageInfo(LeMarketApplication.getAppContext(), packageName);
        if (info == null) {
            return -2;
        }
        // For example, a market version of 12 against an installed version of 10 gives 1.
        return versionCode > info.versionCode ? 1 : versionCode == info.versionCode ? 0 : -1;
    }

    public static int checkAppStatus(String packageName, String versionCode) {
        int code;
        try {
            // A null, blank or non-numeric version becomes 0. An installed app with a positive
            // version then reads as newer (-1), never as an update.
            code = Integer.parseInt(versionCode.trim());
        } catch (RuntimeException e) {
            code = 0;
        }
        return checkAppStatus(packageName, code);
    }

    public static boolean isInstallApp(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    /** This app's own package name, version code and version name. */
    public static LocalAppBean getAppInfo(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        LocalAppBean bean = new LocalAppBean();
        bean.setPackageName(context.getPackageName());
        if (info != null) {
            bean.setVersionCode(info.versionCode);
            bean.setVersionName(info.versionName);
        }
        return bean;
    }

    /** True when the file is an APK the package manager can read. */
    public static boolean checkApkFile(Context context, String filePath) {
        return context.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES) != null;
    }

    public static void installApp(Context context, String filePath) {
        File file = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets callers that are not activities, such as the download service, start the
        // installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.le4.market.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static void openAppByPackageName(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // A package without a launchable activity gives null, and then nothing happens.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void uninstallApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
