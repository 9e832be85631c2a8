/*
 * Binds one app list row to the shared download manager and keeps its button and size text in step
 * with that app's download task. setUpView fills the static fields and asks
 * AppInfoUtils.checkAppStatus for an install status, stored in gameVersion. InitData then reads
 * any existing task to pick the first button label. A button click goes through UpdateStatus,
 * which adds, pauses, resumes, installs or opens depending on the task and gameVersion. The
 * EventBus handlers match events on gameId and repaint the button and size, so a bind must set
 * gameId and itemAppInfo before any event or click arrives.
 */
package com.le4.features.find;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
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
import com.le4.market.R;
import com.le4.net.SetNetIcon;
import com.le4.util.AppInfoUtils;
import com.le4.util.PreferencesUtils;
import com.le4.util.TKPM;
import com.orhanobut.logger.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TypeAppViewHolder extends BaseHolder<FineAppListBean.DataBean.ResultBean> implements View.OnClickListener {

    Context mContext;
    ImageView appIcon;
    TextView appTitle;
    TextView appDownNum;
    TextView appSize;
    TextView appTag;
    AppearanceText downLoadBtn;
    TextView appIntroduction;
    RelativeLayout appView;
    /**
     * Starts at -2, the value InitData and UpdateStatus treat as offering a download; values above
     * zero mean update, and any other value means open.
     */
    private int gameVersion = -2;
    private String gameId;
    private String gameName;
    private String iconPath;
    private String gameUrl;
    private String apkName;
    private FineAppListBean.DataBean.ResultBean itemAppInfo;
    private String downloadStatisticsState;

    public TypeAppViewHolder(View itemView) {
        super(itemView);
        appView = (RelativeLayout) itemView.findViewById(R.id.rl_view);
        appIcon = (ImageView) itemView.findViewById(R.id.imgAppIcon);
        appTitle = (TextView) itemView.findViewById(R.id.app_name);
        appDownNum = (TextView) itemView.findViewById(R.id.app_down_num);
        appSize = (TextView) itemView.findViewById(R.id.app_size);
        downLoadBtn = (AppearanceText) itemView.findViewById(R.id.down_btn);
        appIntroduction = (TextView) itemView.findViewById(R.id.app_introduction);

        appTag = (TextView) itemView.findViewById(R.id.app_tag);
        // Both the row and the button route to onClick, which tells them apart by view id.
        appView.setOnClickListener(this);
        downLoadBtn.setOnClickListener(this);
        mContext = itemView.getContext();
    }


    @Override
    public void setUpView(FineAppListBean.DataBean.ResultBean model, int position, MultiTypeAdapter adapter) {
        // Kept after binding because onClick and the event handlers read its file size, package
        // and version.
        this.itemAppInfo = model;
        String pic_downLoadurl = model.getHeadPictureSrc();
        String appName = model.getName();
        String app_introduction = model.getDes();
        String type = model.getType();

        SetNetIcon.setNetIcon(mContext, pic_downLoadurl, appIcon);
        appTitle.setText(appName);
        appDownNum.setText(model.getDownloads());
        appIntroduction.setText(app_introduction);
        // Background and color are reset on every bind, so the tag's look does not depend on
        // earlier binds.
        appTag.setBackground(ContextCompat.getDrawable(mContext,R.drawable.app_tag_bg));
        appTag.setTextColor(ContextCompat.getColor(mContext,R.color.app_color));
        // The five type codes are checked separately; any other value, null included, leaves the
        // tag's visibility and text as an earlier bind left them.
        if ("1".equals(type))
        {
            appTag.setVisibility(View.VISIBLE);
            appTag.setText(R.string.promotion);
        }
        if ("2".equals(type))
        {
            appTag.setVisibility(View.VISIBLE);
            appTag.setText(R.string.standalone);
        }
        if ("3".equals(type))
        {
            appTag.setVisibility(View.VISIBLE);
            appTag.setText(R.string.onlinegame);
        }
        if ("4".equals(type))
        {
            appTag.setVisibility(View.VISIBLE);
            appTag.setText(R.string.starting);
        }
        if("0".equals(type))
        {
            appTag.setVisibility(View.GONE);
        }
        // Must run before InitData, which reads gameVersion to choose between update, download and
        // open.
        gameVersion = AppInfoUtils.checkAppStatus(model.getPackageX(), model.getVersionCode());
        InitData(model.getAppid(),model.getName(), model.getHeadPictureSrc(), model.getDownloadUrl(), model.getPackageX(), model.getIs_down());
    }

    /**
     * With no task, the label comes from gameVersion alone: for example 3 gives update, -2 gives
     * download and 0 gives open. With a task, only Paused, Complete, Installed and Failed set the
     * label. Downloading and Waiting, and a Paused task whose total size is still 0, leave the
     * button and size text unchanged until configWithData repaints them.
     */
    public void InitData(String gameid, String gamename, String iconpath, String gameurl, String apkname, String downloadStatisticsState) {
        gameId = gameid;
        gameName = gamename;
        iconPath = iconpath;
        gameUrl = gameurl;
        apkName = apkname;
        this.downloadStatisticsState = downloadStatisticsState;
        TKDownloadTask task = TKDownloadManager.Instance().getTaskById(gameid);
        if (task == null) {
            if (gameVersion>0) {
                downLoadBtn.setText(R.string.update);
            } else if (gameVersion == -2) {
                downLoadBtn.setText(R.string.download);
            } else {
                downLoadBtn.setText(R.string.open);
            }
            appSize.setText(itemAppInfo.getFilesize());
        } else {
            if (task.getState() == TKDownloadTaskState.Paused) {
                if (task.getTotalSize() != 0) {
                    downLoadBtn.setText(R.string._continue);
                    // Shows progress as the formatted completed size, a slash, then the listed
                    // file size string.
                    appSize.setText(Formatter.formatFileSize(mContext, task.getCompletedSize())+" / "+itemAppInfo.getFilesize());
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
     * Runs on a button click and acts rather than repaints. With no task, gameVersion above zero
     * or equal to -2 queues a new download, and any other value tries to launch the installed
     * package. With a task, getCanPause is tested first, so a pausable task is paused whatever its
     * state. Otherwise Paused or Failed restarts the task, Complete starts the install and
     * Installed launches the app.
     */
    public void UpdateStatus() {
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
        // The file name joins name and id, so name "Foo" and id "123" save to AppInfoUtils.path
        // followed by "Foo123.apk".
        String savePath = AppInfoUtils.path + gameName + gameId + ".apk";
        TKDownloadTask newTask = new TKDownloadTask(app.Id, app.ApkUrl, savePath, app, downloadStatisticsState);
        TKDownloadManager.Instance().AddTask(newTask);
    }

    /**
     * Repaints from the task's current state and also adopts the task's id as gameId, so later
     * events are matched against it. For Downloading and Paused, the button and size change only
     * once the total size is nonzero. A state without a case leaves the views as they are.
     */
    public void configWithData(TKDownloadTask task) {
        gameId = task.Id;
        Logger.d(((TKAppInfo) task.getUserObject()).Name + task.getState());
        switch (task.getState()) {
            case Downloading:
                if (task.getTotalSize() != 0) {
                    downLoadBtn.setText(R.string.pause);
                    appSize.setText(Formatter.formatFileSize(mContext, task.getCompletedSize())+" / "+itemAppInfo.getFilesize());
                }
                break;
            case Waiting:
                downLoadBtn.setText(R.string.wait);
                appSize.setText(itemAppInfo.getFilesize());
                break;
            case Paused:
                if (task.getTotalSize() != 0) {
                    downLoadBtn.setText(R.string._continue);
                    appSize.setText(Formatter.formatFileSize(mContext, task.getCompletedSize())+" / "+itemAppInfo.getFilesize());
                }
                break;
            case Complete:
                downLoadBtn.setText(R.string.install);
                appSize.setText(itemAppInfo.getFilesize());
                // Every Complete event reaching this row starts an install when the
                // notification-install preference is on; an unset preference counts as off.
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
        }
    }

    /**
     * ThreadMode.MAIN has EventBus deliver on the main thread, so these handlers can touch views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnQueueChangedEvent(TKDownloadMessageTaskQueueChanged msg) {
        if (TextUtils.equals(msg.Id, gameId)) {
            // Re-checks the installed state from the bound item. A result of 0 switches
            // gameVersion to 0, so the next click with no task opens the app. Any other result
            // shows download and leaves gameVersion unchanged.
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnStateChangedEvent(TKDownloadMessageTaskStateChanged msg) {

        if (TextUtils.equals(msg.Id, gameId)) {

            configWithData(msg.task);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnStateChangedEvent(TKDownloadMessageTaskProgress msg) {

        // Progress events carry a map of tasks keyed by id, and only this row's entry is applied.
        if (msg.tasks.containsKey(gameId)) {
            configWithData(msg.tasks.get(gameId));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.down_btn:
                UpdateStatus();
                break;
            case R.id.rl_view:
                Intent mIntent = new Intent();
                // The row opens DetailActivity with the bound item's app id under the shared
                // detail key.
                mIntent.putExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY(), itemAppInfo.getAppid());
                mIntent.setClass(mContext, DetailActivity.class);
                mContext.startActivity(mIntent);
                break;
        }
    }
}
