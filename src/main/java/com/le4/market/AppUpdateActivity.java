/*
 * Shows the apps that have updates pending and lets the user download, install or open each one,
 * tracking progress as downloads run. The list is MainActivity.updateAppInfos itself, not a copy.
 * Clicks queue DownloadManager tasks through DownloadUitls, one row at a time or all at once. A
 * self-restarting two-second timer copies each task's state and percent back into the list and
 * relabels visible rows. A broadcast receiver reacts to package installs: it marks the matching
 * row updated, lowers the pending count saved as "can_upgrade_count", and refreshes the tab badge
 * and notification. The integer app_state codes drive both the click handling and the row labels.
 */
package com.le4.market;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.le4.adapter.AppUpdateAdapter;
import com.le4.application.KBaseActivity;
import com.le4.bean.AppInfo;
import com.le4.bean.DownloadInfo;
import com.le4.database.DBAdapter;
import com.le4.download.DownloadManager;
import com.le4.download.DownloadUitls;
import com.le4.util.BusinessUtils;
import com.le4.crash.NetworkUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedList;

public class AppUpdateActivity extends KBaseActivity {

	private AppUpdateAdapter mAppUpdateAdapter;
	private View appupdateNull;

	/**
	 * Taken from MainActivity.locaCheckUpdateAppInfos in findViewById; checkInstallComplete
	 * consults it so that an app already listed there is not appended to the update list.
	 */
	private ArrayList<AppInfo> localAppInfos;
	private ProgressDialog pDialog;
	/**
	 * Same list object as MainActivity.updateAppInfos, assigned in onCreate only when online, so
	 * it stays null offline; the receiver checks for that null before touching it.
	 */
	private ArrayList<AppInfo> updateAppInfos;
	/**
	 * Only one polling loop should run: startRefreshAdapter cancels the previous timer before
	 * creating a new one, and onDestroy cancels the last.
	 */
	private CountDownTimer mCountDownTimer;

	private ListView mListView;
	private String getAllSize;
	/**
	 * Running total in MB, added to by getAllUpdateSize and formatted for all_update_size.
	 */
	private float installed_size;

	private ImageButton backIB;
	private ImageButton searchIB;
	private ImageButton downIB;
	private TextView nameTV;
	private TextView all_update_size;
	private TextView all_update_btn;
	private RelativeLayout all_update_view;

	private DBAdapter mAdapter;
	private LinkedList<String> downloadLinkedList;
	private int currentDownloadingSize = 0;
	/**
	 * One fixed id, so notify replaces the earlier upgrade notification and cancel removes it.
	 */
	public static final int mNotificationId = 100;

	private NotificationManager mNotificationManager = null;
	private Notification mNotification = null;
	/**
	 * Pending update count, set to the list size in onCreate and decremented once per
	 * PACKAGE_ADDED broadcast while the list is non-empty.
	 */
	private int num;
	/**
	 * Checked for null before showUpgradeNotification, which reads up to three app names from its
	 * mAppInfos.
	 */
	private AppInfo updaAppInfo;
	/**
	 * Value of the "goToUpdate" extra; "1" makes onCreate refresh the bottom tab count.
	 */
	private String haveUpdateNum;

	// 应用安装、卸载及下载删除广播监听
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		// Example: with num 3, an install broadcast drops it to 2, reissues the notification for 2
		// if updaAppInfo is set, stores 2 and sets the badge to 2; the install that brings num to
		// 0 stores 0, cancels the notification and clears the badge.
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED") && updateAppInfos != null) {
				// The data string has the form "package:<name>", so dropping the 8-character
				// "package:" prefix leaves the package name.
				String packageName = intent.getDataString().substring("package:".length());
				isCompleteInstall(packageName);

				// num is decremented for every added package while the list is non-empty, whether
				// or not that package is in the list.
				if (updateAppInfos.size() > 0) {
					num--;

					if (num > 0) {
						if (updaAppInfo != null) {
							showUpgradeNotification(num);
						}
						BusinessUtils.getSharedPreference(AppUpdateActivity.this).edit().putInt("can_upgrade_count", num).commit();
						// 刷新底部标签显示数量
						BusinessUtils.refreshTabDownloadCount(AppUpdateActivity.this, num);

					} else {
						BusinessUtils.getSharedPreference(AppUpdateActivity.this).edit().putInt("can_upgrade_count", 0).commit();
						// Cancelling removes any update notification already showing.
						mNotificationManager.cancel(mNotificationId);
						// 刷新底部标签显示数量
						BusinessUtils.refreshTabDownloadCount(AppUpdateActivity.this, 0);
					}
				} else {
					// With an empty list there is no count to lower, so the notification is
					// removed and the stored count zeroed.
					mNotificationManager.cancel(mNotificationId);
					BusinessUtils.getSharedPreference(AppUpdateActivity.this).edit().putInt("can_upgrade_count", 0).commit();
				}

			}
			if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
				String packageName = intent.getDataString().substring("package:".length());
				if (packageName != null && packageName.length() > 0) {
				}
			}

			if (intent.getAction().equals("android.intent.action.DownloadDelete")) {
				intent.getStringExtra("package");
			}
		}
	};

	/**
	 * Base-class hook that binds the header and list views. It routes their clicks to this
	 * activity's onClick. onCreate later uses mListView and all_update_view, so this must have run
	 * during super.onCreate.
	 */
	@Override
	public void findViewById() {
		backIB = (ImageButton) findViewById(R.id.head_back_ib);
		searchIB = (ImageButton) findViewById(R.id.head_search_ib);
		downIB = (ImageButton) findViewById(R.id.head_download_ib);
		nameTV = (TextView) findViewById(R.id.head_title_tv);
		nameTV.setText("软件更新");
		backIB.setOnClickListener(this);
		searchIB.setOnClickListener(this);
		downIB.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.appupdate_ListView);
		all_update_size = (TextView) findViewById(R.id.all_update_size);
		all_update_btn = (TextView) findViewById(R.id.all_update_btn);
		all_update_btn.setOnClickListener(this);
		all_update_view = (RelativeLayout) findViewById(R.id.all_update_view);
		appupdateNull = findViewById(R.id.appupdate_null);
		localAppInfos = MainActivity.locaCheckUpdateAppInfos;
	}

	/**
	 * The row upgrade button carries its position in updateAppInfos as a tag stored under its own
	 * id. Its action follows app_state: -1 (waiting) does nothing, 1 installs the downloaded file,
	 * 3 launches the app, and 2, 4 or 5 queue a download.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.all_update_btn:
			// 开启多线程下载
			startMultiTask();
			break;
		case R.id.head_back_ib:
			finish();
			break;
		case R.id.head_search_ib:
			Intent mIntent = new Intent();
			mIntent.setClass(AppUpdateActivity.this, SearchActivity.class);
			startActivity(mIntent);
			break;
		case R.id.head_download_ib:
			Intent Intent_d = new Intent();
			Intent_d.setClass(AppUpdateActivity.this, DownloadManagerActivity.class);
			startActivity(Intent_d);
			break;
		case R.id.appupdate_btUpgrade:
			int childPosition = (Integer) v.getTag(R.id.appupdate_btUpgrade);
			String packageName = updateAppInfos.get(childPosition).packageName;
			// Restarts the polling loop so the row shows its new state within two seconds.
			startRefreshAdapter();
			AppInfo appInfoBean = updateAppInfos.get(childPosition);
			if (appInfoBean.app_state == -1) {

			} else {
				if (appInfoBean.app_state == 1) {
					// The APK path is the download directory plus a file name derived from the
					// URL, matching fileDir and fileName in startUpgradeOne.
					String fileName = BusinessUtils.getFileNameFromUrl(appInfoBean.downloadUrl);
					String fileDir = DownloadUitls.getDownloadPath(this);
					// 安装app应用
					BusinessUtils.installApk(this, fileDir + fileName);
				} else if (appInfoBean.app_state == 3) {
					PackageManager packageManager = getPackageManager();
					// getLaunchIntentForPackage返回一个启动你要启动的应用的的intent,
					// 没找到的话返回null
					Intent intent = new Intent();
					// getLaunchIntentForPackage returns null for an app with no launcher entry;
					// startActivity then throws, and the catch shows a toast instead.
					intent = packageManager.getLaunchIntentForPackage(packageName);
					try {
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), getString(R.string.download_open_app_error), Toast.LENGTH_SHORT).show();
					}

				} else if ((appInfoBean.app_state == 4) || (appInfoBean.app_state == 2) || (appInfoBean.app_state == 5)) {
					startUpgradeOne(childPosition);

				}
			}
			break;
		}
	}

	/**
	 * Empty on purpose: the data comes from MainActivity's static lists, not from a server call
	 * here.
	 */
	@Override
	public void getDataFromServer() {

	}

	/**
	 * Builds a DownloadInfo from the row's AppInfo and queues it. A result of 0 marks the row 0
	 * (downloading). A result of -1 marks it -1 (waiting) and relabels the visible row to "等待" at
	 * once, without waiting for the next poll.
	 */
	private void startUpgradeOne(int childPosition) {

		AppInfo appInfoBean = updateAppInfos.get(childPosition);

		DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.isLocalApp = 1;
		downloadInfo.appName = appInfoBean.appName;
		downloadInfo.app_id = appInfoBean.appid;
		downloadInfo.appDownloadUrl = appInfoBean.downloadUrl;
		downloadInfo.app_icon_url = appInfoBean.headPictureSrc;
		downloadInfo.fileName = BusinessUtils.getFileNameFromUrl(appInfoBean.downloadUrl);
		downloadInfo.fileDir = DownloadUitls.getDownloadPath(this);
		downloadInfo.totalSizeName = "";
		downloadInfo.packageName = appInfoBean.packageName;

		DownloadManager downloadManager = new DownloadManager(this, downloadInfo);
		int result = DownloadUitls.addDownloadTask(downloadManager);

		if (result == 0) {
			appInfoBean.app_state = 0;
		} else if (result == -1) {
			appInfoBean.app_state = -1;
			// Child index equals list position minus first visible position; row 7 with rows 5
			// onward on screen is child 2.
			int visiblePosition = mListView.getFirstVisiblePosition();
			View conView = mListView.getChildAt(childPosition - visiblePosition + 0);
			TextView txtDownloadMessage = (TextView) conView.findViewById(R.id.appupdate_txtDownloadMessage);
			TextView btUpgrade = (TextView) conView.findViewById(R.id.appupdate_btUpgrade);
			txtDownloadMessage.setVisibility(View.GONE);
			btUpgrade.setText("等待");
		}

		startRefreshAdapter();
	}

	/**
	 * 全部升级多线程下载
	 */
	private void startMultiTask() {
		// Queues every row in state 2, 4 or 5 on a background thread. This method maps
		// addDownloadTask result 1 to state 0 and result 2 to state 1, while startUpgradeOne maps
		// 0 and -1. Polling starts immediately on the UI thread instead of waiting for the task to
		// finish.
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... arg0) {
				int size = updateAppInfos.size();
				for (int i = 0; i < size; i++) {
					// 取出每个应用对象的bean
					AppInfo appInfoBean = updateAppInfos.get(i);
					String s = getAllSize + updateAppInfos.get(i).newAppsize;
					getAllSize = getAllSize + updateAppInfos.get(i).newAppsize;
					if ((appInfoBean.app_state == 2) || (appInfoBean.app_state == 4) || (appInfoBean.app_state == 5)) {
						// app下载信息bean
						DownloadInfo downloadInfo = new DownloadInfo();
						downloadInfo.isLocalApp = 1;
						downloadInfo.appName = appInfoBean.appName;
						downloadInfo.app_id = appInfoBean.appid;
						downloadInfo.appDownloadUrl = appInfoBean.downloadUrl;
						downloadInfo.app_icon_url = appInfoBean.headPictureSrc;
						downloadInfo.fileName = BusinessUtils.getFileNameFromUrl(appInfoBean.downloadUrl);
						downloadInfo.fileDir = DownloadUitls.getDownloadPath(AppUpdateActivity.this);
						downloadInfo.totalSizeName = "";
						downloadInfo.packageName = appInfoBean.packageName;

						DownloadManager downloadManager = new DownloadManager(AppUpdateActivity.this, downloadInfo);
						// Sets the static context inside DownloadUitls to this activity before
						// each task is queued.
						DownloadUitls.mContext = AppUpdateActivity.this;
						int result = DownloadUitls.addDownloadTask(downloadManager);

						if (result == 1) {
							appInfoBean.app_state = 0;
						} else if (result == 2) {
							appInfoBean.app_state = 1;
						}
					}
				}

				return "";
			}
		}.execute("");

		// 下载

		startRefreshAdapter();
	}

	/**
	 * The timer runs for 2000 ms and then calls refreshAdaper. It restarts itself in onFinish,
	 * which makes an endless two-second poll until cancelled; onTick is unused.
	 */
	private void startRefreshAdapter() {
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		mCountDownTimer = new CountDownTimer(2000L, 1000L) {
			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {
				refreshAdaper();
				this.start();

			}
		};
		mCountDownTimer.start();
	}

	/**
	 * 刷新适配器中下载百分比
	 */
	private void refreshAdaper() {
		// Runs on the UI thread through the timer. For each update row it scans the download queue
		// for a task with the same app id and copies percent, state and sizes into the AppInfo. If
		// the row is on screen, its button label is then set from the state. The cost is rows
		// times tasks per poll.
		int legnth = DownloadUitls.getInstance().size();
		int tempCount = updateAppInfos.size();

		// appCount always equals tempCount, so an empty list skips all work.
		int appCount;
		if (tempCount > 0) {
			appCount = tempCount;
		} else {
			appCount = 0;
		}

		if (appCount > 0) {

			for (int i = 0; i < appCount; i++) {
				if (i < tempCount) {
					// 取出应用id
					String app_id = updateAppInfos.get(i).appid;

					for (int j = 0; j < legnth; j++) {
						String item_app_id = DownloadUitls.getInstance().get(j).getAppId();
						int visiblePosition = mListView.getFirstVisiblePosition();

						// 获取在当前屏幕内的绑定数据的view
						View conView = mListView.getChildAt(i - visiblePosition + 0);

						if ((app_id != null) && (app_id.equals(item_app_id))) {

							long percent = DownloadUitls.getInstance().get(j).getDownloadPercent();
							int currentState = DownloadUitls.getInstance().get(j).mDownloadInfo.download_state;
							updateAppInfos.get(i).currentPrecent = (int) percent;
							updateAppInfos.get(i).app_state = currentState;
							updateAppInfos.get(i).download_size = DownloadUitls.getInstance().get(j).getDownloadSize();
							updateAppInfos.get(i).total_size = DownloadUitls.getInstance().get(j).getTotalSize();
							// 如果下载百分比为100,则其状态为已经完成：1
							int currentPrecent = updateAppInfos.get(i).currentPrecent;
							if (conView != null) {

								TextView appupdate_down_text = (TextView) conView.findViewById(R.id.appupdate_down_text);
								TextView btUpgrade = (TextView) conView.findViewById(R.id.appupdate_btUpgrade);
								// Labels by state: 100% or 1 shows "安装" and forces state 1 so the
								// next click installs. -1 shows "等待", 2 "继续", 3 "打开", 4 "更新", 5
								// "重试" and 7 "已更新". Any other state, such as 0 while downloading,
								// shows the percent with "暂停".
								int adapterDoanloadState = updateAppInfos.get(i).app_state;
								// 下载百分比为100或状态为1时，已经完成，应显示安装按钮
								if ((currentPrecent == 100) || (adapterDoanloadState == 1)) {

									updateAppInfos.get(i).app_state = 1;
									btUpgrade.setText("安装");
									appupdate_down_text.setText("");
									btUpgrade.setBackgroundResource(R.drawable.pipadowload_green);

								} else if (adapterDoanloadState == -1) {

									btUpgrade.setText("等待");
									appupdate_down_text.setText("");
									btUpgrade.setBackgroundResource(R.drawable.pipadowload_green);
								} else if (adapterDoanloadState == 2) {

									btUpgrade.setVisibility(View.VISIBLE);
									btUpgrade.setText("继续");
									appupdate_down_text.setText("");
									btUpgrade.setBackgroundResource(R.drawable.pipadowload_green);
								} else if (adapterDoanloadState == 3) {
									// 3表示安装，即打开
									btUpgrade.setVisibility(View.VISIBLE);
									btUpgrade.setText("打开");
									appupdate_down_text.setText("");
									btUpgrade.setBackgroundResource(R.drawable.pipadowload_green);
								} else if (adapterDoanloadState == 4) {

									btUpgrade.setVisibility(View.VISIBLE);
									btUpgrade.setText("更新");
									appupdate_down_text.setText("");
									btUpgrade.setBackgroundResource(R.drawable.pipadowload_green);
								} else if (adapterDoanloadState == 5) {

									btUpgrade.setVisibility(View.VISIBLE);
									btUpgrade.setText("重试");
									appupdate_down_text.setText("");
									btUpgrade.setBackgroundResource(R.drawable.pipadowload_green);
								} else if (adapterDoanloadState == 7) {

									btUpgrade.setVisibility(View.VISIBLE);
									btUpgrade.setText("已更新");
									appupdate_down_text.setText("");
									btUpgrade.setBackgroundResource(R.drawable.pipadowload_green);

								} else {
									appupdate_down_text.setText(updateAppInfos.get(i).currentPrecent + "%");
									btUpgrade.setText("暂停");
									btUpgrade.setBackgroundResource(R.drawable.pipadowload_green);
								}

							}
						}
					}
				}
			}
		}

	}

	/***********************************************************************************************************
	 * 判断安装是否完成
	 */
	private void isCompleteInstall(String packageName) {
		// Called from the install broadcast. Matching rows that are on screen get state 3, a
		// hidden message and a non-clickable "已更新" button. A matching row that is scrolled off
		// screen keeps its state. checkInstallComplete then handles packages that are not in the
		// list.
		BusinessUtils.getInstallApp(this);
		int count_canupgrade = updateAppInfos.size();
		if (count_canupgrade > 0) {
			for (int i = 0; i < count_canupgrade; i++) {
				String name = updateAppInfos.get(i).packageName;
				if (packageName.equals(name)) {
					int visiblePosition = mListView.getFirstVisiblePosition();
					// 获取在当前屏幕内的绑定数据的view
					View conView = mListView.getChildAt(i - visiblePosition + 0);
					if (conView != null) {
						TextView btUpgrade = (TextView) conView.findViewById(R.id.appupdate_btUpgrade);
						TextView txtDownloadMessage = (TextView) conView.findViewById(R.id.appupdate_txtDownloadMessage);
						updateAppInfos.get(i).app_state = 3;
						txtDownloadMessage.setVisibility(View.GONE);
						btUpgrade.setText("已更新");
						btUpgrade.setClickable(false);
					}
				}
			}
		}
		// 检查是否安装完成
		checkInstallComplete(packageName);
	}

	/**
	 * 检查是否有新安装的App存在
	 * 
	 * @param packageName
	 */
	private void checkInstallComplete(String packageName) {
		// Appends a newly installed package that is not already in the list as a fresh AppInfo
		// built from its PackageInfo. The app must not carry FLAG_SYSTEM, and it must not be found
		// in localAppInfos, using AppInfo's equals. The final notify redraws any state changes
		// made by isCompleteInstall as well.
		int length = updateAppInfos.size();
		boolean isHavePackageName = false;
		for (int i = 0; i < length; i++) {
			if (packageName.equals(updateAppInfos.get(i).packageName)) {
				isHavePackageName = true;
			}
		}
		if (!isHavePackageName) {

			PackageInfo mPackageInfo = BusinessUtils.getPackageInfo(this, packageName);

			AppInfo tmpInfo = new AppInfo();
			tmpInfo.appName = mPackageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
			tmpInfo.packageName = mPackageInfo.packageName;
			tmpInfo.versionName = mPackageInfo.versionName;
			tmpInfo.versionCode = mPackageInfo.versionCode;
			// app_install_location is 1 for external storage and 0 for internal.
			if (isInstallOnSDCard(mPackageInfo.packageName)) {
				// 装在sd卡上
				tmpInfo.app_install_location = 1;
			} else {// 默认装在手机上
				tmpInfo.app_install_location = 0;
			}
			tmpInfo.appIcon = mPackageInfo.applicationInfo.loadIcon(getPackageManager());

			// 只添加非系统程序，且本地列表中尚未包含该程序
			if (((mPackageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) && !localAppInfos.contains(tmpInfo)) {
				updateAppInfos.add(tmpInfo);
				if (mAppUpdateAdapter != null) {
					mAppUpdateAdapter.notifyDataSetChanged();
				}
			}

		}
		if (mAppUpdateAdapter != null) {
			mAppUpdateAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 检查是安装在sd卡
	 * 
	 * @param packageName
	 * @return
	 */
	private boolean isInstallOnSDCard(String packageName) {
		// FLAG_EXTERNAL_STORAGE exists only from API 8, so older devices and unknown packages
		// (NameNotFoundException) both report false.
		boolean isSD = false;
		PackageManager packageManager = getPackageManager();
		try {
			ApplicationInfo i = packageManager.getApplicationInfo(packageName, 0);
			if (Build.VERSION.SDK_INT >= 8) {
				if ((i.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
					isSD = true;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return isSD;
	}

	/**
	 * 计算更新总大小
	 */
	public void getAllUpdateSize() throws ParseException {
		// Each newAppsize loses its last two characters before parsing: "12.5MB" and "3.25MB" give
		// 12.5 + 3.25 = 15.75, shown as "15.75MB". Text that doesn't parse throws
		// NumberFormatException, not the declared ParseException.
		for (int i = 0; i < updateAppInfos.size(); i++) {
			String _app_size = updateAppInfos.get(i).newAppsize.substring(0, updateAppInfos.get(i).newAppsize.length() - 2);
			installed_size += Float.parseFloat(_app_size);
		}

		all_update_size.setText("全部大小：" + formateRate(String.valueOf(installed_size)) + "MB");
	}

	/**
	 * 格式化浮点数，小数点后留两位
	 * 
	 * @param rateStr
	 * @return
	 */
	public String formateRate(String rateStr) {

		// Truncates rather than rounds to two decimals, padding a single decimal digit with 0.
		// "15.7" gives dianAfter "15." and afterData "7", padded to "70", producing "15.70";
		// "3.14159" becomes "3.14".
		if (rateStr.indexOf(".") != -1) {
			int num = rateStr.indexOf(".");
			String dianAfter = rateStr.substring(0, num + 1);
			String afterData = rateStr.replace(dianAfter, "");
			if (afterData.length() < 2) {
				afterData = afterData + "0";
			}
			rateStr = rateStr.substring(0, num) + "." + afterData.substring(0, 2);
		} else {
			if (rateStr == "1") {
				rateStr = "100";
			}
		}

		return rateStr;
	}

	// 按任意键关闭界面
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Any key, not only Back, finishes the screen before the default handling runs.
		finish();
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Base-class hook supplying the layout whose ids findViewById looks up.
	 */
	@Override
	public void setContentLayout() {
		setContentView(R.layout.app_update_activity);
	}

	/**
	 * 显示Notification
	 */
	public void showUpgradeNotification(int num) {
		// The tap reopens this activity single-top with goToUpdate "0", so onCreate skips the tab
		// refresh. The body names at most three apps: with num 2 and names A, B, C it reads
		// "A、B、C等可以更新！" under the title "你有2款必备应用可以升级". Cancelling before notify replaces any
		// shown copy, and FLAG_AUTO_CANCEL dismisses it when tapped.
		Intent completingIntent = new Intent();
		completingIntent.putExtra("notification_main_flag", 4);// 表示跳转至可更新界面
		completingIntent.putExtra("goToUpdate", "0");
		completingIntent.setClass(AppUpdateActivity.this, AppUpdateActivity.class);
		completingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent mPendingIntent = PendingIntent.getActivity(AppUpdateActivity.this, 0, completingIntent, 0);
		mNotification.icon = R.mipmap.ic_launcher;
		mNotification.tickerText = "你有" + num + "款必备应用可以升级";

		mNotification.contentIntent = mPendingIntent;

		if (updaAppInfo.mAppInfos.size() >= 3) {

			String one = updaAppInfo.mAppInfos.get(0).appName;
			String two = updaAppInfo.mAppInfos.get(1).appName;
			String three = updaAppInfo.mAppInfos.get(2).appName;

			mNotification.setLatestEventInfo(AppUpdateActivity.this, "你有" + num + "款必备应用可以升级", one + "、" + two + "、" + three + "等可以更新！", mPendingIntent);

		} else if (updaAppInfo.mAppInfos.size() >= 2 && updaAppInfo.mAppInfos.size() < 3) {

			String one = updaAppInfo.mAppInfos.get(0).appName;
			String two = updaAppInfo.mAppInfos.get(1).appName;

			mNotification.setLatestEventInfo(AppUpdateActivity.this, "你有" + num + "款必备应用可以升级", one + "、" + two + "可以更新！", mPendingIntent);

		} else if (updaAppInfo.mAppInfos.size() >= 1 && updaAppInfo.mAppInfos.size() < 2) {

			String one = updaAppInfo.mAppInfos.get(0).appName;
			mNotification.setLatestEventInfo(AppUpdateActivity.this, "你有" + num + "款必备应用可以升级", one + "可以更新！", mPendingIntent);

		} else if (updaAppInfo.mAppInfos.size() < 1) {

			mNotification.setLatestEventInfo(AppUpdateActivity.this, "你有" + num + "款必备应用可以升级", "可以更新！", mPendingIntent);

		}

		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.cancel(mNotificationId);
		mNotificationManager.notify(mNotificationId, mNotification);
	}

	/**
	 * Stops the polling loop so it no longer touches this activity's views. A single
	 * unregisterReceiver removes the receiver for both filters registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * The package filter needs the "package" data scheme because install broadcasts carry a
	 * package: URI. The custom DownloadDelete broadcast carries no data and would not match a
	 * filter with a scheme, so it gets its own filter. Offline, the list is never loaded and the
	 * screen stays empty.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册app安装和卸载广播
		IntentFilter intentFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
		intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
		intentFilter.addDataScheme("package");
		registerReceiver(mBroadcastReceiver, intentFilter);

		// 删除某应用
		IntentFilter download_delete = new IntentFilter();
		download_delete.addAction("android.intent.action.DownloadDelete");
		registerReceiver(mBroadcastReceiver, download_delete);

		// 从点击可升级Notification进入此界面
		haveUpdateNum = getIntent().getStringExtra("goToUpdate");

		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotification = new Notification();

		if (NetworkUtils.getNetworkState(this) == NetworkUtils.TYPE_NO) {
			hidePDialog();

		} else {

			updateAppInfos = MainActivity.updateAppInfos;
			if (updateAppInfos != null && updateAppInfos.size() > 0) {
				mAppUpdateAdapter = new AppUpdateAdapter(updateAppInfos, this);
				// Starts the pending count at the list size for the install receiver to lower.
				num = updateAppInfos.size();
				mListView.setAdapter(mAppUpdateAdapter);
				all_update_view.setVisibility(View.VISIBLE);

				if ("1".equals(haveUpdateNum)) {
					// 刷新底部标签显示数量
					BusinessUtils.refreshTabDownloadCount(this, updateAppInfos != null ? updateAppInfos.size() : 0);
				}

				hidePDialog();
				// 下载
				startRefreshAdapter();
			} else {
				// No updates: hides the list and the update-all bar and shows the empty view.
				hidePDialog();
				mListView.setVisibility(View.GONE);
				all_update_view.setVisibility(View.GONE);
				appupdateNull.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Shows a progress dialog that an outside touch cannot close; hidePDialog dismisses it.
	 */
	private void openDialog() {
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("请搔等...");
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.show();

	}

	/**
	 * Clearing the reference makes further calls do nothing until openDialog creates a new dialog.
	 */
	private void hidePDialog() {
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}

	}
}
