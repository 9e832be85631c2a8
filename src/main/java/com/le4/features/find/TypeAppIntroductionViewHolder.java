/*
 * Binds one app introduction card: an ad image and name, plus an app row with icon, title,
 * download count, size, description and one action button. setUpView stores the item, fills the
 * texts, asks AppInfoUtils for the install status and hands it to InitData. InitData copies the
 * identifying fields and sets the button label from that status or from an existing download task.
 * A button press goes to UpdateStatus, which starts, pauses, resumes, installs or launches.
 * EventBus download messages that match gameId then relabel the button through configWithData.
 */
package com.le4.features.find;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.le4.application.LeMarketApplication;
import com.le4.constant.AppConstant;
import com.le4.customview.AppearanceText;
import com.le4.decorate.BaseHolder;
import com.le4.decorate.MultiTypeAdapter;
import com.le4.download.newdownload.TKAppInfo;
import com.le4.download.newdownload.TKDownloadManager;
import com.le4.download.newdownload.TKDownloadMessages.TKDownloadMessageTaskProgress;
import com.le4.download.newdownload.TKDownloadMessages.TKDownloadMessageTaskQueueChanged;
import com.le4.download.newdownload.TKDownloadMessages.TKDownloadMessageTaskStateChanged;
import com.le4.download.newdownload.TKDownloadTask;
import com.le4.download.newdownload.TKDownloadTaskState;
import com.le4.features.detail.DetailActivity;
import com.le4.features.detail.DetailWebView;
import com.le4.market.R;
import com.le4.net.SetNetIcon;
import com.le4.util.AppInfoUtils;
import com.le4.util.PreferencesUtils;
import com.le4.util.TKPM;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TypeAppIntroductionViewHolder extends BaseHolder<TypeAppIntroductionBean> implements View.OnClickListener {

    RelativeLayout rootView;
    RelativeLayout appView;
    ImageView adImg, appIcon;
    TextView adName, appTitle, appDownNum, appSize, appIntroduction;
    AppearanceText downLoadBtn;

    Context mContext;

    /**
     * Set by setUpView. InitData, configWithData, the queue handler and onClick all read it
     * without a null check, so setUpView must run first.
     */
    private FineAppListBean.DataBean.ResultBean itemAppInfo;
    /**
     * Install status from AppInfoUtils.checkAppStatus, as read by InitData and UpdateStatus: above
     * 0 means update, -2 means download, and any other value means open.
     */
    private int gameVersion;
    /**
     * Copied from the item in InitData. gameId is the key used to match download messages, and
     * configWithData resets it to the task's id.
     */
    private String gameId, gameName, iconPath, gameUrl, apkName, downloadStatisticsState;

    public TypeAppIntroductionViewHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        rootView = (RelativeLayout) itemView.findViewById(R.id.ad_root_view);
        appView = (RelativeLayout) itemView.findViewById(R.id.ad_app_view);
        adImg = (ImageView) itemView.findViewById(R.id.ad_img);
        adName = (TextView) itemView.findViewById(R.id.ad_name);
        appIcon = (ImageView) itemView.findViewById(R.id.imgAppIcon);
        appTitle = (TextView) itemView.findViewById(R.id.app_name);
        appDownNum = (TextView) itemView.findViewById(R.id.app_down_num);
        appSize = (TextView) itemView.findViewById(R.id.app_size);
        downLoadBtn = (AppearanceText) itemView.findViewById(R.id.ad_intro_down_btn);
        appIntroduction = (TextView) itemView.findViewById(R.id.app_introduction);

        // All three views share one listener, and onClick tells them apart by id.
        rootView.setOnClickListener(this);
        appView.setOnClickListener(this);
        downLoadBtn.setOnClickListener(this);

    }

    /**
     * The fields are saved before the task lookup so that UpdateStatus and the event handlers act
     * on this item later. With no task, gameversion 3 gives update, -2 gives download, and 0 or -1
     * gives open.
     */
    public void InitData(String gameid, String gamename, String iconpath, String gameurl, String apkname, int gameversion, String downloadStatisticsState) {
        gameId = gameid;
        gameName = gamename;
        iconPath = iconpath;
        gameUrl = gameurl;
        gameVersion = gameversion;
        this.apkName = apkname;
        this.downloadStatisticsState = downloadStatisticsState;
        TKDownloadTask task = TKDownloadManager.Instance().getTaskById(gameid);
        if (task == null) {
            if (gameversion > 0) {
                downLoadBtn.setText(R.string.update);
            } else if (gameversion == -2) {
                downLoadBtn.setText(R.string.download);
            } else {
                downLoadBtn.setText(R.string.open);
            }
            appSize.setText(itemAppInfo.getFilesize());
        } else {
            // A paused task whose total size is 0 keeps the earlier button and size text.
            // Downloading and Waiting tasks are not relabelled here at all; only configWithData
            // labels those states.
            if (task.getState() == TKDownloadTaskState.Paused) {
                if (task.getTotalSize() != 0) {
                    downLoadBtn.setText(R.string._continue);
                    // Shows completed bytes over the listed size. For example, 3 MB done of a 12
                    // MB file reads like "3.00 MB / " followed by the item's filesize string.
                    appSize.setText(Formatter.formatFileSize(mContext, task.getCompletedSize()) + " / " + itemAppInfo.getFilesize());

                }
            } else if (task.getState() == TKDownloadTaskState.Complete) {
                downLoadBtn.setText(R.string.install);
                appSize.setText(itemAppInfo.getFilesize());
            } else if (task.getState() == TKDownloadTaskState.Installed) {
                downLoadBtn.setText(R.string.open);
                appSize.setText(itemAppInfo.getFilesize());
            } else if (task.getState() == TKDownloadTaskState.Failed) {
                downLoadBtn.setText(R.string.retry);
                appSize.setText(itemAppInfo.getFilesize());
            }
        }
    }

    /**
     * 下载状态
     */
    public void UpdateStatus() {
        // Without a task, an update or download status creates a new task, and any other status
        // tries to launch the package named apkName.
        TKDownloadTask task = TKDownloadManager.Instance().getTaskById(gameId);
        if (task == null) {
            if (gameVersion > 0) {
                AddNewTask();
            } else if (gameVersion == -2) {
                AddNewTask();
            } else {
                TKPM.TryStartApplication(apkName, mContext);
            }
        } else {
            TKDownloadTaskState state = task.getState();
            // getCanPause is tested before any state, so a pausable task is always paused.
            // Otherwise paused and failed tasks restart, complete ones install and installed ones
            // launch.
            if (task.getCanPause()) {
                TKDownloadManager.Instance().PauseTask(task);
            } else if (state == TKDownloadTaskState.Paused || state == TKDownloadTaskState.Failed) {
                TKDownloadManager.Instance().StartTask(task);
            } else if (state == TKDownloadTaskState.Complete) {
                TKPM.TryInstallApplication(task, mContext);
            } else if (state == TKDownloadTaskState.Installed) {
                TKPM.TryStartApplication(apkName, mContext);
            } else if (task.getState() == TKDownloadTaskState.Failed) {
                downLoadBtn.setText(R.string.retry);
                appSize.setText(itemAppInfo.getFilesize());
            }
        }
    }

    private void AddNewTask() {
        TKAppInfo app = TKAppInfo.createTestApp(gameName, iconPath, gameUrl, apkName, gameId);
        // Joins the base path, name and id with no separator. For example, name "Chess" and id
        // "42" give path + "Chess42.apk".
        String savePath = AppInfoUtils.path + gameName + gameId + ".apk";
        TKDownloadTask newTask = new TKDownloadTask(app.Id, app.ApkUrl, savePath, app, downloadStatisticsState);
        // The button is not relabelled here. Labels change only in InitData, configWithData and
        // the queue handler.
        TKDownloadManager.Instance().AddTask(newTask);
    }

    public void configWithData(TKDownloadTask task) {
        // Rebinds gameId to the task's id, so later messages are matched against that id.
        gameId = task.Id;
        switch (task.getState()) {
            case Downloading:
                // While the total size is still 0, both texts are left as they were.
                if (task.getTotalSize() != 0) {
                    downLoadBtn.setText(R.string.pause);
                    appSize.setText(Formatter.formatFileSize(mContext, task.getCompletedSize()) + " / " + itemAppInfo.getFilesize());
                }
                break;
            case Waiting:
                downLoadBtn.setText(R.string.wait);
                appSize.setText(itemAppInfo.getFilesize());
                break;
            case Paused:
                // Unlike Downloading, the size text here is written even when the total size is 0.
                if (task.getTotalSize() != 0) {
                    downLoadBtn.setText(R.string._continue);
                }
                appSize.setText(Formatter.formatFileSize(mContext, task.getCompletedSize()) + " / " + itemAppInfo.getFilesize());
                break;
            case Complete:
                downLoadBtn.setText(R.string.install);
                appSize.setText(itemAppInfo.getFilesize());
                // Installs automatically only if the install-notification preference is true; it
                // defaults to false. The check runs each time this method sees a Complete task.
                if (PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(), AppConstant.INSTANCE.getSET_NOTIFICATION_INSTALL(), false)) {
                    AppInfoUtils.installApp(mContext, task.GetLocalApkFilePath());
                }
                break;
            case Installed:
                downLoadBtn.setText(R.string.open);
                appSize.setText(itemAppInfo.getFilesize());
                break;
            case Failed:
                downLoadBtn.setText(R.string.retry);
                appSize.setText(itemAppInfo.getFilesize());
                break;
            default:
                break;
        }
    }

    /**
     * EventBus delivers this on the main thread, and only if this holder has been registered with
     * it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnQueueChangedEvent(TKDownloadMessageTaskQueueChanged msg) {
        if (TextUtils.equals(msg.Id, gameId)) {
            // Re-checks the installed package. Status 0 shows open and stores 0, so a later press
            // with no task launches the app. Any other status shows download and leaves
            // gameVersion unchanged.
            int getState = AppInfoUtils.checkAppStatus(itemAppInfo.getPackageX(), itemAppInfo.getVersionCode());
            if (getState == 0) {
                gameVersion = 0;
                downLoadBtn.setText(R.string.open);
            } else {
                downLoadBtn.setText(R.string.download);
            }
            appSize.setText(itemAppInfo.getFilesize());
        }
    }

    /**
     * Overloaded with the progress handler below; EventBus picks the handler by message type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnStateChangedEvent(TKDownloadMessageTaskStateChanged msg) {
        if (TextUtils.equals(msg.Id, gameId)) {
            TKDownloadTask task = msg.task;
            configWithData(task);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnStateChangedEvent(TKDownloadMessageTaskProgress msg) {
        // Progress messages carry many tasks in a map keyed by id, so only this card's entry is
        // applied.
        if (msg.tasks.containsKey(gameId)) {
            TKDownloadTask task = msg.tasks.get(gameId);
            configWithData(task);
        }
    }

    @Override
    public void onClick(View v) {
        Intent mIntent;
        switch (v.getId()) {
            case R.id.ad_root_view:
                String arcUrl = itemAppInfo.getArc_url();
                // A non-empty arc URL opens the H5 page and passes the item's id, package, version
                // and download fields along with the link. An empty one falls back to the same
                // detail screen the app row opens.
                if (!"".equals(arcUrl)) {
                    // 跳转 H5 活动详情页面
                    Intent intent = new Intent(mContext, DetailWebView.class);
                    intent.putExtra("link", itemAppInfo.getArc_url());
                    intent.putExtra("picDownLoadurl", itemAppInfo.getHeadPictureSrc());
                    intent.putExtra("appName", itemAppInfo.getName());
                    intent.putExtra("appSize", itemAppInfo.getFilesize());
                    intent.putExtra("packageX", itemAppInfo.getPackageX());
                    intent.putExtra("appId", itemAppInfo.getAppid());
                    intent.putExtra("versionCode", itemAppInfo.getVersionCode());
                    intent.putExtra("downloadUrl", itemAppInfo.getDownloadUrl());
                    intent.putExtra("downloadStatisticsState", itemAppInfo.getIs_down());

                    mContext.startActivity(intent);
                } else {
                    mIntent = new Intent();
                    mIntent.putExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY(), itemAppInfo.getAppid());
                    mIntent.setClass(mContext, DetailActivity.class);
                    mContext.startActivity(mIntent);
                }
                break;
            case R.id.ad_app_view:
                mIntent = new Intent();
                mIntent.putExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY(), itemAppInfo.getAppid());
                mIntent.setClass(mContext, DetailActivity.class);
                mContext.startActivity(mIntent);
                break;
            case R.id.ad_intro_down_btn:
                UpdateStatus();
                break;
        }
    }

    @Override
    public void setUpView(TypeAppIntroductionBean model, int position, MultiTypeAdapter adapter) {
        // Stored first, because everything below, and every later handler, reads itemAppInfo.
        itemAppInfo = model.getResultBean();
        String ad_name = itemAppInfo.getGoodName();
        String pic_downLoadurl = itemAppInfo.getHeadPictureSrc();
        String ad_img_url = itemAppInfo.getConsPictureSrc();
        String appName = itemAppInfo.getName();
        String app_down_size = itemAppInfo.getDownloads();
        String app_size = itemAppInfo.getFilesize();
        String app_introduction = itemAppInfo.getDes();

        SetNetIcon.setNetIcon(mContext, pic_downLoadurl, appIcon);
        SetNetIcon.setNetIcon(mContext, ad_img_url, adImg, R.drawable.ad_logo);

        adName.setText(ad_name);
        appTitle.setText(appName);
        appDownNum.setText(app_down_size);
        // InitData may overwrite this with download progress or the same filesize string.
        appSize.setText(app_size);
        appIntroduction.setText(app_introduction);
        // Recomputed on every bind and handed to InitData, which stores it in gameVersion.
        gameVersion = AppInfoUtils.checkAppStatus(itemAppInfo.getPackageX(), itemAppInfo.getVersionCode());
        InitData(itemAppInfo.getAppid(), itemAppInfo.getName(), itemAppInfo.getHeadPictureSrc(), itemAppInfo.getDownloadUrl(), itemAppInfo.getPackageX(), gameVersion, itemAppInfo.getIs_down());
    }
}
