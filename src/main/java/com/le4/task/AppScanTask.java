/*
 * Scans installed packages on an AsyncTask background thread and keeps user-installed and updated
 * system apps. It builds three results: a list of LocalAppBean entries, a map from package name to
 * version code, and a map from package name to version name. They are delivered through
 * AppScanCallback.onFinish directly from doInBackground, so the callback runs on the worker
 * thread, not the UI thread.
 */
package com.le4.task;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.le4.application.LeMarketApplication;
import com.le4.features.home.LocalAppBean;
import com.le4.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * description: 获取本地应用
 */
public class AppScanTask extends AsyncTask<Void, Void, Void> {

    /**
     * Results accumulate in these fields; since an AsyncTask instance can be executed only once,
     * each new scan needs a new task object.
     */
    private ArrayList<LocalAppBean> localList = new ArrayList<>();
    private HashMap<String, Long> packMap = new HashMap<>();
    private HashMap<String, String> packNameMap = new HashMap<>();
    private AppScanCallback callback;

    public AppScanTask(AppScanCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        getLocalApp();
        return null;
    }

    private void getLocalApp() {
        final List<PackageInfo> packages = LeMarketApplication.Companion.getInstance().getPackageManager().getInstalledPackages(0);
        PackageManager pm = LeMarketApplication.Companion.getInstance().getPackageManager();

        for (int i = 0; i < packages.size(); i++) {

            PackageInfo packageInfo = packages.get(i);
            if (filterApp(packageInfo.applicationInfo)) {
                // isSystemApp stays false for every kept entry, including updated system apps.
                boolean isSystemApp = false;
                LocalAppBean appInfo = new LocalAppBean();
                appInfo.setApkName(packageInfo.applicationInfo.loadLabel(LeMarketApplication.Companion.getInstance().getPackageManager()).toString());
                appInfo.setPackageName(packageInfo.packageName);
                appInfo.setVersionName(packageInfo.versionName);
                appInfo.setVersionCode(packageInfo.versionCode);
                // Each kept app costs an icon load plus a conversion to bytes during the scan.
                appInfo.setApkIcon(AppUtil.getInstance().drawableToByte(packageInfo.applicationInfo.loadIcon(pm)));
                appInfo.setSystemApp(isSystemApp);
                localList.add(appInfo);   // 未被过滤的已安装程序
                packMap.put(packageInfo.packageName, (long) packageInfo.versionCode);
                packNameMap.put(packageInfo.packageName, packageInfo.versionName);
            }
        }

        callback.onFinish(localList, packMap, packNameMap);

    }


    /**
     * Returns true for apps to keep. A preinstalled app that was later updated has
     * FLAG_UPDATED_SYSTEM_APP and is kept. A preinstalled app never updated has only FLAG_SYSTEM
     * and is dropped. An app with neither flag is user-installed and kept.
     */
    public static boolean filterApp(ApplicationInfo info) {
        if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            // 代表的是系统的升级程序,这里不能过滤
            return true;
            // 代表的是用户手动安装的程序
        } else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            return true;
        } else {
            // 代表的是系统预装的程序
            return false;
        }
    }

}
