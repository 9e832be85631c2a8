/*
 * Defines the two sides of the web detail screen. The View renders the title, the page, the app
 * bar and one label per download state, and it carries out installs, app launches and the no-Wi-Fi
 * dialog. The Presenter decides which of these to call.
 */
package com.le4.features.detail;

import com.le4.base.BasePresenter;
import com.le4.base.BaseView;
import com.le4.download.newdownload.TKAppInfo;
import com.le4.download.newdownload.TKDownloadTask;

public interface DetailWebViewContract {
    interface View extends BaseView<Presenter> {
        void showTitle(String title);
        void showWebViewData();
        void showAppData();
        void showAppDownload();
        void showAppUpdate();
        /**
         * The argument is the number of bytes completed so far.
         */
        void showAppContinue(long progressD);
        void showAppPause(long progressD);
        void showAppInstall();
        void showAppOpen();
        void showAppWait();
        void showAppRetry();
        boolean isWifi();
        void noWifiDialog(TKAppInfo app);
        void installApkForFile(String fileUrl);//安装apk文件
        void openApp(String filePath);//打开apk已安装应用

    }

    interface Presenter extends BasePresenter {
        void loadAppStatus(String appId, int appStatus);
        void clickAppStatus(String appId, int appStatus, String appName, String iconPath, String DownloadUrl, String packageX, String downloadStatisticsState);
        void updateAppStatus(TKDownloadTask task);
    }
}
