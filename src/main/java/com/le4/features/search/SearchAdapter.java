/*
 * Shows search results as list rows with an app icon, name, download count, size, description, an
 * optional official tag and one action button that follows the app's download state. getView
 * reuses each row, which is its own holder, and setData rebinds it to the item at that position;
 * InitData then sets the button label from any existing download task or from the installed-app
 * check. A row registers with EventBus only while visible, and its three subscriber methods
 * relabel it through configWithData when the download manager reports changes for the task whose
 * id matches gameId. Clicking the button runs UpdateStatus, which adds, pauses, resumes, installs
 * or opens the app depending on the same state.
 */
package com.le4.features.search;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.le4.application.LeMarketApplication;
import com.le4.constant.AppConstant;
import com.le4.customview.AppearanceText;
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

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The list is kept by reference, so getCount and getView read it live and changes made by the
     * caller show up after notifyDataSetChanged.
     */
    private ArrayList<FineAppListBean.DataBean.ResultBean> listData;


    public SearchAdapter(ArrayList<FineAppListBean.DataBean.ResultBean> data, Context context) {
        this.mContext = context;
        this.listData = data;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with an item when the list is reordered
        // or trimmed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FineAppListBean.DataBean.ResultBean itemAppInfoBean = listData.get(position);
        SearchHolderView holderView;
        // The row view is itself the holder and its tag points to itself, so a recycled
        // convertView is cast straight back.
        if (convertView == null) {
            holderView = new SearchHolderView(parent.getContext());
            convertView = holderView;
            convertView.setTag(holderView);
        } else {
            holderView = (SearchHolderView) convertView.getTag();
        }
        // Recycled rows are always rebound, which overwrites every per-item field, including
        // gameId, that the event handlers filter on.
        holderView.setData(itemAppInfoBean, position);
        return convertView;
    }


    /**
     * Row view that holds both its widgets and the download data of the item it currently shows;
     * setData must run before any event reaches it, because configWithData and the queue handler
     * read mItemInfo.
     */
    class SearchHolderView extends LinearLayout {

        FineAppListBean.DataBean.ResultBean mItemInfo;
        ImageView appIcon;
        TextView appTitle, appSize, appDownNum, btnDownLoad, appIntro, appTag;

        public SearchHolderView(Context context) {
            super(context);
            init();
        }

        /**
         * Tracks the registration so that register runs once per visible period and unregister
         * follows when the row is hidden or detached.
         */
        private boolean isRegister; // 是否注册了订阅者

        @Override
        protected void onWindowVisibilityChanged(int visibility) {
            super.onWindowVisibilityChanged(visibility);
            // Registers only when visible, attached and not yet registered; a repeated VISIBLE
            // keeps the registration, and every other case unregisters, so a hidden row gets no
            // events and a recycled one does not register twice.
            if (visibility == View.VISIBLE && getParent() != null && !isRegister) {
                EventBus.getDefault().register(this);
                isRegister = true;
            } else if (visibility != View.VISIBLE || getParent() == null) {
                EventBus.getDefault().unregister(this);
                isRegister = false;
            }
        }

        /**
         * Inflates the row layout into this LinearLayout; down_btn must be an AppearanceText in
         * that layout, or the cast throws ClassCastException.
         */
        public void init() {
            inflate(getContext(), R.layout.new_home_list_item, this);

            appIcon = (ImageView) findViewById(R.id.imgAppIcon);
            appTitle = (TextView) findViewById(R.id.app_name);
            appDownNum = (TextView) findViewById(R.id.app_down_num);
            appSize = (TextView) findViewById(R.id.app_size);
            btnDownLoad = (AppearanceText) findViewById(R.id.down_btn);
            appIntro = (TextView) findViewById(R.id.app_introduction);
            appTag = (TextView) findViewById(R.id.app_tag);
        }

        /**
         * Fills the widgets from the bean, then hands the download fields to InitData, which picks
         * the button label and size text.
         */
        public void setData(FineAppListBean.DataBean.ResultBean itemBean, final int position) {
            mItemInfo = itemBean;

            String pic_downLoadurl = itemBean.getHeadPictureSrc();
            String appName = itemBean.getName();
            String app_down_num = itemBean.getDownloads();
            String app_size = itemBean.getFilesize();
            String _app_introduction = itemBean.getDes();

            SetNetIcon.setNetIcon(mContext, pic_downLoadurl, appIcon);
            appTitle.setText(appName);
            appDownNum.setText(app_down_num);
            appSize.setText(app_size);
            appIntro.setText(_app_introduction);
            btnDownLoad.setOnClickListener((View.OnClickListener) mContext);//更新  下载  打开功能按钮
            btnDownLoad.setTag(position);

            // Background and colour are set again on every bind, so a recycled row cannot keep
            // styling from another item.
            appTag.setBackground(ContextCompat.getDrawable(mContext, R.drawable.app_tag_bg));
            appTag.setTextColor(ContextCompat.getColor(mContext, R.color.app_color));

            // Only the string "1" shows the official tag; any other value, null included, hides
            // it, since equals is called on the literal.
            if ("1".equals(itemBean.getVersiontype())) {
                appTag.setVisibility(View.VISIBLE);
                appTag.setText(R.string.official);
            } else {
                appTag.setVisibility(View.GONE);
            }

            // The status returned here decides the label in InitData and the action in
            // UpdateStatus: a positive value means update, -2 means download, and any other value
            // means open.
            gameVersion = AppInfoUtils.checkAppStatus(itemBean.getPackageX(), itemBean.getVersionCode());

            InitData(itemBean.getAppid(), itemBean.getName(), itemBean.getHeadPictureSrc(), itemBean.getDownloadUrl(), itemBean.getPackageX(), gameVersion, itemBean.getIs_down());
            // The listener reads the fields stored by InitData when clicked, so it always acts on
            // the item bound most recently, not the one bound when the view was created.
            this.btnDownLoad.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpdateStatus();
                }
            });
        }


        /**
         * Snapshot of the bound item that UpdateStatus and AddNewTask read; InitData rewrites all
         * seven on each bind.
         */
        private String gameId;
        private String gameName;
        private String iconPath;
        private String gameUrl;
        private int gameVersion;
        private String apkName;
        private String downloadStatisticsState;

        /**
         * With no task for this id the label comes from gameversion alone. With a task, only the
         * listed states change the widgets; Downloading, and Paused while the total size is still
         * 0, leave the previous text until configWithData handles an event.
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
                if (gameversion > 0) {
                    btnDownLoad.setText(R.string.update);
                } else if (gameversion == -2) {
                    btnDownLoad.setText(R.string.download);
                } else {
                    btnDownLoad.setText(R.string.open);
                }
                appSize.setText(mItemInfo.getFilesize());
            } else {
                if (task.getState() == TKDownloadTaskState.Paused) {
                    if (task.getTotalSize() != 0) {
                        btnDownLoad.setText(R.string._continue);
                        // A paused task shows the bytes done, formatted by Android, next to the
                        // server's size string as is, giving text like "10 MB / 20MB".
                        appSize.setText(Formatter.formatFileSize(mContext, task.getCompletedSize()) + " / " + mItemInfo.getFilesize());
                    }

                } else if (task.getState() == TKDownloadTaskState.Complete) {
                    btnDownLoad.setText(R.string.install);
                    appSize.setText(mItemInfo.getFilesize());
                } else if (task.getState() == TKDownloadTaskState.Installed) {
                    btnDownLoad.setText(R.string.open);
                    appSize.setText(mItemInfo.getFilesize());
                } else if (task.getState() == TKDownloadTaskState.Waiting) {
                    btnDownLoad.setText(R.string.wait);
                    appSize.setText(mItemInfo.getFilesize());
                } else if (task.getState() == TKDownloadTaskState.Failed) {
                    btnDownLoad.setText(R.string.retry);
                    appSize.setText(mItemInfo.getFilesize());
                }
            }
        }

        /**
         * Picks an action from the task state, or from gameVersion when no task exists, and does
         * not change the label itself; the label changes when the download manager posts an event
         * that reaches configWithData.
         */
        public void UpdateStatus() {
            TKDownloadTask task = TKDownloadManager.Instance().getTaskById(gameId);
            if (task == null) {
                if (gameVersion > 0) {
                    // On Wi-Fi the download starts at once. On another network it starts only when
                    // the SET_NETWORK_WIFI_KEY preference is false, its default; when it is true a
                    // DownloadNetHint dialog is shown for the app instead.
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
                } else {
                    if (gameVersion == -2) {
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
                    } else {
                        // 跳转到其它app页面
                        TKPM.TryStartApplication(apkName, getContext());
                    }
                }
            } else {
                TKDownloadTaskState state = task.getState();
                // getCanPause is checked before the state, so a task that can pause is paused
                // whatever its state; a task that can neither pause nor match a listed state, such
                // as Waiting, is left alone.
                if (task.getCanPause()) {
                    TKDownloadManager.Instance().PauseTask(task);
                } else if (state == TKDownloadTaskState.Paused || state == TKDownloadTaskState.Failed) {
                    if (DownloadNetHint.getInstance(mContext).isWifi(mContext)) {
                        TKDownloadManager.Instance().StartTask(task);
                    } else {
                        if (!PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(), AppConstant.INSTANCE.getSET_NETWORK_WIFI_KEY(), false)) {
                            TKDownloadManager.Instance().StartTask(task);
                        } else {
                            TKAppInfo app = TKAppInfo.createTestApp(gameName, iconPath, gameUrl, apkName, gameId);
                            DownloadNetHint.getInstance(mContext).reInstallDialog(mContext, app);
                        }
                    }
                } else if (state == TKDownloadTaskState.Complete) {
                    TKPM.TryInstallApplication(task, mContext);
                } else if (state == TKDownloadTaskState.Installed) {
                    TKPM.TryStartApplication(apkName, mContext);
                }
            }
        }

        /**
         * Builds the task from the stored fields and saves the apk under AppInfoUtils.path with
         * name and id joined, so name "Foo" with id "12" gives path + "Foo12.apk".
         */
        private void AddNewTask() {
            final TKAppInfo app = TKAppInfo.createTestApp(gameName, iconPath, gameUrl, apkName, gameId);
            String savePath = AppInfoUtils.path + gameName + gameId + ".apk";
            final TKDownloadTask newTask = new TKDownloadTask(app.Id, app.ApkUrl, savePath, app, downloadStatisticsState);
            TKDownloadManager.Instance().AddTask(newTask);
        }

        /**
         * Sets the button and size text from a task delivered by an event; gameId is set to the
         * task id, which the callers have already matched.
         */
        public void configWithData(TKDownloadTask task) {
            gameId = task.Id;
            switch (task.getState()) {
                case Downloading:
                    // While the total size is still 0 nothing is shown, which avoids a progress
                    // text before the size is known.
                    if (task.getTotalSize() != 0) {
                        btnDownLoad.setText(R.string.pause);
                        appSize.setText(Formatter.formatFileSize(mContext, task.getCompletedSize()) + " / " + mItemInfo.getFilesize());
                    }
                    break;
                case Waiting:
                    btnDownLoad.setText(R.string.wait);
                    appSize.setText(mItemInfo.getFilesize());
                    break;
                case Paused:
                    if (task.getTotalSize() != 0) {
                        btnDownLoad.setText(R.string._continue);
                        appSize.setText(Formatter.formatFileSize(mContext, task.getCompletedSize()) + " / " + mItemInfo.getFilesize());
                    }
                    break;
                case Complete:
                    btnDownLoad.setText(R.string.install);
                    appSize.setText(mItemInfo.getFilesize());
                    // When the SET_NOTIFICATION_INSTALL preference is true, each Complete event
                    // received while the row is registered starts an install of the downloaded
                    // apk.
                    if (PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(), AppConstant.INSTANCE.getSET_NOTIFICATION_INSTALL(), false)) {
                        AppInfoUtils.installApp(mContext, task.GetLocalApkFilePath());
                    }
                    break;
                case Installed:
                    btnDownLoad.setText(R.string.open);
                    appSize.setText(mItemInfo.getFilesize());
                    break;
                case Failed:
                    btnDownLoad.setText(R.string.retry);
                    appSize.setText(mItemInfo.getFilesize());
                    break;
                default:
                    break;
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void OnQueueChangedEvent(TKDownloadMessageTaskQueueChanged msg) {
            // A queue change for this id rechecks the installed app: status 0 sets gameVersion to
            // 0 and shows open, and any other status shows download; the size text goes back to
            // the server value.
            if (gameId != null && gameId.equals(msg.Id)) {
                int getState = AppInfoUtils.checkAppStatus(mItemInfo.getPackageX(), mItemInfo.getVersionCode());
                if (getState == 0) {
                    gameVersion = 0;
                    btnDownLoad.setText(R.string.open);
                } else {
                    btnDownLoad.setText(R.string.download);
                }
                appSize.setText(mItemInfo.getFilesize());
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void OnStateChangedEvent(final TKDownloadMessageTaskStateChanged msg) {
            if (gameId != null && gameId.equals(msg.Id)) {
                configWithData(msg.task);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void OnStateChangedEvent(TKDownloadMessageTaskProgress msg) {
            if (msg.tasks.containsKey(gameId))
                configWithData(msg.tasks.get(gameId));
        }
    }
}
