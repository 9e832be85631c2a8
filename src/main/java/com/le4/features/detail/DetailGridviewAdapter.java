/*
 * Fills a three-cell grid of recommended apps on the detail screen. Each cell is a self-built
 * LinearLayout showing an icon, name, size and a download button. getView reuses the cell stored
 * in the view's tag and calls setData, which fills the texts and then lets InitData pick the
 * button label from the download manager's task for that app id or, when there is no task, from
 * the installed-version check. Clicks go to UpdateStatus, which adds, pauses, resumes, installs or
 * opens depending on that same task state. While a cell is visible and attached it is subscribed
 * on EventBus, and events for its gameId redraw it on the main thread.
 */
package com.le4.features.detail;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.le4.application.LeMarketApplication;
import com.le4.constant.AppConstant;
import com.le4.download.newdownload.TKAppInfo;
import com.le4.download.newdownload.TKDownloadManager;
import com.le4.download.newdownload.TKDownloadMessages.TKDownloadMessageTaskProgress;
import com.le4.download.newdownload.TKDownloadMessages.TKDownloadMessageTaskQueueChanged;
import com.le4.download.newdownload.TKDownloadMessages.TKDownloadMessageTaskStateChanged;
import com.le4.download.newdownload.TKDownloadTask;
import com.le4.download.newdownload.TKDownloadTaskState;
import com.le4.features.find.FineAppListBean;
import com.le4.market.R;
import com.le4.net.SetNetIcon;
import com.le4.util.AppInfoUtils;
import com.le4.util.DownloadNetHint;
import com.le4.util.PreferencesUtils;
import com.le4.util.TKPM;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DetailGridviewAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Indexed directly by position in getItem, getView and setData, so it must hold at least as
     * many entries as getCount reports.
     */
    private List<FineAppListBean.DataBean.ResultBean> gridviewList;


    public DetailGridviewAdapter(List<FineAppListBean.DataBean.ResultBean> data, Context context) {
        this.gridviewList = data;
        this.mContext = context;
    }


    @Override
    public int getCount() {
        // Fixed at three cells whatever the list size, so a list shorter than three makes getView
        // throw IndexOutOfBoundsException.
        return 3;
    }

    @Override
    public Object getItem(int i) {
        return gridviewList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }




    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {

        HolderView holderView = null;
        if (convertView == null) {
            // The cell is its own view and its own holder, so convertView and the tag it carries
            // are the same object.
            holderView = new HolderView(viewGroup.getContext());
            convertView = holderView;
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        FineAppListBean.DataBean.ResultBean itemBean = gridviewList.get(i);

        holderView.setData(itemBean,i);

        return convertView;
    }

    public class HolderView extends LinearLayout {
        //应用图标
        ImageView imgAppIcon;
        //标题文字
        TextView txtAppName;
        //内容文字
        TextView txtAppSize;
        //下载按钮
        TextView btnDownLoad;
        public String gameId;  // 下载Id
        public String gameName;
        public String iconPath;
        public String gameUrl;
        public String apkName;
        public int gameVersion;
        boolean isRegister;
        public String downloadStatisticsState;
        private FineAppListBean.DataBean.ResultBean mItemInfo;

        public HolderView(Context context) {
            super(context);
            initView();
        }

        //关键  在这里对 EventBus进行注册  和下载广播进行绑定
        @Override
        protected void onWindowVisibilityChanged(int visibility) {
            super.onWindowVisibilityChanged(visibility);
            // Registers only once per visible, attached period; isRegister stops a second register
            // call when visibility is reported VISIBLE again.
            if (visibility == View.VISIBLE && getParent() != null && !isRegister) {
                EventBus.getDefault().register(this);
                isRegister = true;
            } else if (visibility != View.VISIBLE || getParent() == null) {
                EventBus.getDefault().unregister(this);
                isRegister = false;
            }
        }

        private void initView() {

            // inflate attaches the layout to this view, so the findViewById calls below search
            // inside this cell.
            inflate(getContext(), R.layout.appdetail_recommend_gridview, this);
            imgAppIcon = (ImageView) findViewById(R.id.appdetail_recommend_appicon);
            txtAppName = (TextView) findViewById(R.id.appdetail_recommend_appname);
            txtAppSize = (TextView) findViewById(R.id.appdetail_recommend_appsize);
            btnDownLoad = (TextView) findViewById(R.id.down_btn);

        }

        /***********
         * 将条目数据绑定到视图上
         ***********/
        public void setData( final FineAppListBean.DataBean.ResultBean itemBean, final int position) {
            // Kept per cell for the size text set later in InitData and the event handlers.
            mItemInfo = itemBean;
            final FineAppListBean.DataBean.ResultBean item = gridviewList.get(position);
            SetNetIcon.setNetIcon(mContext, item.getHeadPictureSrc(), imgAppIcon);
            txtAppName.setText(item.getName());
            txtAppSize.setText(item.getFilesize());
            btnDownLoad.setOnClickListener((OnClickListener) mContext);
            btnDownLoad.setTag(R.id.down_btn, position);
            btnDownLoad.setFocusable(true);
            //设置相应的下载按钮状态和初始化数据————————————————————————————————————
            gameVersion = AppInfoUtils.checkAppStatus(itemBean.getPackageX(), itemBean.getVersionCode());
            this.InitData(itemBean.getAppid(), itemBean.getName(),
                    itemBean.getHeadPictureSrc(), itemBean.getDownloadUrl(),
                    itemBean.getPackageX(), gameVersion, itemBean.getIs_down());

            // 下载
            btnDownLoad.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpdateStatus();
                }
            });
        }

        /**
         * 绑定数据  可在其他需要该游戏数据的地方调用该方法
         *
         * @param gameid
         * @param gamename
         * @param iconpath
         * @param gameurl
         * @param gameversion 版本
         */
        public void InitData(String gameid, String gamename, String iconpath, String gameurl, String apkname, int gameversion, String downloadStatisticsState) {
            gameId = gameid;
            gameName = gamename;
            iconPath = iconpath;
            gameUrl = gameurl;
            gameVersion = gameversion;
            apkName = apkname;
            this.downloadStatisticsState = downloadStatisticsState;

            // A null task means the app has no entry in the download manager, so the label comes
            // from the installed-version result.
            TKDownloadTask task = TKDownloadManager.Instance().getTaskById(gameid);

            if (task == null) {  // 下载任务为空
                if (gameversion > 0) {
                    btnDownLoad.setText(R.string.update);
                } else if (gameversion == -2) {
                    btnDownLoad.setText(R.string.download);
                } else {
                    btnDownLoad.setText(R.string.open);
                }
                txtAppSize.setText(mItemInfo.getFilesize());
            } else {
                // A Downloading task matches none of these branches and keeps the current label
                // until a progress or state event runs configWithData.
                if (task.getState() == TKDownloadTaskState.Paused) {
                    // With a total size of zero the label is left unchanged, but the size line is
                    // still rewritten.
                    if (task.getTotalSize() != 0)
                        btnDownLoad.setText(R.string._continue);
                    // Shows the formatted completed bytes, then " / " and the bean's size string,
                    // so 1048576 bytes done gives something like "1.00 MB / " followed by that
                    // size string.
                    txtAppSize.setText(Formatter.formatFileSize(mContext, task.getCompletedSize()) + " / " + mItemInfo.getFilesize());
                } else if (task.getState() == TKDownloadTaskState.Complete) {
                    btnDownLoad.setText(R.string.install);
                    txtAppSize.setText(mItemInfo.getFilesize());
                } else if (task.getState() == TKDownloadTaskState.Installed) {
                    btnDownLoad.setText(R.string.open);
                    txtAppSize.setText(mItemInfo.getFilesize());
                } else if (task.getState() == TKDownloadTaskState.Waiting) {
                    btnDownLoad.setText(R.string.wait);
                    txtAppSize.setText(mItemInfo.getFilesize());
                } else if (task.getState() == TKDownloadTaskState.Failed) {
                    btnDownLoad.setText(R.string.retry);
                    txtAppSize.setText(mItemInfo.getFilesize());
                }
            }
        }

        //更新下载按钮状态——————————————————————————————————————————————————————————————
        public void UpdateStatus() {

            TKDownloadTask task = TKDownloadManager.Instance().getTaskById(gameId);
            // With no task, both the update case and the -2 case go through the same Wi-Fi gate
            // before a new task is queued.
            if (task == null) {
                if (gameVersion > 0) {
                    if (DownloadNetHint.getInstance(mContext).isWifi(mContext)) {
                        AddNewTask();
                    } else {
                        // Off Wi-Fi, the stored Wi-Fi preference decides between showing the
                        // DownloadNetHint dialog with the app info and starting the download at
                        // once.
                        boolean wifiState = PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(), AppConstant.INSTANCE.getSET_NETWORK_WIFI_KEY(), false);
                        if (wifiState) {
                            final TKAppInfo app = TKAppInfo.createTestApp(gameName, iconPath, gameUrl, apkName, gameId);
                            DownloadNetHint.getInstance(mContext).initDialog(mContext, app);
                        } else {

                            AddNewTask();
                        }
                    }
                } else if (gameVersion == -2) {
                    if (DownloadNetHint.getInstance(mContext).isWifi(mContext)) {
                        AddNewTask();
                    } else {
                        boolean wifiState = PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(), AppConstant.INSTANCE.getSET_NETWORK_WIFI_KEY(), false);
                        if (wifiState) {
                            final TKAppInfo app = TKAppInfo.createTestApp(gameName, iconPath, gameUrl, apkName, gameId);
                            DownloadNetHint.getInstance(mContext).initDialog(mContext, app);
                        } else {

                            AddNewTask();
                        }
                    }
                } else {
                    // Any other gameVersion is treated as already installed and current, so the
                    // click opens the app by its package name.
                    TKPM.TryStartApplication(apkName, this.getContext());
                }
            } else {
                TKDownloadTaskState state = task.getState();
                // A task that can be paused is paused whatever its state, so a second tap on a
                // running download pauses it.
                if (task.getCanPause()) //如果任务可以被暂停
                {
                    TKDownloadManager.Instance().PauseTask(task);
                } else {
                    // Paused and Failed tasks restart on Wi-Fi. Off Wi-Fi, the same preference
                    // check shows reInstallDialog instead of the first-download dialog.
                    if (state == TKDownloadTaskState.Paused || state == TKDownloadTaskState.Failed) {
                        if (DownloadNetHint.getInstance(mContext).isWifi(mContext)) {
                            TKDownloadManager.Instance().StartTask(task);
                        } else {
                            boolean wifiState = PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(), AppConstant.INSTANCE.getSET_NETWORK_WIFI_KEY(), false);
                            if (wifiState) {
                                final TKAppInfo app = TKAppInfo.createTestApp(gameName, iconPath, gameUrl, apkName, gameId);
                                DownloadNetHint.getInstance(mContext).reInstallDialog(mContext, app);
                            } else {
                                TKDownloadManager.Instance().StartTask(task);
                            }
                        }
                    }
                    // Only reached for non-pausable tasks; a Waiting task matches none of these
                    // checks, so the tap does nothing.
                    if (state == TKDownloadTaskState.Complete) {

                        TKPM.TryInstallApplication(task, mContext);
                    } else if (state == TKDownloadTaskState.Installed) {
                        TKPM.TryStartApplication(apkName, mContext);
                    }
                }
            }
        }

        private void AddNewTask() {
            TKAppInfo app = TKAppInfo.createTestApp(gameName, iconPath, gameUrl, apkName, gameId);
            // The file name is the game name followed by the id, e.g. "Foo" and "42" give
            // AppInfoUtils.path + "Foo42.apk"; no separator is added after the path.
            String savePath = AppInfoUtils.path + gameName + gameId + ".apk";

            // The task is keyed by the app id, and that is the id InitData, UpdateStatus and the
            // event handlers look up.
            TKDownloadTask task = new TKDownloadTask(app.Id, app.ApkUrl, savePath, app, downloadStatisticsState);
            TKDownloadManager.Instance().AddTask(task);
        }

        /**
         * 根据任务的状态设置按钮状态和文字描述
         */
        public void configWithData(TKDownloadTask task) {
            // Takes the task's id so that later lookups and event filtering follow this task.
            gameId = task.Id;
            switch (task.getState()) {
                case Downloading: //下载中
                    if (task.getTotalSize() != 0) {
                        btnDownLoad.setText(R.string.pause);
                    }
                    txtAppSize.setText(Formatter.formatFileSize(mContext, task.getCompletedSize()) + " / " + mItemInfo.getFilesize());
                    break;
                case Waiting://等待中
                    btnDownLoad.setText(R.string.wait);
                    txtAppSize.setText(mItemInfo.getFilesize());
                    break;
                case Paused:  //下载暂停
                    if (task.getTotalSize() != 0) {
                        btnDownLoad.setText(R.string._continue);
                    }
                    txtAppSize.setText(Formatter.formatFileSize(mContext, task.getCompletedSize()) + " / " + mItemInfo.getFilesize());
                    break;
                case Complete:  //下载完成
                    btnDownLoad.setText(R.string.install);
                    txtAppSize.setText(mItemInfo.getFilesize());

                    // When the auto-install preference is on, every Complete state that reaches
                    // this method starts the installer on the task's local APK file.
                    if (PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(), AppConstant.INSTANCE.getSET_NOTIFICATION_INSTALL(), false)) {
                        // 开启自动安装时直接安装
                        AppInfoUtils.installApp(mContext, task.GetLocalApkFilePath());
                    }

                    break;
                case Installed: //安装完成
                    btnDownLoad.setText(R.string.open);
                    txtAppSize.setText(mItemInfo.getFilesize());
                    break;

                case Failed: //下载失败
                    btnDownLoad.setText(R.string.retry);
                    txtAppSize.setText(mItemInfo.getFilesize());
                    break;
            }
        }


        @Subscribe(threadMode = ThreadMode.MAIN)
        public void OnQueueChangedEvent(TKDownloadMessageTaskQueueChanged msg) {
            // Queue changes for this id are handled by re-checking the installed version instead
            // of reading the task, showing open when the check returns 0 and download otherwise.
            if (TextUtils.equals(msg.Id, gameId)) {
                int getState = AppInfoUtils.checkAppStatus(mItemInfo.getPackageX(), mItemInfo.getVersionCode());
                if (getState == 0) {
                    gameVersion = 0;
                    btnDownLoad.setText(R.string.open);
                } else {
                    btnDownLoad.setText(R.string.download);
                }
                txtAppSize.setText(mItemInfo.getFilesize());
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
            // Progress events carry a map of tasks keyed by id; only this cell's entry is applied.
            if (msg.tasks.containsKey(gameId)) {
                TKDownloadTask task = msg.tasks.get(gameId);
                configWithData(task);
            }
        }
    }

}
