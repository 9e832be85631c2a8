/*
 * Lists apps from an update list as rows whose single button both shows and drives each app's
 * download task. getView reuses one updateHolderView per row; setData fills the text fields and
 * calls InitData, which stores the row's app identity and picks the button label from the download
 * manager's task, or from the install check when there is no task. Clicks go to UpdateStatus,
 * which creates, pauses, resumes, installs or opens based on that same state. While a row is
 * visible and attached it is registered with EventBus, and its subscriber methods route messages
 * whose id matches gameId into configWithData or a relabel, all on the main thread.
 */
package com.le4.features.manage;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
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
import com.le4.features.home.AllAppUpdateBean;
import com.le4.features.home.MainActivity;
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

public class AppUpdateAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Held by reference, so changes the caller makes to this list show up after
	 * notifyDataSetChanged.
	 */
	private ArrayList<AllAppUpdateBean.DataBean> updateList;

	public AppUpdateAdapter(ArrayList<AllAppUpdateBean.DataBean> updateAppInfos, Context mContext) {
		updateList = updateAppInfos;
		this.mContext = mContext;
		mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return updateList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the bean; code that needs the bean must
		// index updateList itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		updateHolderView mHolderView;
		if (convertView == null) {
			// The row view is its own holder and is tagged with itself, so the cast on reuse below
			// gets back the same object.
			mHolderView = new updateHolderView(parent.getContext());
			convertView = mHolderView;
			convertView.setTag(mHolderView);
		} else {
			mHolderView = (updateHolderView) convertView.getTag();
		}
		AllAppUpdateBean.DataBean appUnit = updateList.get(position);
		// Rebinds on every call, because a recycled row may last have shown a different app.
		mHolderView.setData(appUnit, position);
		return convertView;
	}

	/**
	 * One list row that owns its views, its app's download identity and its EventBus subscription;
	 * gameId is the key matched against the ids in download messages.
	 */
	class updateHolderView extends LinearLayout {
		public String gameId;
		public String gameName;
		public String iconPath;
		public String gameUrl;
		/**
		 * Install-check result: positive values label the button update, -2 labels it download,
		 * and any other value labels it open; OnQueueChangedEvent may reset it to 0.
		 */
		public int gameVersion;
		/**
		 * Guards against registering the same row with EventBus twice.
		 */
		boolean isRegister;
		public String apkName;
		public String downloadStatisticsState;

		ImageView imgAppIcon;
		TextView txtAppName;
		TextView txtAppSize;
		TextView btnDownLoad;
		AllAppUpdateBean.DataBean mItemInfo;
		TextView app_introduction;

        public updateHolderView(Context context) {
            super(context);
            init();
        }

		/**
		 * Registers with the event bus once the row becomes visible while attached. A repeated
		 * VISIBLE keeps the registration; any other visibility change unregisters it, so hidden or
		 * detached rows stop reacting to download events.
		 */
		@Override
		protected void onWindowVisibilityChanged(int visibility) {
			super.onWindowVisibilityChanged(visibility);
			if (visibility == VISIBLE && getParent() != null && !isRegister) { // 进入页面且未注册过
				EventBus.getDefault().register(this);
				isRegister = true;
			} else if (visibility != VISIBLE || getParent() == null) {
				EventBus.getDefault().unregister(this);
				isRegister = false;
			}
		}

		public void init() {
			// Inflates into this LinearLayout as root, so the row itself is the convertView that
			// getView returns.
			inflate(getContext(), R.layout.new_home_list_item, this);
			imgAppIcon = (ImageView) findViewById(R.id.imgAppIcon);
			txtAppName = (TextView) findViewById(R.id.app_name);
			txtAppSize = (TextView) findViewById(R.id.app_size);
			btnDownLoad = (AppearanceText) findViewById(R.id.down_btn);
			app_introduction = (TextView) findViewById(R.id.app_introduction);
		}

		public void setData(AllAppUpdateBean.DataBean itemBean, int position) {
			String _app_introduction;
			String app_size;
			String appName;
			String pic_downLoadurl;
			mItemInfo = itemBean;
			pic_downLoadurl = itemBean.getHeadPictureSrc();
			appName = itemBean.getName();
			app_size = itemBean.getFilesize();
			_app_introduction = itemBean.getDes();
			SetNetIcon.setNetIcon(mContext, pic_downLoadurl, imgAppIcon);
			txtAppName.setText(appName);
			txtAppSize.setText(app_size);
			app_introduction.setText(_app_introduction);
			// The context must implement View.OnClickListener or this cast throws; the listener
			// set further down replaces this one, so clicks end in UpdateStatus.
			btnDownLoad.setOnClickListener((View.OnClickListener) mContext);
			btnDownLoad.setTag(position);
			// Default label only; InitData overwrites it for the no-task case and for most task
			// states.
			btnDownLoad.setText(R.string.download);
			txtAppSize.setText(app_size);
			// Computed from the package name and server version code, then passed to InitData,
			// which stores it again along with the other identity fields.
			gameVersion = AppInfoUtils.checkAppStatus(itemBean.getPackageX(), itemBean.getVersioncode());
			InitData(itemBean.getAppid(), itemBean.getName(), itemBean.getHeadPictureSrc(), itemBean.getDownloadUrl(), itemBean.getPackageX(), gameVersion, itemBean.getIs_down());

			btnDownLoad.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UpdateStatus();
				}
			});
		}

		public void InitData(String gameid, String gamename, String iconpath, String gameurl, String apkname, int gameversion, String downloadStatisticsState) { // 用来标示一个Item属于那个游戏
			this.gameId = gameid;
			this.gameName = gamename;
			this.iconPath = iconpath;
			this.gameUrl = gameurl;
			this.gameVersion = gameversion;
			this.apkName = apkname;
			this.downloadStatisticsState = downloadStatisticsState;
			// A task found here takes priority over the install check when choosing the label.
			TKDownloadTask task = TKDownloadManager.Instance().getTaskById(gameid);
			if (task == null) { // 更新下载项目的状态
				if (gameversion > 0) {
					btnDownLoad.setText(R.string.update);
				} else if (gameversion == -2) { // 未安装
					btnDownLoad.setText(R.string.download);
				} else {
					btnDownLoad.setText(R.string.open);
				}
				txtAppSize.setText(mItemInfo.getFilesize());
			} else {
				// Downloading and Failed tasks match no branch here, so the button keeps the text
				// set in setData.
				if (task.getState() == TKDownloadTaskState.Paused) {
					btnDownLoad.setText(R.string._continue);
					// Shows completed bytes formatted by Formatter, then " / ", then the bean's
					// size string as given.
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
				}
			}
		}

		/**
		 * 处理下载按钮的点击
		 */
		public void UpdateStatus() {
			// The no-task branches for an update and for an uninstalled app follow the same
			// network rule: on Wi-Fi the task is added at once; otherwise the boolean preference
			// under SET_NETWORK_WIFI_KEY (default false) decides, with false adding the task and
			// true handing a TKAppInfo to DownloadNetHint.initDialog instead.
			TKDownloadTask task = TKDownloadManager.Instance().getTaskById(gameId);
			if (task == null) {
				if (gameVersion > 0) {
					boolean is_wifi = DownloadNetHint.getInstance(mContext).isWifi(mContext);
					if (is_wifi){
						AddNewTask();
						return;
					}
					boolean isWifi = PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(), AppConstant.INSTANCE.getSET_NETWORK_WIFI_KEY(), false);
					if (!isWifi){
						AddNewTask();
					} else {
						TKAppInfo app = TKAppInfo.createTestApp(gameName, iconPath, gameUrl, apkName, gameId);
						DownloadNetHint.getInstance(mContext).initDialog(mContext,app);
					}
				} else if (gameVersion == -2) {// 状态没有获取到获则是未安装状态
					boolean is_wifi = DownloadNetHint.getInstance(mContext).isWifi(mContext);
					if (is_wifi){
						AddNewTask();
						return;
					}
					boolean isWifi = PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(), AppConstant.INSTANCE.getSET_NETWORK_WIFI_KEY(), false);
					if (!isWifi){
						AddNewTask();
					} else {
						TKAppInfo app = TKAppInfo.createTestApp(gameName, iconPath, gameUrl, apkName, gameId);
						DownloadNetHint.getInstance(mContext).initDialog(mContext,app);
					}
				} else { // 已安装状态
					// Any other gameVersion value means the app counts as installed, so the click
					// launches it.
					TKPM.TryStartApplication(apkName, getContext());
				}
				// Stops the task-based handling below from running when there is no task.
				return;
			}
			TKDownloadTaskState state = task.getState();
			// Checked before the state, so any task that reports it can pause is paused whatever
			// its state value.
			if (task.getCanPause()) {
				// 当前在下载中,则暂停下载
				TKDownloadManager.Instance().PauseTask(task);
			} else if (state == TKDownloadTaskState.Paused || state == TKDownloadTaskState.Failed) {
				// 暂停了,则继续下载 再开始下载之前先判断网络环境(wifi,4g,2/3G)
				boolean is_wifi = DownloadNetHint.getInstance(mContext).isWifi(mContext);
				if (is_wifi) {
					TKDownloadManager.Instance().StartTask(task);
					return;
				}
				boolean isWifi = PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(), AppConstant.INSTANCE.getSET_NETWORK_WIFI_KEY(), false);
				if (!isWifi) {
					TKDownloadManager.Instance().StartTask(task);
				} else {
					TKAppInfo app = TKAppInfo.createTestApp(gameName, iconPath, gameUrl, apkName, gameId);
					// Resuming off Wi-Fi with the preference set goes through reInstallDialog
					// rather than the initDialog used for new tasks.
					DownloadNetHint.getInstance(mContext).reInstallDialog(mContext, app);
				}

			} else if (state == TKDownloadTaskState.Complete) {
				// 下载完成了,安装
				TKPM.TryInstallApplication(task, mContext);
			} else if (state == TKDownloadTaskState.Installed) {
				TKPM.TryStartApplication(apkName, mContext);
			}
		}

		private void AddNewTask() {
			TKAppInfo app = TKAppInfo.createTestApp(gameName, iconPath, gameUrl, apkName, gameId);
			// For example, gameName "Foo" and gameId "12" give AppInfoUtils.path + "Foo12.apk".
			String savePath = AppInfoUtils.path + gameName + gameId + ".apk";
			TKDownloadTask newTask = new TKDownloadTask(app.Id, app.ApkUrl, savePath, app, downloadStatisticsState);
			TKDownloadManager.Instance().AddTask(newTask);
		}

		/**
		 * Maps a task's state to the button label and size text; called from the state and
		 * progress subscribers once the id already matches this row.
		 */
		public void configWithData(TKDownloadTask task) {
			gameId = task.Id;
			switch (task.getState()) {
			case Downloading:
				// The pause label appears only after the total size is known to be nonzero; until
				// then the button keeps its previous text.
				if (task.getTotalSize() != 0) {
					btnDownLoad.setText(R.string.pause);
				}
				txtAppSize.setText(Formatter.formatFileSize(mContext, task.getCompletedSize()) + " / " + mItemInfo.getFilesize());
				break;

			case Waiting:
				btnDownLoad.setText(R.string.wait);
				txtAppSize.setText(mItemInfo.getFilesize());
				break;
			case Paused:
				btnDownLoad.setText(R.string._continue);
				txtAppSize.setText(Formatter.formatFileSize(mContext, task.getCompletedSize()) + " / " + mItemInfo.getFilesize());
				break;
			case Complete:
				btnDownLoad.setText(R.string.install);
				txtAppSize.setText(mItemInfo.getFilesize());
				// When the preference under SET_NOTIFICATION_INSTALL is true, installation starts
				// right away from the task's local APK path.
				boolean auto_install = PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(), AppConstant.INSTANCE.getSET_NOTIFICATION_INSTALL(), false);
				if (auto_install){
					AppInfoUtils.installApp(mContext,task.GetLocalApkFilePath());
				}
				break;
			case Installed:
				btnDownLoad.setText(R.string.open);
				txtAppSize.setText(mItemInfo.getFilesize());
				// 安装完成后在updateList中移除该条安装的app
				for (int i = 0; i < MainActivity.updateList.size(); i++) {
					if (MainActivity.updateList.get(i).getAppid().equals(gameId)) {
						MainActivity.updateList.remove(i);
					}
				}
				break;
			default:
				break;
			}
		}

		/**
		 * MAIN delivery keeps these view updates on the UI thread.
		 */
		@Subscribe(threadMode = ThreadMode.MAIN)
		public void OnQueueChangedEvent(TKDownloadMessageTaskQueueChanged msg) {
			// Compared by value, so this matches whenever both ids hold the same characters.
			if (TextUtils.equals(msg.Id, gameId)) {
				// Re-checks the install status: 0 sets gameVersion to 0 so a later click opens the
				// app; any other value shows update and leaves gameVersion as it was.
				int getState = AppInfoUtils.checkAppStatus(mItemInfo.getPackageX(), mItemInfo.getVersioncode());
				if (getState == 0) {
					gameVersion = 0;
					btnDownLoad.setText(R.string.open);
				} else {
					btnDownLoad.setText(R.string.update);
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

		/**
		 * Same method name as the subscriber above, but EventBus dispatches on the parameter type;
		 * the progress message carries a map of tasks keyed by id, and only this row's entry is
		 * used.
		 */
		@Subscribe(threadMode = ThreadMode.MAIN)
		public void OnStateChangedEvent(TKDownloadMessageTaskProgress msg) {
			if (msg.tasks.containsKey(gameId)) {
				configWithData(msg.tasks.get(gameId));
			}
		}
	}
}
