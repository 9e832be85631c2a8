/*
 * Shows a user's reserved games in a RecyclerView followed by one footer row, and turns each game
 * row into either a reservation label or a live download button. The adapter picks the row type by
 * position, binds ReservationBean.DataBean items into ReservationViewHolder, and sets the footer
 * text from loadState. Each content holder subscribes itself to the default EventBus, so queue,
 * state and progress messages for its gameId update its button and size text on the main thread.
 * Holders are registered on bind and on RecyclerView attach, and unregistered on recycle and on
 * RecyclerView detach.
 */
package com.le4.features.find;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.le4.features.detail.DetailActivity;
import com.le4.features.game.ReservationBean;
import com.le4.features.game.ReservationDetailWebView;
import com.le4.market.R;
import com.le4.net.SetNetIcon;
import com.le4.util.AppInfoUtils;
import com.le4.util.DownloadNetHint;
import com.le4.util.PreferencesUtils;
import com.le4.util.TKPM;
import com.le4.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyReservationadapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type for game rows; ITEM_BOTTOM marks the single footer row that getItemViewType
     * assigns to the last position.
     */
    public static int ITEM_CONTENT = 0;
    // 底部
    public static int ITEM_BOTTOM = 1;
    /**
     * Backing list read directly by getItemCount and onBindViewHolder; positions 0 to size-1 map
     * to items and the footer takes the slot after them.
     */
    public ArrayList<ReservationBean.DataBean> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Footer selector read in onBindViewHolder: 0 shows the loading string, 1 the loaded string,
     * and any other value keeps whatever text the footer view already has.
     */
    private int loadState;
    /**
     * Every ReservationViewHolder adds itself here in its constructor, and the detach listener
     * walks this list to unregister each of them from EventBus.
     */
    private final ArrayList<ReservationViewHolder> mHolders = new ArrayList<>();

    /**
     * The inflater is only created when the context is non-null, so a context is required before
     * onCreateViewHolder runs.
     */
    public MyReservationadapter(ArrayList<ReservationBean.DataBean> list, Context context) {
        mContext = context;
        mList = list;
        if (mContext != null) {
            mInflater = (LayoutInflater) mContext
                    .getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        }
    }

    /**
     * Takes effect on the footer only the next time it is bound, because this method does not
     * notify the adapter.
     */
    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer. Example: with three items getItemCount is 4, so
        // position 3 is ITEM_BOTTOM and 0 to 2 are content; with an empty list position 0 is the
        // footer.
        if (position == getItemCount() - 1) {
            return ITEM_BOTTOM;
        } else {
            return ITEM_CONTENT;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_CONTENT) {
            return new ReservationViewHolder(mInflater.inflate(R.layout.my_reservation_item, parent, false));
        } else {
            return new ItemBottomViewHolder(mInflater.inflate(R.layout.loading, parent, false));
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Registers the holder before setData so it receives queue, state and progress events for
        // the game it is about to show; the isRegistered check keeps a rebound holder from being
        // registered twice.
        if (holder instanceof ReservationViewHolder && !EventBus.getDefault().isRegistered(holder)) {
            EventBus.getDefault().register(holder);
        }
        if (holder instanceof ReservationViewHolder) {
            final ReservationBean.DataBean itemAppInfoBean = mList.get(position);
            ((ReservationViewHolder) holder).setData(itemAppInfoBean);
        } else {
            ((ItemBottomViewHolder)holder).bottomText.setVisibility(View.VISIBLE);
            switch (loadState){
                case 0:
                    ((ItemBottomViewHolder) holder).bottomText.setText(R.string.loading);
                    break;
                case 1:
                    ((ItemBottomViewHolder) holder).bottomText.setText(R.string.loaded);
                    break;
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Listens to the RecyclerView's own window attach state rather than to single rows: on
        // attach it re-registers the visible content holders, on detach it unregisters every
        // holder in mHolders.
        recyclerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Only holders currently laid out as children are re-registered; the others are
                // registered again when next bound.
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    RecyclerView.ViewHolder child = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                    if (child instanceof ReservationViewHolder && !EventBus.getDefault().isRegistered(child)) {
                        EventBus.getDefault().register(child);
                    }
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                for (ReservationViewHolder h : mHolders) {
                    if (EventBus.getDefault().isRegistered(h)) {
                        EventBus.getDefault().unregister(h);
                    }
                }
            }
        });
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof ReservationViewHolder) {
            // Stops a recycled holder from reacting to events for its old gameId before it is
            // rebound to another item.
            EventBus.getDefault().unregister(holder);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when items move and do not identify a game.
        return position;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer row.
        return mList.size()+1;
    }


    /**
     * One reserved-game row: it keeps the download fields stored by InitData so UpdateStatus and
     * AddNewTask can act without rereading the bean, and it is the EventBus subscriber for
     * download messages.
     */
    public class ReservationViewHolder extends RecyclerView.ViewHolder {
        private String gameId;
        private String gameName;
        private String iconPath;
        private String downloadUrl;
        private String apkName;
        /**
         * Passed unchanged into each new TKDownloadTask; filled from the bean's is_down value.
         */
        private String downloadStatisticsState;
        /**
         * Install check result from AppInfoUtils.checkAppStatus; the code treats values above 0 as
         * update, -2 as not installed and anything else as installed, and OnQueueChangedEvent
         * resets it to 0.
         */
        private int gameVersion;
        private ReservationBean.DataBean mItemInfo;
        LinearLayout gameItemView;
        ImageView gameIcon;
        TextView gameNameText;
        TextView gameTime;
        TextView gameDes;
        AppearanceText gameBtn;

        public ReservationViewHolder(View itemView) {
            super(itemView);
            // Adding itself here is what lets the RecyclerView detach listener find and unregister
            // this holder later.
            mHolders.add(this);
            init(itemView);
        }

        public void init(View view) {
            gameItemView = (LinearLayout) view.findViewById(R.id.game_item_view);
            gameIcon = (ImageView) view.findViewById(R.id.game_icon);
            gameNameText = (TextView) view.findViewById(R.id.game_name);
            gameDes = (TextView) view.findViewById(R.id.game_des);
            gameTime = (TextView) view.findViewById(R.id.game_time);
            gameBtn = (AppearanceText) view.findViewById(R.id.game_btn);
        }

        /**
         * Works out the reservation status from the release time, then binds text, icon and click
         * handlers. Status 2 means released, 1 means within 48 hours, 0 means more than 48 hours
         * away.
         */
        public void setData(final ReservationBean.DataBean itemBean) {
            mItemInfo = itemBean;

            SimpleDateFormat sdf =  new SimpleDateFormat("MM月dd日", Locale.getDefault());
            // res_time is in seconds and is scaled to milliseconds to compare with the current
            // time; a non-numeric value makes Long.parseLong throw NumberFormatException.
            final Long reservationTime = Long.parseLong(itemBean.getRes_time())*1000;
            final Long getCurrentTime =TimeUtils.getNowMills();
            long d = reservationTime - getCurrentTime;

            // Example: with getHours 50 the row gets status 0 and a dated label; with getHours 30
            // or exactly 48 it gets status 1, since the test is strictly greater than 48; a
            // release time at or before now gives status 2 and an enabled download button.
            if (d>0) {
                // 相差的小时数
                long getHours= TimeUtils.getTimeSpan(reservationTime,getCurrentTime, 3600000);
                if (getHours>48){     //  显示首发   点击预约进网页
                    setReservationBtnStatus(false);
                    // The status is written back into the shared bean, so InitData, configWithData
                    // and later binds read this value instead of recomputing it.
                    mItemInfo.setRes_status(0);
                    mItemInfo.setRes_time_string(TimeUtils.millis2String(Long.parseLong(itemBean.getRes_time())*1000,sdf)+"首发");
                }else{      //// 不超过48小时   显示 即将上线
                    setReservationBtnStatus(false);
                    mItemInfo.setRes_status(1);
                    mItemInfo.setRes_time_string("即将上线");
                }
            }else{      //显示下载按钮
                // Status 2 must be set before InitData runs, because InitData only shows
                // task-based labels for status 2.
                mItemInfo.setRes_status(2);
                setReservationBtnStatus(true);
                gameTime.setText(mItemInfo.getFilesize());
            }

            gameName = itemBean.getName();
            SetNetIcon.setNetIcon(mContext, itemBean.getHeadPictureSrc(), gameIcon);
            gameNameText.setText(itemBean.getName());
            gameDes.setText(itemBean.getDes());

            SetNetIcon.setNetIcon(mContext, itemBean.getHeadPictureSrc(), gameIcon);

            //获得当前app安装状态
            gameVersion = AppInfoUtils.checkAppStatus(itemBean.getPackageX(), itemBean.getVersionCode());
            InitData(itemBean.getAppid(), itemBean.getName(), itemBean.getHeadPictureSrc(), itemBean.getDownloadUrl(),
                    itemBean.getPackageX(), gameVersion, itemBean.getIs_down());

            // UpdateStatus reads the fields InitData just stored, so the listener acts on the game
            // last bound to this holder.
            gameBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UpdateStatus();
                }
            });

            //跳转详情页

            gameItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both times were captured at bind time, so a row bound before release keeps
                    // opening the reservation page until it is rebound.
                    if(reservationTime<=getCurrentTime){   /// 下载按钮
                        Intent mIntent = new Intent();
                        mIntent.putExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY(), itemBean.getAppid());
                        mIntent.setClass(mContext, DetailActivity.class);
                        mContext.startActivity(mIntent);
                    }else{                                  ///预约按钮
                        Intent intent = new Intent(mContext, ReservationDetailWebView.class);
                        intent.putExtra("link",itemBean.getRes_url());
                        intent.putExtra("game_name",itemBean.getName());
                        intent.putExtra("appId",itemBean.getAppid());
                        intent.putExtra("btnStatus",1);
                        mContext.startActivity(intent);
                    }
                }
            });
        }

        /**
         * true enables the button with the download look; false disables it with the gray reserved
         * look, so it cannot be tapped before release.
         */
        private void setReservationBtnStatus(boolean isTimeOut){
            if (isTimeOut){
                gameBtn.setBackground(ContextCompat.getDrawable(mContext,R.drawable.download_item_bg));
                gameBtn.setTextColor(ContextCompat.getColor(mContext,R.color.app_color));
                gameBtn.setEnabled(true);
                gameBtn.setText("下载");
            }else {
                gameBtn.setBackground(ContextCompat.getDrawable(mContext,R.drawable.reservation_item_bg));
                gameBtn.setTextColor(ContextCompat.getColor(mContext,R.color.gray));
                gameBtn.setEnabled(false);
                gameBtn.setText("已预约");
            }

        }



        /**
         * Stores the game's download details, then picks labels: for status 2 it reflects an
         * existing TKDownloadManager task or, when none exists, the install check; for status 0
         * and 1 it shows the release label computed in setData.
         */
        public void InitData(String gameid, String gamename, String iconpath, String downloadUrl,
                             String apkname, int gameversion, String downloadStatisticsState) {
            this.gameId = gameid;
            this.gameName = gamename;
            this.iconPath = iconpath;
            this.downloadUrl = downloadUrl;
            this.gameVersion = gameversion;
            this.apkName = apkname;
            this.downloadStatisticsState = downloadStatisticsState;

            TKDownloadTask task = TKDownloadManager.Instance().getTaskById(gameid);
            if (mItemInfo.getRes_status()==2){
                if (task == null) {
                    // With no task, gameversion above 0 gives the update label, -2 gives download,
                    // and any other value, 0 included, gives open.
                    if (gameversion > 0) {
                        gameBtn.setText(R.string.update);
                    } else if (gameversion == -2) {
                        gameBtn.setText(R.string.download);
                    } else {
                        gameBtn.setText(R.string.open);
                    }
                    gameTime.setText(mItemInfo.getFilesize());
                } else {
                    // Only Paused, Complete, Installed and Failed are handled here; other states,
                    // and Paused with totalSize 0, keep the label set by setReservationBtnStatus
                    // until a state or progress event arrives.
                    if (task.getState() == TKDownloadTaskState.Paused) {
                        if (task.getTotalSize() != 0) {
                            gameBtn.setText(R.string._continue);
                            gameTime.setText(Formatter.formatFileSize(mContext, task.getCompletedSize()) + " / " + mItemInfo.getFilesize());
                        }
                    } else if (task.getState() == TKDownloadTaskState.Complete) {
                        gameBtn.setText(R.string.install);
                        gameTime.setText(mItemInfo.getFilesize());
                    } else if (task.getState() == TKDownloadTaskState.Installed) {
                        gameBtn.setText(R.string.open);
                        gameTime.setText(mItemInfo.getFilesize());
                    } else if (task.getState() == TKDownloadTaskState.Failed) {
                        gameBtn.setText(R.string.retry);
                        gameTime.setText(mItemInfo.getFilesize());
                    }
                }
            }else if (mItemInfo.getRes_status() == 1){
                gameTime.setText(mItemInfo.getRes_time_string());
            }else{
                gameTime.setText(mItemInfo.getRes_time_string());
            }
        }

        //点击btn触发的事件，判断任务状态并触发一系列操作
        public void UpdateStatus() {

            // Acts on the download manager's current task rather than on the button label.
            TKDownloadTask task = TKDownloadManager.Instance().getTaskById(gameId);
            if (task == null) {
                //任务不存在，证明要新建任务
                if (gameVersion > 0) {
                    // A new task starts at once on Wi-Fi, or off Wi-Fi when the Wi-Fi-only
                    // preference is false; with the preference true and no Wi-Fi, DownloadNetHint
                    // shows a dialog with the app info instead. The -2 branch below follows the
                    // same rule.
                    if (DownloadNetHint.getInstance(mContext).isWifi(mContext)) {// 当下网络为wifi则请求新任务
                        AddNewTask();
                    } else {
                        if (!PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(),
                                AppConstant.INSTANCE.getSET_NETWORK_WIFI_KEY(), false)) {//设置中未限制仅wifi下载
                            // 则请求新任务
                            AddNewTask();
                        } else {
                            //否则弹窗
                            TKAppInfo app = TKAppInfo.createTestApp(gameName, iconPath, downloadUrl, apkName,
                                    gameId);
                            DownloadNetHint.getInstance(mContext).initDialog(mContext, app);
                        }
                    }
                } else if (gameVersion == -2) {
                    if (DownloadNetHint.getInstance(mContext).isWifi(mContext)) {// 当下网络为wifi则请求新任务
                        AddNewTask();
                    } else {
                        if (!PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(),
                                AppConstant.INSTANCE.getSET_NETWORK_WIFI_KEY(), false)) {//设置中未限制仅wifi下载
                            // 则请求新任务
                            AddNewTask();
                        } else {
                            //否则弹窗
                            TKAppInfo app = TKAppInfo.createTestApp(gameName, iconPath, downloadUrl, apkName,
                                    gameId);
                            DownloadNetHint.getInstance(mContext).initDialog(mContext, app);
                        }
                    }
                } else {
                    // No task and no update or fresh install needed: the tap opens the app by
                    // package name.
                    TKPM.TryStartApplication(apkName, mContext);
                }
            } else {
                TKDownloadTaskState state = task.getState();
                // getCanPause is checked first, so any pausable state pauses before the Paused,
                // Failed, Complete and Installed cases are considered.
                if (task.getCanPause()) {//任何可以暂停的状态
                    TKDownloadManager.Instance().PauseTask(task);
                } else if (state == TKDownloadTaskState.Paused ||//暂停状态，此时按钮功能为继续下载
                        state == TKDownloadTaskState.Failed) {//下载失败状态，此时按钮功能为重新开始下载
                    // Resume and retry follow the same network rule as new tasks, but the blocked
                    // case calls reInstallDialog instead of initDialog.
                    if (DownloadNetHint.getInstance(mContext).isWifi(mContext)) {// 当下网络为wifi则开始下载
                        TKDownloadManager.Instance().StartTask(task);
                    } else {
                        if (!PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(),
                                AppConstant.INSTANCE.getSET_NETWORK_WIFI_KEY(), false)) {//设置中未限制仅wifi下载
                            // 则开始下载
                            TKDownloadManager.Instance().StartTask(task);
                        } else {
                            TKAppInfo app = TKAppInfo.createTestApp(gameName, iconPath, downloadUrl, apkName,
                                    gameId);
                            DownloadNetHint.getInstance(mContext).reInstallDialog(mContext, app);
                        }
                    }
                } else if (state == TKDownloadTaskState.Complete) {//下载完成状态，此时按钮功能为安装
                    TKPM.TryInstallApplication(task, mContext);
                } else if (state == TKDownloadTaskState.Installed) {//已安装状态，此时按钮功能为打开
                    TKPM.TryStartApplication(apkName, mContext);
                }
            }
        }

        private void AddNewTask() {
            TKAppInfo app = TKAppInfo.createTestApp(gameName, iconPath, downloadUrl, apkName, gameId);
            // The file name joins the base path, game name and id; for name "Foo" and id "12" it
            // is AppInfoUtils.path followed by "Foo12.apk".
            String path = AppInfoUtils.path + gameName + gameId + ".apk";
            TKDownloadTask newTask = new TKDownloadTask(app.Id, app.ApkUrl, path,
                    app, downloadStatisticsState);
            TKDownloadManager.Instance().AddTask(newTask);
        }

        /**
         * 根据task配置Button的UI显示
         */
        public void configWithData(TKDownloadTask task) {
            // Adopts the task's id so later events and taps target this task.
            gameId = task.Id;
            // Download labels only change for released games; for status 0 and 1 the release label
            // and the reserved text are set even while a task exists.
            if (mItemInfo.getRes_status()==2){
                switch (task.getState()) {
                    case Downloading:
                        // With totalSize 0 the Downloading and Paused cases leave the current
                        // label until a nonzero total size is reported.
                        if (task.getTotalSize() != 0) {
                            gameBtn.setText(R.string.pause);
                            gameTime.setText(Formatter.formatFileSize(mContext, task.getCompletedSize()) + " / " + mItemInfo.getFilesize());
                        }
                        break;
                    case Waiting:
                        gameBtn.setText(R.string.wait);
                        gameTime.setText(mItemInfo.getFilesize());
                        break;
                    case Paused:
                        if (task.getTotalSize() != 0) {
                            gameBtn.setText(R.string._continue);
                            gameTime.setText(Formatter.formatFileSize(mContext, task.getCompletedSize()) + " / " + mItemInfo.getFilesize());
                        }
                        break;
                    case Complete:
                        gameBtn.setText(R.string.install);
                        gameTime.setText(mItemInfo.getFilesize());
                        /**后台下载后是否立即安装*/
                        if (PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(),
                                AppConstant.INSTANCE.getSET_NOTIFICATION_INSTALL(), false)) {
                            // Runs whenever a Complete task reaches this holder with the
                            // auto-install preference true, through either a state or a progress
                            // event.
                            AppInfoUtils.installApp(mContext, task.GetLocalApkFilePath());
                        }
                        break;
                    case Installed:
                        gameBtn.setText(R.string.open);
                        gameTime.setText(mItemInfo.getFilesize());
                        break;
                    case Failed:
                        gameBtn.setText(R.string.retry);
                        gameTime.setText(mItemInfo.getFilesize());
                        break;
                    case Stopping:
                        // Stopping shows the plain download label.
                        gameBtn.setText(R.string.download);
                        gameTime.setText(mItemInfo.getFilesize());
                        break;
                }
            }else if (mItemInfo.getRes_status() == 1){
                gameTime.setText(mItemInfo.getRes_time_string());
                gameBtn.setText("已预约");
            }else{
                gameTime.setText(mItemInfo.getRes_time_string());
                gameBtn.setText("已预约");
            }
        }

        /**任务队列变化时引起的，重新检查安装状态*/
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void OnQueueChangedEvent(TKDownloadMessageTaskQueueChanged msg) {
            // Compares the id text, so equal ids match even when they are different String
            // instances.
            if (TextUtils.equals(msg.Id, gameId)) {
                // Rechecks install status on any queue change for this game; only 0 counts as
                // installed and also resets gameVersion, while any other result shows download and
                // leaves gameVersion as it was.
                int getState = AppInfoUtils.checkAppStatus(mItemInfo.getPackageX(), mItemInfo.getVersionCode());
                if (getState == 0) {
                    gameVersion = 0;
                    gameBtn.setText(R.string.open);
                } else {
                    gameBtn.setText(R.string.download);

                }

            }
        }

        /**任务状态改变时发送事件引起的*/
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void OnStateChangedEvent(TKDownloadMessageTaskStateChanged msg) {
            if (TextUtils.equals(msg.Id, gameId)) {
                // Same id match as queue events; the message's own task drives the labels.
                configWithData(msg.task);
            }
        }

        /**下载过程中状态变化引起的*/
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void OnStateChangedEvent(TKDownloadMessageTaskProgress msg) {
            // Progress messages carry a map of tasks keyed by id, so one message can update every
            // visible row that has a task in it.
            if (msg.tasks.containsKey(gameId)) {
                configWithData(msg.tasks.get(gameId));
            }
        }
    }

    public class ItemBottomViewHolder extends RecyclerView.ViewHolder{
        private TextView  bottomText;
        public ItemBottomViewHolder(View itemView) {
            super(itemView);
            // Shown in onBindViewHolder, which sets its text from loadState.
            bottomText = (TextView) itemView.findViewById(R.id.textListViewLoading);
        }
    }
}
