/*
 * Thin wrappers that pass a download task's local APK path, or a package name, to AppInfoUtils to
 * install or launch an app.
 */
package com.le4.util;

import android.content.Context;

import com.le4.download.newdownload.TKDownloadTask;

/**
 * Installs a finished download and starts an installed app.
 */
public class TKPM {

    public static void TryInstallApplication(TKDownloadTask task, Context context) {
        AppInfoUtils.installApp(context, task.GetLocalApkFilePath());
    }

    public static void TryStartApplication(String packageName, Context context) {
        AppInfoUtils.openAppByPackageName(context, packageName);
    }
}
