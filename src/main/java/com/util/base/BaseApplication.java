/*
 * Holds app-wide settings in static fields that any class can read without a reference to the
 * application. onCreate stores the shared activity manager from
 * DavikActivityManager.getScreenManager(). initLocalVersion must be called separately to fill the
 * version fields from this package's own PackageInfo.
 */
package com.util.base;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.util.utils.DavikActivityManager;

public class BaseApplication extends Application {

    public static String mAppName = "default_app_name";
    public static String mDownloadPath = "/";
    public static boolean mShowUpdate = true;
    public static int mVersionCode, mNetWorkState;
    public static String mVersionName;
    public static DavikActivityManager activityManager = null;

    @Override
    public void onCreate() {
        activityManager = DavikActivityManager.getScreenManager();
    }

    /**
     * If the package lookup fails, only the stack trace is printed, so mVersionCode stays 0 and
     * mVersionName stays null.
     */
    public void initLocalVersion() {
        try {
            final PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            mVersionCode = pinfo.versionCode;
            mVersionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 管理Activity
     */
    public DavikActivityManager getActivityManager() {
        return activityManager;
    }
}
