/*
 * Binds one category card in a recycled list: a title and up to three app rows (top, middle,
 * bottom), each with an icon, name, download count, size, introduction and one action button.
 * setUpView copies the category's items into per-row fields and asks AppInfoUtils for each app's
 * install status. The InitData methods then pick each button label from that status, or from any
 * task the TKDownloadManager singleton already holds for the row's app id. A button click runs the
 * matching UpdateStatus method, which queues, pauses, resumes, installs or opens the app, and a
 * click elsewhere on a row opens DetailActivity for that app. The three @Subscribe handlers take
 * download messages on the main thread and refresh whichever row's stored app id matches, so those
 * id fields are the state that ties events to rows.
 */
package com.le4.features.app;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every row keeps its own view references and app data in fields with a Top, Middle or Bottom
 * suffix, and the methods for the three rows mirror each other, so a change to one row's behaviour
 * normally has to be made in all three copies.
 */
public class AppViewHolder extends BaseHolder<AppTypeListBean> implements View.OnClickListener {
    /**
     * Taken from the item view and used to format sizes, load icons, start apps and launch the
     * detail screen.
     */
    Context mContext;
    RelativeLayout titleLayout;
    TextView tvTypeName;
    LinearLayout appLayoutTop,appLayoutMiddle,appLayoutBottom;
    RelativeLayout appViewTop;
    ImageView appIconTop;
    TextView appNameTop;
    TextView appDownNumTop;
    TextView appSizeTop;
    AppearanceText appDownloadTop;
    TextView appIntroTop;
    RelativeLayout appViewMiddle;
    ImageView appIconMiddle;
    TextView appNameMiddle;
    TextView appDownNumMiddle;
    TextView appSizeMiddle;
    AppearanceText appDownloadMiddle;
    TextView appIntroMiddle;
    RelativeLayout appViewBottom;
    ImageView appIconBottom;
    TextView appNameBottom;
    TextView appDownNumBottom;
    TextView appSizeBottom;
    AppearanceText appDownloadBottom;
    TextView appIntroBottom;
    /**
     * The app id is the key for every later lookup: the task search in TKDownloadManager, the
     * matching of download events to rows, and the extra sent to the detail screen. It is written
     * in setUpView and again by the configWithData methods.
     */
    String appIdTop, appIdMiddle, appIdBottom;
    String iconUrlTop, iconUrlMiddle, iconUrlBottom;
    String nameTop, nameMiddle, nameBottom;
    String packageNameTop, packageNameMiddle, packageNameBottom;
    String appUrlTop, appUrlMiddle, appUrlBottom;
    String downNumTop, downNumMiddle, downNumBottom;
    String fileSizeTop, fileSizeMiddle, fileSizeBottom;
    String versionCodeTop, versionCodeMiddle, versionCodeBottom;
    /**
     * Install status as returned by AppInfoUtils.checkAppStatus. InitData and UpdateStatus read a
     * positive value as "update", -2 as "download" and any other value as "open". The -2 start
     * value means a row that has not been checked yet behaves as not installed.
     */
    int gameVersionTop = -2, gameVersionMiddle = -2, gameVersionBottom = -2;
    /**
     * Not read in this class. It is passed unchanged into each TKDownloadTask that AddNewTask
     * creates.
     */
    String downloadStatisticsStateTop, downloadStatisticsStateMiddle, downloadStatisticsStateBottom;
    /**
     * Finds all views once per holder and registers this holder as the click listener for each row
     * body and each action button.
     */
    public AppViewHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        titleLayout = (RelativeLayout) itemView.findViewById(R.id.title_view);
        tvTypeName = (TextView) itemView.findViewById(R.id.tv_type_name);
        appLayoutTop = (LinearLayout) itemView.findViewById(R.id.app_item_top);
        appLayoutMiddle = (LinearLayout) itemView.findViewById(R.id.app_item_middle);
        appLayoutBottom = (LinearLayout) itemView.findViewById(R.id.app_item_bottom);
        // The three rows reuse the same child ids (rl_view, imgAppIcon, down_btn and so on), so
        // each lookup is scoped to its own row layout. A lookup on itemView would return the first
        // match, which is the top row's view every time.
        appViewTop = appLayoutTop.findViewById(R.id.rl_view);
        appIconTop = (ImageView) appLayoutTop.findViewById(R.id.imgAppIcon);
        appNameTop = (TextView) appLayoutTop.findViewById(R.id.app_name);
        appDownNumTop = (TextView) appLayoutTop.findViewById(R.id.app_down_num);
        appSizeTop = (TextView) appLayoutTop.findViewById(R.id.app_size);
        appDownloadTop = (AppearanceText) appLayoutTop.findViewById(R.id.down_btn);
        appIntroTop = (TextView) appLayoutTop.findViewById(R.id.app_introduction);
        // Both the row body and its button report to onClick, which tells them apart by view id
        // and then works out the row from the view's parents.
        appViewTop.setOnClickListener(this);
        appDownloadTop.setOnClickListener(this);
        appViewMiddle = appLayoutMiddle.findViewById(R.id.rl_view);
        appIconMiddle = (ImageView) appLayoutMiddle.findViewById(R.id.imgAppIcon);
        appNameMiddle = (TextView) appLayoutMiddle.findViewById(R.id.app_name);
        appDownNumMiddle = (TextView) appLayoutMiddle.findViewById(R.id.app_down_num);
        appSizeMiddle = (TextView) appLayoutMiddle.findViewById(R.id.app_size);
        appDownloadMiddle = (AppearanceText) appLayoutMiddle.findViewById(R.id.down_btn);
        appIntroMiddle = (TextView) appLayoutMiddle.findViewById(R.id.app_introduction);
        appViewMiddle.setOnClickListener(this);
        appDownloadMiddle.setOnClickListener(this);
        appViewBottom = appLayoutBottom.findViewById(R.id.rl_view);
        appIconBottom = (ImageView) appLayoutBottom.findViewById(R.id.imgAppIcon);
        appNameBottom = (TextView) appLayoutBottom.findViewById(R.id.app_name);
        appDownNumBottom = (TextView) appLayoutBottom.findViewById(R.id.app_down_num);
        appSizeBottom = (TextView) appLayoutBottom.findViewById(R.id.app_size);
        appDownloadBottom = (AppearanceText) appLayoutBottom.findViewById(R.id.down_btn);
        appIntroBottom = (TextView) appLayoutBottom.findViewById(R.id.app_introduction);
        appViewBottom.setOnClickListener(this);
        appDownloadBottom.setOnClickListener(this);


    }

    /**
     * Called for each bind of a recycled holder. It sets the title and row visibility from the
     * item count and then fills the visible rows.
     */
    @Override
    public void setUpView(AppTypeListBean model, int position, MultiTypeAdapter adapter) {
        AppRankingDataBean dataBean = model.getAppRankingDataBean();
        tvTypeName.setText(dataBean.getCatename());
        // Visibility is reset on every bind because a recycled holder may have hidden the title
        // for an earlier empty category.
        titleLayout.setVisibility(View.VISIBLE);
        // An empty list hides the whole card, title included. Counts of 1, 2 and 3 show exactly
        // that many rows, starting from the top, and hide the rest.
        if(dataBean.getItems().size() == 0)
        {
            titleLayout.setVisibility(View.GONE);
            appLayoutTop.setVisibility(View.GONE);
            appLayoutMiddle.setVisibility(View.GONE);
            appLayoutBottom.setVisibility(View.GONE);
        }
        else if(dataBean.getItems().size() == 1)
        {
            appLayoutTop.setVisibility(View.VISIBLE);
            appLayoutMiddle.setVisibility(View.GONE);
            appLayoutBottom.setVisibility(View.GONE);
            setOneView(dataBean);
        }
        else if(dataBean.getItems().size() == 2)
        {
            appLayoutTop.setVisibility(View.VISIBLE);
            appLayoutMiddle.setVisibility(View.VISIBLE);
            appLayoutBottom.setVisibility(View.GONE);
            setTwoView(dataBean);
        }
        else if(dataBean.getItems().size() == 3)
        {
            appLayoutTop.setVisibility(View.VISIBLE);
            appLayoutMiddle.setVisibility(View.VISIBLE);
            appLayoutBottom.setVisibility(View.VISIBLE);
            setThreeView(dataBean);
        }
    }

    /**
     * Copies item 0 into the top-row fields, fills its views, computes its install status and then
     * sets the button label.
     */
    private void setOneView(AppRankingDataBean dataBean)
    {
        appIdTop = dataBean.getItems().get(0).getAppid();
        iconUrlTop = dataBean.getItems().get(0).getHeadPictureSrc();
        nameTop = dataBean.getItems().get(0).getName();
        // The introduction is only shown, never read again, so it stays a local instead of a
        // field.
        String introTop = dataBean.getItems().get(0).getDes();
        packageNameTop = dataBean.getItems().get(0).getPackageX();
        appUrlTop = dataBean.getItems().get(0).getDownloadUrl();
        downNumTop = dataBean.getItems().get(0).getDownloads();
        fileSizeTop = dataBean.getItems().get(0).getFilesize();
        versionCodeTop = dataBean.getItems().get(0).getVersionCode();
        downloadStatisticsStateTop = dataBean.getItems().get(0).getIs_down();

        // The icon is fetched by URL through SetNetIcon into the row's ImageView.
        SetNetIcon.setNetIcon(mContext, iconUrlTop, appIconTop);
        appNameTop.setText(nameTop);
        appDownNumTop.setText(downNumTop);
        appIntroTop.setText(introTop);

        // This must run before InitDataTop, because InitDataTop chooses the label from
        // gameVersionTop when no download task exists.
        gameVersionTop = AppInfoUtils.checkAppStatus(dataBean.getItems().get(0).getPackageX(),dataBean.getItems().get(0).getVersionCode());
        InitDataTop();


    }

    /**
     * Same steps as setOneView, with item 0 going to the top row and item 1 to the middle row.
     */
    private void setTwoView(AppRankingDataBean dataBean)
    {
        appIdTop = dataBean.getItems().get(0).getAppid();
        appIdMiddle = dataBean.getItems().get(1).getAppid();
        iconUrlTop = dataBean.getItems().get(0).getHeadPictureSrc();
        iconUrlMiddle = dataBean.getItems().get(1).getHeadPictureSrc();
        nameTop = dataBean.getItems().get(0).getName();
        nameMiddle = dataBean.getItems().get(1).getName();
        String introTop = dataBean.getItems().get(0).getDes();
        String introMiddle = dataBean.getItems().get(1).getDes();
        packageNameTop = dataBean.getItems().get(0).getPackageX();
        packageNameMiddle = dataBean.getItems().get(1).getPackageX();
        appUrlTop = dataBean.getItems().get(0).getDownloadUrl();
        appUrlMiddle = dataBean.getItems().get(1).getDownloadUrl();
        downNumTop = dataBean.getItems().get(0).getDownloads();
        downNumMiddle = dataBean.getItems().get(1).getDownloads();
        fileSizeTop = dataBean.getItems().get(0).getFilesize();
        fileSizeMiddle = dataBean.getItems().get(1).getFilesize();
        versionCodeTop = dataBean.getItems().get(0).getVersionCode();
        versionCodeMiddle = dataBean.getItems().get(1).getVersionCode();
        downloadStatisticsStateTop = dataBean.getItems().get(0).getIs_down();
        downloadStatisticsStateMiddle = dataBean.getItems().get(1).getIs_down();

        SetNetIcon.setNetIcon(mContext, iconUrlTop, appIconTop);
        SetNetIcon.setNetIcon(mContext, iconUrlMiddle, appIconMiddle);
        appNameTop.setText(nameTop);
        appNameMiddle.setText(nameMiddle);
        appDownNumTop.setText(downNumTop);
        appDownNumMiddle.setText(downNumMiddle);
        appIntroTop.setText(introTop);
        appIntroMiddle.setText(introMiddle);

        gameVersionTop = AppInfoUtils.checkAppStatus(dataBean.getItems().get(0).getPackageX(),dataBean.getItems().get(0).getVersionCode());
        gameVersionMiddle = AppInfoUtils.checkAppStatus(dataBean.getItems().get(1).getPackageX(),dataBean.getItems().get(1).getVersionCode());

        InitDataTop();
        InitDataMiddle();

    }

    /**
     * Same steps as setOneView, applied to items 0, 1 and 2 for the top, middle and bottom rows.
     */
    private void setThreeView(AppRankingDataBean dataBean)
    {
        appIdTop = dataBean.getItems().get(0).getAppid();
        appIdMiddle = dataBean.getItems().get(1).getAppid();
        appIdBottom = dataBean.getItems().get(2).getAppid();
        iconUrlTop = dataBean.getItems().get(0).getHeadPictureSrc();
        iconUrlMiddle = dataBean.getItems().get(1).getHeadPictureSrc();
        iconUrlBottom = dataBean.getItems().get(2).getHeadPictureSrc();
        nameTop = dataBean.getItems().get(0).getName();
        nameMiddle = dataBean.getItems().get(1).getName();
        nameBottom = dataBean.getItems().get(2).getName();
        String introTop = dataBean.getItems().get(0).getDes();
        String introMiddle = dataBean.getItems().get(1).getDes();
        String introBottom = dataBean.getItems().get(2).getDes();
        packageNameTop = dataBean.getItems().get(0).getPackageX();
        packageNameMiddle = dataBean.getItems().get(1).getPackageX();
        packageNameBottom = dataBean.getItems().get(2).getPackageX();
        appUrlTop = dataBean.getItems().get(0).getDownloadUrl();
        appUrlMiddle = dataBean.getItems().get(1).getDownloadUrl();
        appUrlBottom = dataBean.getItems().get(2).getDownloadUrl();
        downNumTop = dataBean.getItems().get(0).getDownloads();
        downNumMiddle = dataBean.getItems().get(1).getDownloads();
        downNumBottom = dataBean.getItems().get(2).getDownloads();
        fileSizeTop = dataBean.getItems().get(0).getFilesize();
        fileSizeMiddle = dataBean.getItems().get(1).getFilesize();
        fileSizeBottom = dataBean.getItems().get(2).getFilesize();
        versionCodeTop = dataBean.getItems().get(0).getVersionCode();
        versionCodeMiddle = dataBean.getItems().get(1).getVersionCode();
        versionCodeBottom = dataBean.getItems().get(2).getVersionCode();
        downloadStatisticsStateTop = dataBean.getItems().get(0).getIs_down();
        downloadStatisticsStateMiddle = dataBean.getItems().get(1).getIs_down();
        downloadStatisticsStateBottom = dataBean.getItems().get(2).getIs_down();


        SetNetIcon.setNetIcon(mContext, iconUrlTop, appIconTop);
        SetNetIcon.setNetIcon(mContext, iconUrlMiddle, appIconMiddle);
        SetNetIcon.setNetIcon(mContext, iconUrlBottom, appIconBottom);
        appNameTop.setText(nameTop);
        appNameMiddle.setText(nameMiddle);
        appNameBottom.setText(nameBottom);
        appDownNumTop.setText(downNumTop);
        appDownNumMiddle.setText(downNumMiddle);
        appDownNumBottom.setText(downNumBottom);
        appIntroTop.setText(introTop);
        appIntroMiddle.setText(introMiddle);
        appIntroBottom.setText(introBottom);
        //判断游戏状态是未安装还是需要更新，打开，还是下载
        gameVersionTop = AppInfoUtils.checkAppStatus(dataBean.getItems().get(0).getPackageX(),dataBean.getItems().get(0).getVersionCode());
        gameVersionMiddle = AppInfoUtils.checkAppStatus(dataBean.getItems().get(1).getPackageX(),dataBean.getItems().get(1).getVersionCode());
        gameVersionBottom = AppInfoUtils.checkAppStatus(dataBean.getItems().get(2).getPackageX(),dataBean.getItems().get(2).getVersionCode());

        // Each row's status field is set above before its InitData call, which reads it.
        InitDataTop();
        InitDataMiddle();
        InitDataBottom();
    }

    /**
     * Sets the top button label and size text. When the manager holds a task for appIdTop, the
     * label comes from the task state; otherwise it comes from gameVersionTop. Example: no task
     * and gameVersionTop = -2 gives "download" and the plain file size.
     */
    public void InitDataTop(){
        TKDownloadTask task = TKDownloadManager.Instance().getTaskById(appIdTop);
        // With no task, the label depends only on install status: positive gives update, -2 gives
        // download, and anything else (for example 0) gives open.
        if (task == null) {

            if (gameVersionTop > 0) {
                appDownloadTop.setText(R.string.update);
            } else if (gameVersionTop == -2) {
                appDownloadTop.setText(R.string.download);
            } else {
                appDownloadTop.setText(R.string.open);
            }
            appSizeTop.setText(fileSizeTop);

        } else {
            // The plain size is written first, so states that do not show progress still show the
            // file size.
            final TKDownloadTaskState state = task.getState();
            appSizeTop.setText(fileSizeTop);
            if (state == TKDownloadTaskState.Waiting) {
                appDownloadTop.setText(R.string.wait);
            } else if (state == TKDownloadTaskState.Downloading) {
                appDownloadTop.setText(R.string.pause);
                // Progress is shown only once the task knows its total size. With a total of 0,
                // the label changes but the plain size stays.
                if(task.getTotalSize() != 0)
                {
                    // Completed bytes are formatted by Android's Formatter and put before the
                    // listed size. If 12 MB are done and fileSizeTop is "30 MB", the text reads
                    // roughly "12 MB / 30 MB".
                    appSizeTop.setText(Formatter.formatFileSize(mContext,task.getCompletedSize()) + " / " + fileSizeTop);
                }
            } else if (state == TKDownloadTaskState.Paused) {
                appDownloadTop.setText(R.string._continue);
                if(task.getTotalSize() != 0)
                {
                    appDownloadTop.setText(R.string._continue);

                    appSizeTop.setText(Formatter.formatFileSize(mContext,task.getCompletedSize()) + " / " + fileSizeTop);
                }
            } else if (state == TKDownloadTaskState.Complete) {
                appDownloadTop.setText(R.string.install);
                appSizeTop.setText(fileSizeTop);
            }
            else if (state == TKDownloadTaskState.Installed) {
                appDownloadTop.setText(R.string.open);
                appSizeTop.setText(fileSizeTop);
            }
            else
            {
                // Only Failed is handled here. Any other state keeps the label the view already
                // had.
                if (task.getState() == TKDownloadTaskState.Failed) {
                    appDownloadTop.setText(R.string.retry);
                    appSizeTop.setText(fileSizeTop);
                }
            }

        }
    }
    /**
     * Middle-row version of InitDataTop, reading the middle fields. It is called only from
     * setTwoView and setThreeView, after appIdMiddle and gameVersionMiddle have been set.
     */
    public void InitDataMiddle(){
        TKDownloadTask task = TKDownloadManager.Instance().getTaskById(appIdMiddle);
        if (task == null) {

            if (gameVersionMiddle > 0) {
                appDownloadMiddle.setText(R.string.update);
            } else if (gameVersionMiddle == -2) {
                appDownloadMiddle.setText(R.string.download);
            } else {
                appDownloadMiddle.setText(R.string.open);
            }
            appSizeMiddle.setText(fileSizeMiddle);

        }
        else {
            final TKDownloadTaskState state = task.getState();
            appSizeMiddle.setText(fileSizeMiddle);
            if (state == TKDownloadTaskState.Waiting) {
                appDownloadMiddle.setText(R.string.wait);
            } else if (state == TKDownloadTaskState.Downloading) {
                appDownloadMiddle.setText(R.string.pause);
                if(task.getTotalSize() != 0)
                {
                    appSizeMiddle.setText(Formatter.formatFileSize(mContext,task.getCompletedSize()) + " / " + fileSizeMiddle);
                }
            } else if (state == TKDownloadTaskState.Paused) {
                appDownloadMiddle.setText(R.string._continue);
                if(task.getTotalSize() != 0)
                {
                    appDownloadMiddle.setText(R.string._continue);
                    appSizeMiddle.setText(Formatter.formatFileSize(mContext,task.getCompletedSize()) + " / " + fileSizeMiddle);
                }
            } else if (state == TKDownloadTaskState.Complete) {
                appDownloadMiddle.setText(R.string.install);
                appSizeMiddle.setText(fileSizeMiddle);
            }
            else if (state == TKDownloadTaskState.Installed) {
                appDownloadMiddle.setText(R.string.open);
                appSizeMiddle.setText(fileSizeMiddle);
            }
            else
            {
                if (task.getState() == TKDownloadTaskState.Failed) {
                    appDownloadMiddle.setText(R.string.retry);
                    appSizeMiddle.setText(fileSizeMiddle);
                }
            }

        }
    }
    /**
     * Bottom-row version of InitDataTop. It is called only from setThreeView, so the bottom fields
     * come from item 2.
     */
    public void InitDataBottom(){
        TKDownloadTask task = TKDownloadManager.Instance().getTaskById(appIdBottom);
        if (task == null) {

            if (gameVersionBottom > 0) {
                appDownloadBottom.setText(R.string.update);
            } else if (gameVersionBottom == -2) {
                appDownloadBottom.setText(R.string.download);
            } else {
                appDownloadBottom.setText(R.string.open);
            }
            appSizeBottom.setText(fileSizeBottom);
        }
        else {
            final TKDownloadTaskState state = task.getState();
            appSizeBottom.setText(fileSizeBottom);
            if (state == TKDownloadTaskState.Waiting) {
                appDownloadBottom.setText(R.string.wait);
            } else if (state == TKDownloadTaskState.Downloading) {
                appDownloadBottom.setText(R.string.pause);
                if(task.getTotalSize() != 0)
                {
                    appSizeBottom.setText(Formatter.formatFileSize(mContext,task.getCompletedSize()) + " / " + fileSizeBottom);
                }
            } else if (state == TKDownloadTaskState.Paused) {
                appDownloadBottom.setText(R.string._continue);
                if(task.getTotalSize() != 0)
                {
                    appDownloadBottom.setText(R.string._continue);
                    appSizeBottom.setText(Formatter.formatFileSize(mContext,task.getCompletedSize()) + " / " + fileSizeBottom);
                }
            } else if (state == TKDownloadTaskState.Complete) {
                appDownloadBottom.setText(R.string.install);
                appSizeBottom.setText(fileSizeBottom);
            }
            else if (state == TKDownloadTaskState.Installed) {
                appDownloadBottom.setText(R.string.open);
                appSizeBottom.setText(fileSizeBottom);
            }
            else
            {
                if (task.getState() == TKDownloadTaskState.Failed) {
                    appDownloadBottom.setText(R.string.retry);
                    appSizeBottom.setText(fileSizeBottom);
                }
            }

        }
    }

    /**
     * Handles a tap on the top button. It acts on the download task or on the installed app, and
     * leaves label changes to the download events and to InitData.
     */
    public void UpdateStatusTop() {
        TKDownloadTask task = TKDownloadManager.Instance().getTaskById(appIdTop);
        // Without a task, both update (positive) and download (-2) queue a fresh download, built
        // from the row's stored fields.
        if (task == null) {
            if (gameVersionTop > 0) {
                AddNewTask(nameTop, iconUrlTop, appUrlTop, packageNameTop, appIdTop, downloadStatisticsStateTop);
            } else if (gameVersionTop == -2) {
                AddNewTask(nameTop, iconUrlTop, appUrlTop, packageNameTop, appIdTop, downloadStatisticsStateTop);

            } else {
                // Any other status counts as installed and current, so the app is launched through
                // TKPM.
                TKPM.TryStartApplication(packageNameTop, mContext);
            }
        } else {
            final TKDownloadTaskState state = task.getState();
            // getCanPause is checked before the state, so any task that reports it can pause is
            // paused, whatever its state.
            if (task.getCanPause()) {
                TKDownloadManager.Instance().PauseTask(task);
            } else if (state == TKDownloadTaskState.Paused || state == TKDownloadTaskState.Failed) {
                // A paused or failed task is restarted as the same task object, not replaced with
                // a new one.
                TKDownloadManager.Instance().StartTask(task);
            } else if (state == TKDownloadTaskState.Complete) {
                // A finished download is handed to TKPM to install from the task.
                TKPM.TryInstallApplication(task, mContext);
            } else if (state == TKDownloadTaskState.Installed) {
                TKPM.TryStartApplication(packageNameTop, mContext);
            } else {
                if (task.getState() == TKDownloadTaskState.Failed) {
                    appDownloadTop.setText(R.string.retry);
                    appSizeTop.setText(fileSizeTop);
                }
            }
        }

    }

    /**
     * Middle-row version of UpdateStatusTop, reached from onClick when the button's row is
     * app_item_middle.
     */
    public void UpdateStatusMiddle() {
        TKDownloadTask task = TKDownloadManager.Instance().getTaskById(appIdMiddle);
        if (task == null) {
            if (gameVersionMiddle > 0) {
                AddNewTask(nameMiddle, iconUrlMiddle, appUrlMiddle, packageNameMiddle, appIdMiddle, downloadStatisticsStateMiddle);
            } else if (gameVersionMiddle == -2) {

                AddNewTask(nameMiddle, iconUrlMiddle, appUrlMiddle, packageNameMiddle, appIdMiddle, downloadStatisticsStateMiddle);
            } else {
                TKPM.TryStartApplication(packageNameMiddle, mContext);
            }
        } else {
            final TKDownloadTaskState state = task.getState();
            if (task.getCanPause()) {
                TKDownloadManager.Instance().PauseTask(task);
            } else if (state == TKDownloadTaskState.Paused || state == TKDownloadTaskState.Failed) {
                TKDownloadManager.Instance().StartTask(task);
            } else if (state == TKDownloadTaskState.Complete) {
                TKPM.TryInstallApplication(task, mContext);
            } else if (state == TKDownloadTaskState.Installed) {
                TKPM.TryStartApplication(packageNameMiddle, mContext);
            } else {
                if (task.getState() == TKDownloadTaskState.Failed) {
                    appDownloadMiddle.setText(R.string.retry);
                    appSizeMiddle.setText(fileSizeMiddle);
                }
            }
        }

    }

    /**
     * Bottom-row version of UpdateStatusTop, reached from onClick when the button's row is
     * app_item_bottom.
     */
    public void UpdateStatusBottom() {
        TKDownloadTask task = TKDownloadManager.Instance().getTaskById(appIdBottom);
        if (task == null) {
            if (gameVersionBottom > 0) {
                AddNewTask(nameBottom, iconUrlBottom, appUrlBottom, packageNameBottom, appIdBottom,downloadStatisticsStateBottom);
            } else if (gameVersionBottom == -2) {
                AddNewTask(nameBottom, iconUrlBottom, appUrlBottom, packageNameBottom, appIdBottom,downloadStatisticsStateBottom);
            } else {
                TKPM.TryStartApplication(packageNameBottom, mContext);
            }
        } else {
            final TKDownloadTaskState state = task.getState();
            if (task.getCanPause()) {
                TKDownloadManager.Instance().PauseTask(task);
            } else if (state == TKDownloadTaskState.Paused || state == TKDownloadTaskState.Failed) {
                TKDownloadManager.Instance().StartTask(task);
            } else if (state == TKDownloadTaskState.Complete) {
                TKPM.TryInstallApplication(task, mContext);
            } else if (state == TKDownloadTaskState.Installed) {
                TKPM.TryStartApplication(packageNameBottom, mContext);
            } else {
                if (task.getState() == TKDownloadTaskState.Failed) {
                    appDownloadBottom.setText(R.string.retry);
                    appSizeBottom.setText(fileSizeBottom);
                }
            }
        }

    }
    private void AddNewTask(String appName,String iconUrl,String appUrl,String packageName,String appId,String downloadStatisticsState) {
        TKAppInfo app = TKAppInfo.createTestApp(appName,iconUrl, appUrl, packageName,appId);
        // The file name is the cleaned app name followed directly by the cleaned id. Example: name
        // "a/b" and id "42" give AppInfoUtils.path + "a_b42.apk". A null part becomes the text
        // "null" through string concatenation.
        final String savePath = AppInfoUtils.path + toFileNamePart(appName) + toFileNamePart(appId) + ".apk";
        TKDownloadTask newTask = new TKDownloadTask(app.Id, app.ApkUrl, savePath, app,downloadStatisticsState);
        // The task is keyed by app.Id, and later lookups and event matching search by that key.
        TKDownloadManager.Instance().AddTask(newTask);
    }

    /**
     * Replaces forward and back slashes with underscores so a name cannot add directory levels to
     * the save path. Null is returned as null.
     */
    private static String toFileNamePart(String value) {
        return value == null ? null : value.replace('/', '_').replace('\\', '_');
    }

    /**
     * Redraws the top row from a task pushed by a download event and rebinds appIdTop to the
     * task's id. Unlike InitDataTop, it does not consult the install status.
     */
    public void configWithDataTop(TKDownloadTask task) {
        appIdTop = task.Id;
        switch (task.getState()) {
            case Waiting:
                appDownloadTop.setText(R.string.wait);
                appSizeTop.setText(fileSizeTop);
                break;
            case Downloading:
                // When the total size is still 0, neither the label nor the size text changes, so
                // the row keeps its previous text.
                if(task.getTotalSize() != 0)
                {
                    appDownloadTop.setText(R.string.pause);
                    appSizeTop.setText(Formatter.formatFileSize(mContext,task.getCompletedSize()) + " / " + fileSizeTop);
                }
                break;
            case Paused:
                if(task.getTotalSize() != 0)
                {
                    appDownloadTop.setText(R.string._continue);
                    appSizeTop.setText(Formatter.formatFileSize(mContext,task.getCompletedSize()) + " / " + fileSizeTop);
                }
                break;
            case Complete:
                appDownloadTop.setText(R.string.install);
                appSizeTop.setText(fileSizeTop);

                // Auto-install runs only when the stored preference is true; it defaults to false
                // when unset. It runs each time a Complete task reaches this method.
                if (PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(), AppConstant.INSTANCE.getSET_NOTIFICATION_INSTALL(), false)) {
                    AppInfoUtils.installApp(mContext, task.GetLocalApkFilePath());
                }
                break;
            case Installed:
                appDownloadTop.setText(R.string.open);
                appSizeTop.setText(fileSizeTop);
                break;
            case Failed:
                appDownloadTop.setText(R.string.retry);
                appSizeTop.setText(fileSizeTop);
                break;
        }
    }
    /**
     * Middle-row version of configWithDataTop. It rebinds appIdMiddle and can auto-install when a
     * middle task completes.
     */
    public void configWithDataMiddle(TKDownloadTask task) {
        appIdMiddle = task.Id;
        switch (task.getState()) {
            case Waiting:
                appDownloadMiddle.setText(R.string.wait);
                appSizeMiddle.setText(fileSizeMiddle);
                break;
            case Downloading:
                if(task.getTotalSize() != 0)
                {
                    appDownloadMiddle.setText(R.string.pause);
                    appSizeMiddle.setText(Formatter.formatFileSize(mContext,task.getCompletedSize()) + " / " + fileSizeMiddle);
                }

                break;
            case Paused:
                if(task.getTotalSize() != 0)
                {
                    appDownloadMiddle.setText(R.string._continue);
                    appSizeMiddle.setText(Formatter.formatFileSize(mContext,task.getCompletedSize()) + " / " + fileSizeMiddle);
                }
                break;
            case Complete:
                appDownloadMiddle.setText(R.string.install);
                appSizeMiddle.setText(fileSizeMiddle);

                if (PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(), AppConstant.INSTANCE.getSET_NOTIFICATION_INSTALL(), false)) {
                    AppInfoUtils.installApp(mContext, task.GetLocalApkFilePath());
                }
                break;
            case Installed:
                appDownloadMiddle.setText(R.string.open);
                appSizeMiddle.setText(fileSizeMiddle);
                break;
            case Failed:
                appDownloadMiddle.setText(R.string.retry);
                appSizeMiddle.setText(fileSizeMiddle);
                break;
        }
    }
    /**
     * Bottom-row version of configWithDataTop, with the same label, size and auto-install rules
     * for the bottom fields.
     */
    public void configWithDataBottom(TKDownloadTask task) {
        appIdBottom = task.Id;
        switch (task.getState()) {
            case Waiting:
                appDownloadBottom.setText(R.string.wait);
                appSizeBottom.setText(fileSizeBottom);
                break;
            case Downloading:
                if(task.getTotalSize() != 0)
                {
                    appDownloadBottom.setText(R.string.pause);
                    appSizeBottom.setText(Formatter.formatFileSize(mContext,task.getCompletedSize()) + " / " + fileSizeBottom);
                }
                break;
            case Paused:
                if(task.getTotalSize() != 0)
                {
                    appDownloadBottom.setText(R.string._continue);
                    appSizeBottom.setText(Formatter.formatFileSize(mContext,task.getCompletedSize()) + " / " + fileSizeBottom);
                }
                break;
            case Complete:
                appDownloadBottom.setText(R.string.install);
                appSizeBottom.setText(fileSizeBottom);

                if (PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(), AppConstant.INSTANCE.getSET_NOTIFICATION_INSTALL(), false)) {
                    AppInfoUtils.installApp(mContext, task.GetLocalApkFilePath());
                }
                break;
            case Installed:
                appDownloadBottom.setText(R.string.open);
                appSizeBottom.setText(fileSizeBottom);
                break;
            case Failed:
                appDownloadBottom.setText(R.string.retry);
                appSizeBottom.setText(fileSizeBottom);
                break;
        }
    }

    /**
     * Runs on the main thread through EventBus when the download queue changes for some id. For
     * the first row whose id matches, it checks the install status again and resets the label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnQueueChangedEvent(TKDownloadMessageTaskQueueChanged msg) {
        if (TextUtils.equals(msg.Id, appIdTop)) {
            int getState = AppInfoUtils.checkAppStatus(packageNameTop, versionCodeTop);
            // A status of 0 means installed, so the row shows open and remembers 0 in
            // gameVersionTop for later taps.
            if(getState == 0) {

                gameVersionTop = 0;
                appDownloadTop.setText(R.string.open);
            }
            else {
                // Any non-zero status shows download here, and gameVersionTop keeps its earlier
                // value.
                appDownloadTop.setText(R.string.download);
            }
            appSizeTop.setText(fileSizeTop);
        } else if (TextUtils.equals(msg.Id, appIdMiddle)) {
            int getState = AppInfoUtils.checkAppStatus(packageNameMiddle, versionCodeMiddle);
            if(getState == 0) {
               gameVersionMiddle = 0;
                appDownloadMiddle.setText(R.string.open);
            }
            else {
                appDownloadMiddle.setText(R.string.download);
            }
            appSizeMiddle.setText(fileSizeMiddle);
        } else if (TextUtils.equals(msg.Id, appIdBottom)) {
            int getState = AppInfoUtils.checkAppStatus(packageNameBottom, versionCodeBottom);
            if(getState == 0) {
                gameVersionBottom = 0;
                appDownloadBottom.setText(R.string.open);
            }
            else {
                appDownloadBottom.setText(R.string.download);
            }
            appSizeBottom.setText(fileSizeBottom);
        }
    }

    /**
     * Runs on the main thread for state changes. The else-if chain updates only the first row
     * whose id matches the message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnStateChangedEvent(TKDownloadMessageTaskStateChanged msg) {
        if (TextUtils.equals(msg.Id, appIdTop)) {
            configWithDataTop(msg.task);
        } else if (TextUtils.equals(msg.Id, appIdMiddle)) {
            configWithDataMiddle(msg.task);
        } else if (TextUtils.equals(msg.Id, appIdBottom)) {
            configWithDataBottom(msg.task);
        }

    }

    /**
     * Shares its name with the state-change handler. EventBus picks a handler by its parameter
     * type, so this overload receives only progress messages.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnStateChangedEvent(TKDownloadMessageTaskProgress msg) {
        // The progress message carries a map of tasks keyed by id. Every row found in it is
        // refreshed per message.
        if (msg.tasks.containsKey(appIdTop)) {
            configWithDataTop(msg.tasks.get(appIdTop));
        }
        if (msg.tasks.containsKey(appIdMiddle)) {
            configWithDataMiddle(msg.tasks.get(appIdMiddle));
        }
        if (msg.tasks.containsKey(appIdBottom)) {
            configWithDataBottom(msg.tasks.get(appIdBottom));
        }
    }


    /**
     * Routes a click to the row it came from, either through the action button or through the row
     * body.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.down_btn:

                // The button sits three levels below its row layout, so this depends on the row's
                // layout nesting; adding or removing a wrapper level means changing the parent
                // count.
                ViewGroup vViewGroup = (ViewGroup) v.getParent().getParent().getParent();
                if(vViewGroup.getId() == R.id.app_item_top)
                    UpdateStatusTop();
                else if(vViewGroup.getId() == R.id.app_item_middle)
                    UpdateStatusMiddle();
                else if(vViewGroup.getId() == R.id.app_item_bottom)
                    UpdateStatusBottom();
                break;
            case R.id.rl_view:
                // If the parent matches no row id, the intent starts DetailActivity without the
                // app id extra.
                Intent mIntent = new Intent();
                // The row body's direct parent is the row layout, so one parent step is enough
                // here.
                ViewGroup viewGroup = (ViewGroup)v.getParent();
                if(viewGroup.getId() == R.id.app_item_top)
                {
                    mIntent.putExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY(), appIdTop);
                }
                else if(viewGroup.getId() == R.id.app_item_middle)
                {
                    mIntent.putExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY(), appIdMiddle);
                }
                else if(viewGroup.getId() == R.id.app_item_bottom)
                {
                    mIntent.putExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY(), appIdBottom);
                }

                mIntent.setClass(mContext, DetailActivity.class);
                mContext.startActivity(mIntent);

                break;

        }
    }
}
