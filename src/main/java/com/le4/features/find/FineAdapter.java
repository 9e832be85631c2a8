/*
 * Shows a list of app entries, each drawn by an EssenceHolderView row that displays the entry's
 * icon, name, download count, size and description, plus one action button. The button's label and
 * click action come from the app's install status and from any download task stored under the
 * app's id. While it is visible and attached, each row listens on EventBus for download queue,
 * state and progress messages, and rewrites its button and size text when a message matches its
 * id. setData fills the fields that the click handlers and event handlers read, so a row must be
 * bound before it reacts to clicks or messages.
 */
package com.le4.features.find;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.le4.features.detail.DetailActivity;
import com.le4.market.R;
import com.le4.net.SetNetIcon;
import com.le4.util.AppInfoUtils;
import com.le4.util.DownloadNetHint;
import com.le4.util.PreferencesUtils;
import com.le4.util.TKPM;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FineAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The adapter keeps the list reference it is given and does not copy it, so the caller's
     * changes show up after notifyDataSetChanged.
     */
    private ArrayList<FineAppListBean.DataBean.ResultBean> mList;
    /**
     * Set only by the three-argument constructor; when true, each row shows its 1-based rank,
     * otherwise the rank view is hidden.
     */
    private boolean showNum;

    public FineAdapter(ArrayList<FineAppListBean.DataBean.ResultBean> list, Context mContext) {
        this.mContext = mContext;
        this.mList = list;
    }

    public FineAdapter(ArrayList<FineAppListBean.DataBean.ResultBean> list, Context mContext, boolean showNum) {
        this.mContext = mContext;
        this.mList = list;
        this.showNum = showNum;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // A null observer is skipped here instead of being passed to BaseAdapter.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an entry if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        EssenceHolderView mHolderView;
        FineAppListBean.DataBean.ResultBean itemAppInfoBean = mList.get(position);

        // The row view is its own holder and is stored as its own tag, so a recycled convertView
        // can be cast back and rebound without inflating the layout again.
        if (convertView == null) {
            mHolderView = new EssenceHolderView(parent.getContext());
            convertView = mHolderView;
            convertView.setTag(mHolderView);
        } else {
            mHolderView = (EssenceHolderView) convertView.getTag();
        }
        // Rebinding replaces all of the row's text, its identity fields and both click listeners,
        // so a recycled row never keeps the previous entry's actions.
        mHolderView.setData(itemAppInfoBean, position);
        return convertView;
    }

    public class EssenceHolderView extends LinearLayout {

        /**
         * View references are looked up once in init and reused on every rebind.
         */
        TextView appNum;
        ImageView appIcon;
        TextView appTitle;
        TextView appDownNum;
        TextView appSize;
        AppearanceText btnDownLoad;
        TextView appIntro;
        RelativeLayout rlView;
        /**
         * These identity fields are copied from the bound entry so that UpdateStatus, AddNewTask
         * and the event handlers can work without the bean.
         */
        public String gameId, gameName, iconPath, downloadUrl, apkName, downloadStatisticsState;
        FineAppListBean.DataBean.ResultBean mItemInfo;
        public int gameVersion;

        public EssenceHolderView(Context context) {
            super(context);
            init();
        }

        /**
         * Records whether this row is currently registered with EventBus.
         */
        boolean isRegister;

        @Override
        protected void onWindowVisibilityChanged(int visibility) {
            super.onWindowVisibilityChanged(visibility);
            // Registers only once while visible and attached. Every other change unregisters,
            // while a repeated VISIBLE keeps the registration; visibility events repeat,
            // which is why isRegister guards against a double register.
            if (visibility == View.VISIBLE && this.getParent() != null) {
                if (!isRegister) {
                    EventBus.getDefault().register(this);
                }
                isRegister = true;
            } else {
                EventBus.getDefault().unregister(this);
                isRegister = false;
            }
        }

        public void init() {
            // Inflates the item layout into this LinearLayout; the findViewById lookups below only
            // succeed after this call.
            inflate(getContext(), R.layout.new_home_list_item, this);

            rlView = findViewById(R.id.rl_view);
            appNum = findViewById(R.id.app_number);
            appIcon = findViewById(R.id.imgAppIcon);
            appTitle = findViewById(R.id.app_name);
            appDownNum = findViewById(R.id.app_down_num);
            appSize = findViewById(R.id.app_size);
            btnDownLoad = findViewById(R.id.down_btn);
            appIntro = findViewById(R.id.app_introduction);
        }

        public void setData(final FineAppListBean.DataBean.ResultBean itemBean, int position) {

            if (showNum) {
                appNum.setVisibility(VISIBLE);
                // The rank is 1-based: position 0 shows "1" and position 9 shows "10".
                appNum.setText("" + (position + 1));
            } else {
                appNum.setVisibility(GONE);
            }

            mItemInfo = itemBean;

            String pic_downLoadurl = itemBean.getHeadPictureSrc();
            String appName = itemBean.getName();
            String app_down_num = itemBean.getDownloads();
            String app_size = itemBean.getFilesize();
            String _app_introduction = itemBean.getDes();

            SetNetIcon.setNetIcon(getContext(), pic_downLoadurl, appIcon);
            appTitle.setText(appName);
            appDownNum.setText(app_down_num);
            appSize.setText(app_size);
            appIntro.setText(_app_introduction);

            // The code reads this status as follows: a positive value means Update, -2 means
            // Download, and any other value means Open.
            gameVersion = AppInfoUtils.checkAppStatus(itemBean.getPackageX(), itemBean.getVersionCode());


            // Called after mItemInfo is assigned, because InitData reads the file size from it.
            InitData(itemBean.getAppid(), itemBean.getName(), itemBean.getHeadPictureSrc(), itemBean.getDownloadUrl(), itemBean.getPackageX(), gameVersion, itemBean.getIs_down());


            btnDownLoad.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpdateStatus();
                }
            });
            // Tapping the row outside the button opens DetailActivity and passes the entry's app
            // id as an extra.
            rlView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent();
                    String appid = itemBean.getAppid();
                    mIntent.putExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY(), appid);
                    mIntent.setClass(mContext, DetailActivity.class);
                    mContext.startActivity(mIntent);
                }
            });
        }

        /**
         * When no task exists for the id, the button label comes from gameversion. When a task
         * exists, the label comes from the task state and the size text may show progress.
         */
        public void InitData(String gameid, String gamename, String iconpath, final String downloadUrl, String apkname, int gameversion, String downloadStatisticsState) {
            this.gameId = gameid;
            this.gameName = gamename;
            this.iconPath = iconpath;
            this.downloadUrl = downloadUrl;
            this.gameVersion = gameversion;
            this.apkName = apkname;
            this.downloadStatisticsState = downloadStatisticsState;

            // A task that exists for this id takes priority over the installed-version status when
            // choosing the label.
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

                    // A paused task whose total size is still 0 leaves both the label and the size
                    // text as they were. With a known total, the size reads as completed bytes
                    // formatted by Formatter, then "/", then the listed file size.
                    if (task.getTotalSize() != 0) {
                        btnDownLoad.setText(R.string._continue);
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
         * Chooses the click action. With no task it adds a download, or for any status other than
         * positive or -2 it launches the installed app. With a task it pauses, resumes, installs
         * or launches, depending on the task state.
         */
        public void UpdateStatus() {
            final TKDownloadTask task = TKDownloadManager.Instance().getTaskById(gameId);
            if (task == null) {
                if (gameVersion > 0) {
                    // The network rule works like this: on Wi-Fi the download starts at once. Off
                    // Wi-Fi it also starts at once unless the SET_NETWORK_WIFI_KEY preference is
                    // true (it defaults to false), and in that case DownloadNetHint shows a dialog
                    // instead.
                    if (DownloadNetHint.getInstance(mContext).isWifi(mContext)) {
                        AddNewTask();
                    } else {
                        if (!PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(), AppConstant.INSTANCE.getSET_NETWORK_WIFI_KEY(), false)) {
                            AddNewTask();
                        } else {
                            final TKAppInfo app = TKAppInfo.createTestApp(gameName, iconPath, downloadUrl, apkName, gameId);
                            DownloadNetHint.getInstance(mContext).initDialog(mContext, app);
                        }
                    }
                } else if (gameVersion == -2) {
                    if (DownloadNetHint.getInstance(mContext).isWifi(mContext)) {
                        AddNewTask();
                    } else {
                        if (!PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(), AppConstant.INSTANCE.getSET_NETWORK_WIFI_KEY(), false)) {
                            AddNewTask();
                        } else {
                            final TKAppInfo app = TKAppInfo.createTestApp(gameName, iconPath, downloadUrl, apkName, gameId);
                            DownloadNetHint.getInstance(mContext).initDialog(mContext, app);
                        }
                    }
                } else {
                    TKPM.TryStartApplication(apkName, getContext());
                }
            } else {
                final TKDownloadTaskState state = task.getState();

                // Any task that reports it can pause is paused, whatever its state, so this check
                // runs before the state checks.
                if (task.getCanPause()) {
                    TKDownloadManager.Instance().PauseTask(task);
                } else if (state == TKDownloadTaskState.Paused || state == TKDownloadTaskState.Failed) {
                    // download task
                    if (DownloadNetHint.getInstance(mContext).isWifi(mContext)) {
                        TKDownloadManager.Instance().StartTask(task);
                    } else {
                        if (!PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(), AppConstant.INSTANCE.getSET_NETWORK_WIFI_KEY(), false)) {
                            TKDownloadManager.Instance().StartTask(task);
                        } else {
                            final TKAppInfo app = TKAppInfo.createTestApp(gameName, iconPath, downloadUrl, apkName, gameId);
                            DownloadNetHint.getInstance(mContext).reInstallDialog(mContext, app);

                        }
                    }

                } else if (state == TKDownloadTaskState.Complete) {
                    // install task
                    TKPM.TryInstallApplication(task, mContext);
                } else if (state == TKDownloadTaskState.Installed) {
                    // A task in any state not matched above is left unchanged by a click.
                    TKPM.TryStartApplication(apkName, mContext);
                }
            }
        }


        /**
         * Builds a TKAppInfo from the row's identity fields and queues a new TKDownloadTask keyed
         * by gameId. The saved state string from the bound entry is passed along with it.
         */
        private void AddNewTask() {

            TKAppInfo app = TKAppInfo.createTestApp(gameName, iconPath, downloadUrl, apkName, gameId);

            // The file name joins the name and the id. For example, gameName "Chess" and gameId
            // "123" give AppInfoUtils.path + "Chess123.apk".
            String savePath = AppInfoUtils.path + gameName + gameId + ".apk";
            TKDownloadTask newTask = new TKDownloadTask(app.Id, app.ApkUrl, savePath, app, downloadStatisticsState);
            TKDownloadManager.Instance().AddTask(newTask);
        }

        /**
         * Rewrites the button and size text from a task's current state. Event handlers call it
         * for tasks that match this row.
         */
        public void configWithData(TKDownloadTask task) {
            // Takes the id from the task; the callers only pass tasks whose id already equals
            // gameId.
            gameId = task.Id;
            switch (task.getState()) {
                case Downloading:
                    // With a total size of 0, Downloading changes nothing, so the earlier label
                    // stays until a total is known.
                    if (task.getTotalSize() != 0) {
                        btnDownLoad.setText(R.string.pause);
                        appSize.setText(Formatter.formatFileSize(mContext, task.getCompletedSize()) + " / " + mItemInfo.getFilesize());
                        Logger.v("down" + Formatter.formatFileSize(mContext, task.getCompletedSize()) + " / " + mItemInfo.getFilesize());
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
                    // If the SET_NOTIFICATION_INSTALL preference is true, reaching Complete also
                    // starts installing the local APK. This happens each time a Complete state is
                    // delivered to a visible row for this id.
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
                case Stopping:
                    // A stopping task shows Download again, as if no task existed.
                    btnDownLoad.setText(R.string.download);
                    appSize.setText(mItemInfo.getFilesize());
                    break;
                default:
                    break;
            }

        }

        /**
         * All handlers run on the main thread, so they can set view text directly. They only fire
         * while the row is registered, which means while it is visible and attached.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void OnQueueChangedEvent(TKDownloadMessageTaskQueueChanged msg) {
            if (TextUtils.equals(msg.Id, gameId)) {
                // A queue change rechecks install status. A result of 0 shows Open and stores 0 in
                // gameVersion. Any other result shows Download but leaves gameVersion unchanged.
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

        /**
         * State changes carry a single task, and the row applies it only when the message id
         * matches gameId.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void OnStateChangedEvent(TKDownloadMessageTaskStateChanged msg) {
            if (TextUtils.equals(msg.Id, gameId)) {
                configWithData(msg.task);
            }
        }

        /**
         * Progress messages carry a map of tasks keyed by id. The row looks up its own gameId, and
         * messages that lack it are ignored.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void OnStateChangedEvent(TKDownloadMessageTaskProgress msg) {
            if (msg.tasks.containsKey(gameId)) {
                configWithData(msg.tasks.get(gameId));
            }
        }

    }
}
