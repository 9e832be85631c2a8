/*
 * Binds one list row that plays a short video above an app card whose download button follows that
 * app's download task. setUpView fills the views, gets the install status from checkAppStatus and
 * hands everything to InitData, which stores the app fields and draws the button from any existing
 * task. A button click goes to UpdateStatus, which adds, pauses, resumes, installs or opens
 * depending on task state and network settings. Three main-thread EventBus subscribers redraw the
 * row through configWithData when an event matches gameId. itemAppInfo is read by almost every
 * path, so setUpView must run first.
 */
package com.le4.features.find;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.le4.util.DownloadNetHint;
import com.le4.util.PreferencesUtils;
import com.le4.util.TKPM;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TypeVideoViewHolder extends BaseHolder<TypeVideoBean> implements View.OnClickListener{

    LinearLayout rootView;
    JCVideoPlayerStandardShowTitleAfterFullscreen videoPlayer;
    TextView videoName;
    ImageView appIcon;
    TextView appTile;
    TextView appDownNum;
    TextView appSize;
    AppearanceText downLoadBtn;
    Context mContext;
    private String downloadStatisticsState;
    private int gameVersion;
    private String gameId,gameName,iconPath,gameUrl,apkName;
    /**
     * Set only in setUpView; InitData, configWithData and the event handlers all read its file
     * size, so they depend on a prior bind.
     */
    private FineAppListBean.DataBean.ResultBean itemAppInfo;

    public TypeVideoViewHolder(View itemView) {
        super(itemView);
        rootView = itemView.findViewById(R.id.root_view);
        videoPlayer = itemView.findViewById(R.id.player_list_video);
        videoName = itemView.findViewById(R.id.video_name);
        appIcon = itemView.findViewById(R.id.imgAppIcon);
        appTile = itemView.findViewById(R.id.app_name);
        appDownNum = itemView.findViewById(R.id.app_down_num);
        appSize = itemView.findViewById(R.id.app_size);
        downLoadBtn = itemView.findViewById(R.id.down_btn);
        rootView.setOnClickListener(this);
        downLoadBtn.setOnClickListener(this);
        mContext = itemView.getContext();
    }
    /**
     * Copies the app fields used later by UpdateStatus and AddNewTask, then sets the button label
     * and size text from the task manager's current task for gameid, or from gameversion when no
     * task exists.
     */
    public void InitData(String gameid, String gamename, String iconpath, String gameurl, String apkname, int gameversion, String downloadStatisticsState) {
        this.gameId = gameid;
        this.gameName = gamename;
        this.iconPath = iconpath;
        this.gameUrl = gameurl;
        this.gameVersion = gameversion;
        this.apkName = apkname;
        this.downloadStatisticsState = downloadStatisticsState;

        TKDownloadTask task = TKDownloadManager.Instance().getTaskById(gameid);
        if (task == null) {
            // With no task, the label comes from the install status: a positive value shows
            // update, -2 shows download, and anything else, such as 0, shows open.
            if (gameversion > 0)
                downLoadBtn.setText(R.string.update);
            else if(gameversion == -2){
                downLoadBtn.setText(R.string.download);
            }else
                downLoadBtn.setText(R.string.open);
            appSize.setText(itemAppInfo.getFilesize());
        } else {
            if (task.getState() == TKDownloadTaskState.Paused) {
                // A paused task with a zero total size keeps whatever label the button already
                // had, but the size line still shows the completed bytes against the listed file
                // size.
                if (task.getTotalSize() != 0)
                    downLoadBtn.setText(R.string._continue);
                appSize.setText(Formatter.formatFileSize(mContext, task.getCompletedSize()) + " / " + itemAppInfo.getFilesize());
            } else if (task.getState() == TKDownloadTaskState.Complete) {
                downLoadBtn.setText(R.string.install);
                appSize.setText(itemAppInfo.getFilesize());
            } else if (task.getState() == TKDownloadTaskState.Installed) {
                downLoadBtn.setText(R.string.open);
                appSize.setText(itemAppInfo.getFilesize());
            } else if (task.getState() == TKDownloadTaskState.Failed) {
                downLoadBtn.setText(R.string.retry);
                appSize.setText(itemAppInfo.getFilesize());
            } else if (task.getState() == TKDownloadTaskState.Waiting) {
                downLoadBtn.setText(R.string.wait);
                appSize.setText(itemAppInfo.getFilesize());
            }
        }
    }

    /**
     * Runs on a button click and chooses the action from the same task lookup and gameVersion that
     * InitData used to pick the label, so the label and the action stay in step.
     */
    public void UpdateStatus() {
        TKDownloadTask task = TKDownloadManager.Instance().getTaskById(gameId);
        if (task == null) {
            if (gameVersion > 0) {
                // On Wi-Fi the download starts at once. Off Wi-Fi it also starts unless the Wi-Fi
                // preference is true, in which case a dialog built from the stored app fields is
                // shown instead.
                if (DownloadNetHint.getInstance(mContext).isWifi(mContext)) {
                    AddNewTask();
                } else {
                    if (!PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(), AppConstant.INSTANCE.getSET_NETWORK_WIFI_KEY(), false)) {
                        AddNewTask();
                    } else {
                        TKAppInfo app = TKAppInfo.createTestApp(gameName, iconPath, gameUrl, apkName, gameId);
                        DownloadNetHint.getInstance(mContext).initDialog(mContext, app);
                    }

                }

            }
            else if(gameVersion==-2){
                if (DownloadNetHint.getInstance(mContext).isWifi(mContext)) {
                    AddNewTask();
                } else {
                    if (!PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(), AppConstant.INSTANCE.getSET_NETWORK_WIFI_KEY(), false)) {
                        AddNewTask();
                    } else {
                        TKAppInfo app = TKAppInfo.createTestApp(gameName, iconPath, gameUrl, apkName, gameId);
                        DownloadNetHint.getInstance(mContext).initDialog(mContext, app);
                    }

                }
            }
            else {
                // Any gameVersion other than a positive value or -2 means no download is needed,
                // so the app is launched by its package name.
                TKPM.TryStartApplication(apkName, mContext);
            }
        } else {
            TKDownloadTaskState state = task.getState();
            // The pause check comes first, so a pausable task is paused whatever its state, and
            // only non-pausable tasks reach the resume, install or open branches.
            if (task.getCanPause())
                TKDownloadManager.Instance().PauseTask(task);
            else if (state == TKDownloadTaskState.Paused || state == TKDownloadTaskState.Failed) {
                if (DownloadNetHint.getInstance(mContext).isWifi(mContext)) {
                    TKDownloadManager.Instance().StartTask(task);
                } else {
                    if (!PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(), AppConstant.INSTANCE.getSET_NETWORK_WIFI_KEY(), false)) {
                        TKDownloadManager.Instance().StartTask(task);
                    } else {
                        TKAppInfo app = TKAppInfo.createTestApp(gameName, iconPath, gameUrl, apkName, gameId);
                        // Resuming a paused or failed task off Wi-Fi uses reInstallDialog, while a
                        // brand-new task uses initDialog.
                        DownloadNetHint.getInstance(mContext).reInstallDialog(mContext, app);
                    }

                }
            } else if (state == TKDownloadTaskState.Complete)
                TKPM.TryInstallApplication(task, mContext);
            else if (state == TKDownloadTaskState.Installed)
                TKPM.TryStartApplication(apkName, mContext);
        }
    }

    /**
     * Builds the save path by plain concatenation; for example, gameName "Chess" and gameId "42"
     * give AppInfoUtils.path followed by "Chess42.apk". The task manager then owns the new task,
     * and its later events drive configWithData.
     */
    private void AddNewTask() {
        TKAppInfo app = TKAppInfo.createTestApp(gameName,iconPath,gameUrl,apkName,gameId);
        String savePath = AppInfoUtils.path + gameName + gameId + ".apk";
        TKDownloadTask newTask = new TKDownloadTask(app.Id, app.ApkUrl, savePath, app, downloadStatisticsState);
        TKDownloadManager.Instance().AddTask(newTask);
    }

    /**
     * Redraws the row for a task from an event. It overwrites gameId with the task's id, so later
     * events and clicks look up that id.
     */
    public void configWithData(TKDownloadTask task) {
        this.gameId = task.Id;

        switch (task.getState()) {
            case Downloading:
                // When the total size is known, the row shows pause and "done / total"; for
                // example, 3 MB done of a listed "10 MB" reads "3.00 MB / 10 MB".
                if (task.getTotalSize() != 0) {
                    downLoadBtn.setText(R.string.pause);
                    appSize.setText(Formatter.formatFileSize(mContext, task.getCompletedSize()) + " / " + itemAppInfo.getFilesize());
                    break;
                }
                // size not known yet: shown as waiting
            case Waiting:
                downLoadBtn.setText(R.string.wait);
                appSize.setText(itemAppInfo.getFilesize());
                break;
            case Paused:
                if (task.getTotalSize() != 0)
                    downLoadBtn.setText(R.string._continue);
                appSize.setText(Formatter.formatFileSize(mContext, task.getCompletedSize()) + " / " + itemAppInfo.getFilesize());
                break;
            case Complete:
                downLoadBtn.setText(R.string.install);
                appSize.setText(itemAppInfo.getFilesize());
                // The install starts from this redraw, so it runs again each time a Complete state
                // reaches this method while the preference is on.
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
     * Fires when the download queue changes for this app, for example when its task leaves the
     * queue. The label is then taken from the installed package's status instead of from a task.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnQueueChangedEvent(final TKDownloadMessageTaskQueueChanged msg) {
        if (TextUtils.equals(msg.Id, gameId)) {
            int status = AppInfoUtils.checkAppStatus(itemAppInfo.getPackageX(), itemAppInfo.getVersionCode());
            if (status == 0) {
                // Resetting gameVersion makes the next click with no task take UpdateStatus's
                // launch branch.
                gameVersion = 0;
                downLoadBtn.setText(R.string.open); //安装检测
            } else {
                // Any nonzero status shows download but leaves gameVersion as it was, so the next
                // click follows the earlier update or download choice.
                downLoadBtn.setText(R.string.download);
            }
            appSize.setText(itemAppInfo.getFilesize());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnStateChangedEvent(final TKDownloadMessageTaskStateChanged msg) {
        if (TextUtils.equals(msg.Id, gameId)) {
            configWithData(msg.task);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnStateChangedEvent(final TKDownloadMessageTaskProgress msg) {
        // A progress message carries a map of tasks keyed by id, and only this row's entry is
        // used.
        if (msg.tasks.containsKey(gameId)) {
            configWithData(msg.tasks.get(gameId));
        }
    }

    @Override
    public void setUpView(TypeVideoBean model, int position, MultiTypeAdapter adapter) {
        itemAppInfo = model.getResultBean();
        String adName = itemAppInfo.getGoodName();
        String pic_downLoadurl = itemAppInfo.getHeadPictureSrc();
        String appName = itemAppInfo.getName();
        String app_size = itemAppInfo.getFilesize();
        String app_down_num = itemAppInfo.getDownloads();
        SetNetIcon.setNetIcon(mContext, pic_downLoadurl, appIcon);
        videoPlayer.setUp(itemAppInfo.getShorttxt(), 0, itemAppInfo.getShorttitle());
        // This is a static field, so every player in the app goes full screen in landscape, not
        // just this row's player.
        JCVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        SetNetIcon.setNetIcon(mContext, itemAppInfo.getConsPictureSrc(), videoPlayer.thumbImageView, R.color.gray);
        videoPlayer.performClick();
        videoName.setText(adName);
        appTile.setText(appName);
        appDownNum.setText(app_down_num);
        appSize.setText(app_size);
        // The click listener was already set in the constructor. The tag stores the adapter
        // position under the button's own id key.
        downLoadBtn.setOnClickListener(this);
        downLoadBtn.setTag(R.id.down_btn,position);
        downLoadBtn.setFocusable(true);
        // The status is stored here and again by InitData, which then picks the label from it.
        gameVersion = AppInfoUtils.checkAppStatus(itemAppInfo.getPackageX(), itemAppInfo.getVersionCode());
        InitData(itemAppInfo.getAppid(), itemAppInfo.getName(), itemAppInfo.getHeadPictureSrc(),
                itemAppInfo.getDownloadUrl(), itemAppInfo.getPackageX(), gameVersion, itemAppInfo.getIs_down());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root_view: {
                Intent mIntent = new Intent();
                mIntent.putExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY(), itemAppInfo.getAppid());
                mIntent.setClass(mContext, DetailActivity.class);
                mContext.startActivity(mIntent);
            }
                break;
            case R.id.down_btn: {
                UpdateStatus();
            }
                break;

        }
    }
}
