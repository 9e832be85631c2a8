/*
 * Chooses the download button's label and action for one app from two inputs: the download
 * manager's task for the appId, if one exists, and the status code the view got from
 * AppInfoUtils.checkAppStatus. loadAppStatus and updateAppStatus only change labels.
 * clickAppStatus acts: it adds, pauses or restarts a task, installs a finished APK or opens the
 * installed app. Off Wi-Fi, a stored preference can stop a download from starting and show the
 * view's no-Wi-Fi dialog instead.
 */
package com.le4.features.detail;

import com.le4.application.LeMarketApplication;
import com.le4.constant.AppConstant;
import com.le4.download.newdownload.TKAppInfo;
import com.le4.download.newdownload.TKDownloadManager;
import com.le4.download.newdownload.TKDownloadTask;
import com.le4.download.newdownload.TKDownloadTaskState;
import com.le4.util.AppInfoUtils;
import com.le4.util.PreferencesUtils;

public class DetailWebViewPresenter implements DetailWebViewContract.Presenter {
    private DetailWebViewContract.View view;
    public DetailWebViewPresenter(DetailWebViewContract.View view) {
        this.view = view;
        // Links the view back to this presenter before start() runs, so the view's callbacks can
        // reach it.
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        view.initViews(null);
        // Placeholder shown until the WebView reports the page's own title.
        view.showTitle("...");
        view.showWebViewData();
        view.showAppData();

    }

    @Override
    public void loadAppStatus(String appId, int appStatus) {
        // With no task, the status code decides: above zero shows update, -2 shows download, and
        // anything else shows open. With a task, only its state matters and the code is ignored.
        TKDownloadTask task = TKDownloadManager.Instance().getTaskById(appId);
        if (task == null) {
            if (appStatus > 0){
                view.showAppUpdate();
            }else {
                if (appStatus == -2){
                    view.showAppDownload();
                }else {
                    view.showAppOpen();
                }
            }
        }else {
            if (task.getState() == TKDownloadTaskState.Paused) {
                // A paused task whose total size is 0 leaves the label unchanged. Downloading has
                // no branch here either, so that label waits for the next state or progress event.
                if (task.getTotalSize() != 0) {
                    view.showAppContinue(task.getCompletedSize());
                }
            } else if (task.getState() == TKDownloadTaskState.Complete) {
                view.showAppInstall();
            } else if (task.getState() == TKDownloadTaskState.Installed) {
                view.showAppOpen();
            } else if (task.getState() == TKDownloadTaskState.Failed) {
                view.showAppRetry();
            } else if (task.getState() == TKDownloadTaskState.Waiting) {
                view.showAppWait();
            }
        }
    }

    @Override
    public void clickAppStatus(String appId, int appStatus, String appName, String iconPath, String downloadUrl, String packageX, String downloadStatisticsState) {
        TKDownloadTask task = TKDownloadManager.Instance().getTaskById(appId);
        if (task == null) {
            // With no task, both the above-zero code and -2 start a new download; any other code
            // opens the app by package name.
            if (appStatus > 0){
                // On Wi-Fi the task is added at once. Off Wi-Fi it is still added unless the
                // preference under SET_NETWORK_WIFI_KEY is true (false when unset); in that case
                // the dialog gets an app info built from the same fields instead.
                if (view.isWifi()) {
                    AddNewTask(appId, appName, iconPath, downloadUrl, packageX, downloadStatisticsState);
                } else {
                    //wifi下直接下载
                    if (!PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(), AppConstant.INSTANCE.getSET_NETWORK_WIFI_KEY(), false)) {
                        AddNewTask(appId, appName, iconPath, downloadUrl, packageX, downloadStatisticsState);
                    } else {
                        TKAppInfo app = TKAppInfo.createTestApp(appName, iconPath, downloadUrl, packageX, appId);
                        view.noWifiDialog(app);
                    }
                }
            }else {
                if (appStatus == -2){
                    if (view.isWifi()) {
                        AddNewTask(appId, appName, iconPath, downloadUrl, packageX, downloadStatisticsState);
                    } else {
                        //wifi下直接下载
                        if (!PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(), AppConstant.INSTANCE.getSET_NETWORK_WIFI_KEY(), false)) {
                            AddNewTask(appId, appName, iconPath, downloadUrl, packageX, downloadStatisticsState);
                        } else {
                            TKAppInfo app = TKAppInfo.createTestApp(appName, iconPath, downloadUrl, packageX, appId);
                            view.noWifiDialog(app);
                        }
                    }
                }else {
                    view.openApp(packageX);
                }
            }
        } else {
            TKDownloadTaskState state = task.getState();
            boolean canPause = task.getCanPause();
            // A task that can pause is paused here, and the label switches to continue with the
            // bytes completed so far, without waiting for the state event.
            if (canPause) {//正在下载
                TKDownloadManager.Instance().PauseTask(task);
                view.showAppContinue(task.getCompletedSize());
            } else {
                // Paused and Failed tasks restart under the same Wi-Fi rule as new downloads. Any
                // state not matched in these branches does nothing on click.
                if (state == TKDownloadTaskState.Paused ||state == TKDownloadTaskState.Failed ) {
                    if (view.isWifi()) {
                        TKDownloadManager.Instance().StartTask(task);
                    } else {
                        //wifi下直接下载
                        if (!PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(), AppConstant.INSTANCE.getSET_NETWORK_WIFI_KEY(), false)) {
                            TKDownloadManager.Instance().StartTask(task);
                        } else {
                            TKAppInfo app = TKAppInfo.createTestApp(appName, iconPath, downloadUrl, packageX, appId);
                            view.noWifiDialog(app);
                        }
                    }
                } else {
                    if (state == TKDownloadTaskState.Complete) {
                        // An empty path skips the install call and leaves the label as it is.
                        if (!"".equals(task.GetLocalApkFilePath())) {
                            view.installApkForFile(task.GetLocalApkFilePath());
                        }
                    } else if (state == TKDownloadTaskState.Installed) {
                        view.openApp(packageX);
                    }
                }
            }
        }
    }

    @Override
    public void updateAppStatus(TKDownloadTask task) {
        // The switch has no default, so a state without a case makes no change to the view.
        switch (task.getState()) {
            case Downloading:
                // A total size of 0 skips the update, so the label stays as it was until a message
                // with a known size arrives.
                if (task.getTotalSize() != 0) {
                    view.showAppPause(task.getCompletedSize());
                }
                break;
            case Waiting:
                view.showAppWait();
                break;
            case Paused:
                if (task.getTotalSize() != 0) {
                    view.showAppContinue(task.getCompletedSize());
                }
                break;
            case Complete:
                view.showAppInstall();
                // When the SET_NOTIFICATION_INSTALL preference is true (false when unset), a
                // finished download also starts installing right after the label changes to
                // install.
                if (PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(), AppConstant.INSTANCE.getSET_NOTIFICATION_INSTALL(), false)) {//是否通知栏安装
                    view.installApkForFile(task.GetLocalApkFilePath());
                }
                break;
            case Installed:
                view.showAppOpen();
                break;
            case Failed:
                view.showAppRetry();
                break;
        }
    }

    private void AddNewTask(String appId, String appName, String picDownLoadurl, String downloadUrl, String packageX, String downloadStatisticsState) {
        TKAppInfo app = TKAppInfo.createTestApp(appName, picDownLoadurl, downloadUrl, packageX, appId);
        //下载文件保存路径
        String savePath = AppInfoUtils.path + appName + appId + ".apk";
        // The task takes its id and URL from the app info built above, plus the statistics state
        // string passed through from the Intent.
        TKDownloadTask newTask = new TKDownloadTask(app.Id, app.ApkUrl, savePath, app, downloadStatisticsState);
        TKDownloadManager.Instance().AddTask(newTask);
    }
}
