/*
 * Shows download tasks in a two-group expandable list and lets the user pause, resume, install,
 * open or delete them. Group 0 holds the tasks from getAllDownloadTask(null), and group 1 holds
 * the finished ones from getAllDownloadTask(true). onCreate schedules getRefreshData twice through
 * 500 ms timers. Each run reads the database on a worker thread, fills mArrayList and posts
 * RENEW_ANDAPTER, so setAdapterData binds the list and starts a repeating 500 ms poll. The poll,
 * refreshAdaper, copies progress from the live DownloadUitls tasks into group 0 rows and moves
 * completed rows to group 1. Receivers, the handler and the click paths all mutate the same
 * mArrayList on the main thread.
 */
package com.le4.market;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.le4.adapter.ManagerDownloadAdapter;
import com.le4.application.KBaseActivity;
import com.le4.bean.AppInfo;
import com.le4.bean.DownloadInfo;
import com.le4.database.DBAdapter;
import com.le4.download.DownloadManager;
import com.le4.download.DownloadUitls;
import com.le4.util.BusinessUtils;
import com.le4.crash.NetworkUtils;

import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

public class DownloadManagerActivity extends KBaseActivity {
	private ImageButton backIB, searchIB, downIB;
	private TextView nameTV;
	private ExpandableListView listviewDownload;
	private ProgressDialog pDialog;
	private ManagerDownloadAdapter mDownloadExpandableListAdapter;
	private View loadMoreView;
	/**
	 * Polling timer created in setAdapterData. It restarts itself from onFinish, so it keeps
	 * running until it is cancelled.
	 */
	private CountDownTimer mCountDownTimer;
	// 组名
	private String[] group = { "", "" };
	/**
	 * Message codes for mHandler. MSG_NOTIFY_ADAPTER has no case of its own, so it lands in the
	 * default branch, which does nothing.
	 */
	private final static int RENEW_ANDAPTER = 0;
	private static final int MSG_ADAPTER_SETVISIBLE = 1;
	private static final int MSG_NOTIFY_ADAPTER = 2;
	private static final int MSG_NOTIFY_ADAPTER_EVERY_ITEM = 3;

	private TextView txtNoData;

	/**
	 * Static, so these outlive this activity instance. The worker thread in getRefreshData
	 * reassigns both on every load.
	 */
	private static ArrayList<DownloadInfo> mDownloadInfos;
	private static ArrayList<DownloadInfo> overArrayList;

	/**
	 * Outer list in group order: index 0 holds unfinished tasks and index 1 holds finished tasks.
	 * It is empty until the first getRefreshData run adds both. The adapter is built over this
	 * same object, so loads refill it in place with clear and add rather than replacing it.
	 */
	private ArrayList<ArrayList<DownloadInfo>> mArrayList = new ArrayList<ArrayList<DownloadInfo>>();

	private static DBAdapter mDbAdapter;

	/**
	 * Rows of the "installed_app" table with isUserApp = 0, sorted by appName. setAdapterData
	 * matches finished packages against this list.
	 */
	private ArrayList<AppInfo> appList;
	private View expandView;
	FinalDb db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setPopStack(false);
		setPushStack(false);
		super.onCreate(savedInstanceState);

		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package added and removed broadcasts carry a package: data URI, so the filter only
		// matches them once this scheme is added.
		intentFilter.addDataScheme("package");
		registerReceiver(mBroadcastReceiver, intentFilter);

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, mFilter);

		// Registers mBroadcastReceiver a second time with another filter. The single
		// unregisterReceiver call in onDestroy removes both filters.
		IntentFilter download_delete = new IntentFilter();
		download_delete.addAction("android.intent.action.pause");
		registerReceiver(mBroadcastReceiver, download_delete);

		// This load and the one scheduled by getDataFromServer both run about 500 ms later. Each
		// load clears and refills mArrayList.
		refreshDownlaodTask();
		
		//用于筛选已安装下载的app
		db = FinalDb.create(this, "installed_app", true);
		appList = new ArrayList<AppInfo>();
		appList = (ArrayList<AppInfo>) db.findAllByWhere(AppInfo.class, "isUserApp = 0", "appName asc");
		
		getDataFromServer();
	}

	// 提供逻辑处理，下载界面每次点击进来需要刷新一次
	public void refreshDownlaodTask() {
		openDialog();
		// Only onFinish matters. After about 500 ms it closes the dialog and starts the load.
		new CountDownTimer(500, 400) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				hidePDialog();
				getRefreshData();

			}
		}.start();
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.downloadmanager_old_layout);
	}

	@Override
	public void findViewById() {
		backIB = (ImageButton) findViewById(R.id.head_back_ib);
		searchIB = (ImageButton) findViewById(R.id.head_search_ib);
		downIB = (ImageButton) findViewById(R.id.head_download_ib);
		searchIB.setVisibility(View.GONE);
		downIB.setVisibility(View.GONE);
		nameTV = (TextView) findViewById(R.id.head_title_tv);
		nameTV.setText("下载管理");
		backIB.setOnClickListener(this);
		listviewDownload = (ExpandableListView) findViewById(R.id.listviewDownload);
		txtNoData = (TextView) findViewById(R.id.txtNoData);
		// The footer is added here, before setAdapterData attaches the adapter. Older ListView
		// versions only accept footers added before setAdapter.
		loadMoreView = getLayoutInflater().inflate(R.layout.download_manager_listview_footerview, null);
		listviewDownload.addFooterView(loadMoreView);
	}

	@Override
	public void onClick(View v) {

		int viewId = v.getId();
		switch (viewId) {
		case R.id.head_back_ib:
			finish();
			break;
		case R.id.btnDownloadState:
			// Both tags must be set as Integers on the button: the plain tag holds the group and
			// the R.id.txtAppName tag holds the child. A missing tag makes the cast throw.
			int mgroupPosition = (Integer) v.getTag();
			int mchildPosition = (Integer) v.getTag(R.id.txtAppName);
			DownloadInfo mdownloadInfo = mDownloadExpandableListAdapter.child
					.get(mgroupPosition).get(mchildPosition);
			progressDownloadState(mgroupPosition, mchildPosition, mdownloadInfo);
			break;
		case R.id.download_delete:
			final int bigPosition = (Integer) v.getTag();
			final int smallPosition = (Integer) v.getTag(R.id.download_delete);
			// Both branches delete the same row. Below API 14 the follow-up message also dismisses
			// the progress dialog. The work is posted so that it runs after this click returns,
			// using the positions captured at click time.
			if (Build.VERSION.SDK_INT < 14) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						DownloadInfo _downloadInfo = mDownloadExpandableListAdapter.child
								.get(bigPosition).get(smallPosition);
						cancleDownlaod(bigPosition, smallPosition, _downloadInfo);
						mHandler.sendEmptyMessage(MSG_ADAPTER_SETVISIBLE);
					}
				});

			}
			if (Build.VERSION.SDK_INT >= 14) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						DownloadInfo mdownloadInfo = mDownloadExpandableListAdapter.child
								.get(bigPosition).get(smallPosition);
						cancleDownlaod(bigPosition, smallPosition,
								mdownloadInfo);
						
						mHandler.sendEmptyMessage(MSG_NOTIFY_ADAPTER_EVERY_ITEM);
					}
				});
			}

			break;
		default:
			break;
		}

	}

	// 暂停、继续、安装、打开
	private void progressDownloadState(int groupPosition, int childPosition,
			DownloadInfo downloadInfo) {
		String app_id = downloadInfo.app_id;

		// The row view is found by offsetting the child index from the first visible row, plus one
		// for the group header. conView is null when the row is off screen, and then only the data
		// and the database change here.
		int visiblePosition = listviewDownload.getFirstVisiblePosition();
		View conView = listviewDownload.getChildAt(childPosition
				- visiblePosition + 1);

		int app_state = downloadInfo.download_state;
		if (app_state == 1) {
			// fileDir and fileName are joined with no separator added.
			String path = downloadInfo.fileDir + downloadInfo.fileName;
			BusinessUtils.installApk(DownloadManagerActivity.this, path);
		} else if (app_state == 3) {
			// getLaunchIntentForPackage returns null for a package with no launch activity.
			// startActivity then throws, so the toast also covers that case.
			PackageManager packageManager = getPackageManager();
			Intent intent = new Intent();
			intent = packageManager
					.getLaunchIntentForPackage(downloadInfo.packageName);
			try {
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(
						getApplicationContext(),
						getString(R.string.download_open_app_error),
						Toast.LENGTH_SHORT).show();
			}
		} 
		//downloading  ->pause
		else if (app_state == 0) {
			// Pausing sets state 2 in memory and in the database, stops the transfer, then drops
			// the live task, passing state 2.
			mArrayList.get(groupPosition).get(childPosition).download_state = 2;
			mDbAdapter.updateDownloadState(app_id,
					2);
			DownloadUitls.pauseDownloding(DownloadManagerActivity.this, app_id);
			DownloadUitls.deleTaskByDownloadUrl(DownloadManagerActivity.this,
					app_id, 2);
			if (conView != null) {
				((TextView) (conView.findViewById(R.id.btnDownloadState)))
				.setText("继续");
				((TextView) (conView.findViewById(R.id.btnDownloadState)))
				.setBackgroundResource(R.drawable.pipadowload_green);
			}
		}
		//pasue -> downloading
		//retry ->downloading
		else if(app_state == 2 || app_state == 5){
			
			// Resuming needs a network. addDownloadTask returning 0 means the task started, so the
			// row becomes state 0 and shows the pause label. Returning -1 means it was queued, so
			// the row becomes state -1, "waiting". Any other result leaves the state as it was.
			int netType = NetworkUtils.getNetworkState(this);
			if (netType == NetworkUtils.TYPE_NO) {
				Toast.makeText(this, getString(R.string.toast_message_1), Toast.LENGTH_SHORT).show();
			} else {
				DownloadManager downloadManager = new DownloadManager(DownloadManagerActivity.this , downloadInfo);
				int result = DownloadUitls.addDownloadTask(downloadManager);
				if (result == 0) {
					mArrayList.get(groupPosition).get(childPosition).download_state = 0;
					DownloadUitls.refreshDownlaodState(app_id,0);
					mDbAdapter.updateDownloadState(app_id,0);
					if (conView != null) {
						((TextView) (conView.findViewById(R.id.btnDownloadState)))
						.setText("暂停");
						((TextView) (conView.findViewById(R.id.btnDownloadState)))
						.setBackgroundResource(R.drawable.pipadowload_green);
					}
				} else if (result == -1) {
					mArrayList.get(groupPosition).get(childPosition).download_state = -1;
					DownloadUitls.refreshDownlaodState(app_id,-1);
					mDbAdapter.updateDownloadState(app_id,-1);
					if (conView != null) {
						((TextView) (conView.findViewById(R.id.btnDownloadState)))
						.setText("等待");
						((TextView) (conView.findViewById(R.id.btnDownloadState)))
						.setBackgroundResource(R.drawable.pipadowload_green);
					}
				}
			}
		}
		// Runs for every state, including ones no branch handled, so the row is resynced with the
		// live tasks.
		refreshAdaper();
	}



	// 删除下载的东西
	private void cancleDownlaod(int groupPosition, int childPosition,
			DownloadInfo downloadInfo) {
		// 发送删除广播
		Intent intent = new Intent();
		intent.setAction("android.intent.action.DownloadDelete");
		// A null package is sent as an empty string, so the extra is never null.
		intent.putExtra("package", (downloadInfo.packageName != null) ? downloadInfo.packageName : "");
		sendBroadcast(intent);
		try {
			String app_id = downloadInfo.app_id;
			String filepath = downloadInfo.fileDir + downloadInfo.fileName;

			// 已完成
			if (groupPosition == 1) {
				// 首先删除文件,然后删除数据库,再从列表中移除
				DownloadUitls.deleteFile(filepath);
				DBAdapter.getInstance(DownloadManagerActivity.this)
						.deleDownloadTask(app_id);
				mArrayList.get(groupPosition).remove(childPosition);
			}
			// 正在下载
			else if (groupPosition == 0) {
				// 首先停止计时器,然后删除文件,再删除数据库中的信息,最后删除ara中的需要删除的数据
				mCountDownTimer.cancel();
				DownloadUitls.pauseDownloding(
						DownloadManagerActivity.this, app_id);
				DownloadUitls.deleteFile(filepath);
				DownloadUitls.deleTaskByDownloadUrl(
						DownloadManagerActivity.this, app_id,
						4);
				DBAdapter.getInstance(DownloadManagerActivity.this)
						.deleDownloadTask(app_id);
				DownloadUitls.refreshDownlaodState(app_id,
						4);
				mArrayList.get(groupPosition).remove(childPosition);
				mCountDownTimer.start();
			}
		} catch (Exception e) {
			// Any failure, such as a stale position, is only printed. Steps after the failing one
			// are skipped.
			e.printStackTrace();
		}

	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
				// The data string has the form "package:name". substring(8) drops that
				// eight-character prefix, so "package:com.example.app" becomes "com.example.app".
				String packageName = intent.getDataString().substring(8);
				isCompleteInstall(packageName, true);
			}

			if (intent
					.getAction()
					.equals("android.intent.action.PACKAGE_REMOVED")) {
				String packageNamStr = intent.getDataString();
				String string = packageNamStr.substring(8);
			}
			// Returns early when the extra or any list or adapter is missing. Otherwise every
			// group 0 row is marked paused in memory. The database write uses the id from the
			// extra on each iteration, and the adapter is refreshed on each iteration.
			if (intent.getAction().equals("android.intent.action.pause")) {
				String id = intent.getStringExtra("id");
				if (mArrayList == null || mDownloadInfos == null || id == null
						|| mDownloadExpandableListAdapter == null) {
					return;
				}
				int size = 0;
				if (mArrayList.size() > 0) {
					size = mArrayList.get(0).size();
				}
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						mArrayList.get(0).get(i).download_state = 2;
						mDbAdapter.updateDownloadState(id,
								2);
						Log.d("debug", "暂停-- 2");
						refreshAdaper();

					}
				}

			}

		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 网络连接状态
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				// Going offline marks every group 0 row paused in memory only. The next poll of
				// refreshAdaper overwrites the states of rows that still have a live task.
				int type = NetworkUtils.getNetworkState(getApplicationContext());
				// 断网
				if (type == NetworkUtils.TYPE_NO) {
					int size = 0;
					if (mArrayList.size() > 0) {
						size = mArrayList.get(0).size();
					}
					if (size > 0) {
						for (int i = 0; i < size; i++) {
							mArrayList.get(0).get(i).download_state = 2;
						}
					}
				}
			}
		}
	};

	/**
	 * Built with no looper argument, so it is bound to the main thread that creates the activity.
	 * Messages sent from the worker thread in getRefreshData are therefore handled on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_ADAPTER_SETVISIBLE: {
				adapterNotificationData();
				mDownloadExpandableListAdapter.notifyDataSetChanged();
				hidePDialog();
				break;
			}
			case MSG_NOTIFY_ADAPTER_EVERY_ITEM: {
				adapterNotificationData();
				mDownloadExpandableListAdapter.notifyDataSetChanged();
				break;
			}
			// Posted by getRefreshData once both groups are in mArrayList.
			case RENEW_ANDAPTER: {
				setAdapterData();
				break;
			}

			default:
				break;
			}
		}
	};

	@Override
	public void getDataFromServer() {

		// Same delayed load as refreshDownlaodTask, but no dialog is opened. hidePDialog dismisses
		// whichever dialog is still showing.
		new CountDownTimer(500, 500) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				hidePDialog();
				getRefreshData();

			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		// The poll is stopped and both receivers are removed before the base class tears down.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		hidePDialog();
		unregisterReceiver(mBroadcastReceiver);
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void onRestart() {

		super.onRestart();
	}

	private void setAdapterData() {
		// The first load creates the adapter. Later loads only notify it, because mArrayList was
		// refilled in place.
		if (mDownloadExpandableListAdapter == null) {
			mDownloadExpandableListAdapter = new ManagerDownloadAdapter(group,
					mArrayList, this);
			listviewDownload.setAdapter(mDownloadExpandableListAdapter);
		} else {
			mDownloadExpandableListAdapter.notifyDataSetChanged();
		}

		hidePDialog();

		// Shows the empty label only when both groups have no rows.
		if (mArrayList.get(0).size() <= 0 && mArrayList.get(1).size() <= 0) {
			txtNoData.setVisibility(View.VISIBLE);
			listviewDownload.setVisibility(View.GONE);
		} else {
			txtNoData.setVisibility(View.GONE);
			listviewDownload.setVisibility(View.VISIBLE);
		}

		// Both groups are expanded, which the plus-one row offsets used elsewhere rely on.
		int grouuplength = group.length;
		if (grouuplength > 0) {
			for (int i = 0; i < grouuplength; i++) {
				listviewDownload.expandGroup(i);
			}
		}
		// The previous poll is cancelled first, so repeated loads never leave two polling loops
		// running.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		mCountDownTimer = new CountDownTimer(500, 400) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				refreshAdaper();
				// Restarting from onFinish makes the timer repeat roughly every 500 ms.
				start();
			}
		};

		mCountDownTimer.start();

		// Marks a finished row as installed, state 3, when its package appears in appList and its
		// row is currently on screen. The inner loop stops at the first match.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
	
				if (mArrayList.size() != 0) {
					int count = mArrayList.get(1).size();
					if (count > 0) {
						for (int i = 0; i < count; i++) {
							String packagename = mArrayList.get(1).get(i).packageName;
							
							for (int j=0;j<appList.size(); j++) {
								int visiblePosition = listviewDownload.getFirstVisiblePosition();
								View conView = listviewDownload.getChildAt(i
										- visiblePosition + 1);
								String installedpackagename = appList.get(j).packageName;
								if(packagename.equals(installedpackagename) && conView != null){
									mArrayList.get(1).get(i).download_state = 3;
									mDownloadExpandableListAdapter.notifyDataSetChanged();
									break;
								}
							}
						}
					}
				}
				mHandler.sendEmptyMessage(MSG_NOTIFY_ADAPTER);
			}
		});
	}

	/**
	 * 下载列表
	 */
	private void getRefreshData() {
		// Database reads run off the main thread. Results reach the UI through the shared fields
		// and the RENEW_ANDAPTER message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mDbAdapter = DBAdapter.getInstance(DownloadManagerActivity.this, 0);
				mDownloadInfos = mDbAdapter.getAllDownloadTask(null);

				// 没有正在下载的任务时重置任务状态
				int currentDownlaodTaskSize = DownloadUitls.getCurrentDownloadSize();
				int length = mDownloadInfos.size();
				for (int i = 0; i < length; i++) {
					if (currentDownlaodTaskSize == 0) {
						if (mDownloadInfos.get(i).download_state != 5) {
							mDownloadInfos.get(i).download_state = 2;
							mDbAdapter.updateDownloadState(
									mDownloadInfos.get(i).app_id,
									2);
						} else {
							if (mDownloadInfos.get(i).download_state == -1) {
								mDownloadInfos.get(i).download_state = 2;
								mDbAdapter.updateDownloadState(
										mDownloadInfos.get(i).app_id,
										2);
							}
						}
					}
				}

				// Finished tasks go to group 1.
				overArrayList = mDbAdapter.getAllDownloadTask(true);

				synchronized (mArrayList) { // onCreate's two loads must not interleave into four lists
				mArrayList.clear();

				mArrayList.add(mDownloadInfos);
				mArrayList.add(overArrayList);
				}

				group = new String[] { "", "" };

				mHandler.sendEmptyMessage(RENEW_ANDAPTER);
			}
		}).start();

	}

	private void refreshAdaper() {
		try {
			// Number of live tasks. An empty task list is cleared.
			int legnth = DownloadUitls.getInstance().size();
			
			if (legnth == 0) {
				DownloadUitls.getInstance().clear();
			}
		
			int appCount = 0;
			if (mArrayList.size() > 0) {
				appCount = mArrayList.get(0).size();
			}

			if (appCount > 0) {
				for (int i = 0; i < appCount; i++) {
					// downloadFinish can remove rows from group 0 during this loop, so the group
					// can shrink below appCount. The method then returns instead of reading past
					// the end.
					if (i >= mArrayList.get(0).size())
						return;
					String app_id = mArrayList.get(0).get(i).app_id;
					// Matches the row to a live task by app id. The matching task's percent, sizes
					// and state are copied into the row.
					for (int j = 0; j < legnth; j++) {
						String app_id_current = DownloadUitls.getInstance()
								.get(j).getAppId();
						int currentState = DownloadUitls.getInstance().get(j).mDownloadInfo.download_state;
						if (app_id.equals(app_id_current)) {
							long percent = DownloadUitls.getInstance().get(j)
									.getDownloadPercent();
							long percentSize = DownloadUitls.getInstance()
									.get(j).getDownloadSize();
							long totalSize = DownloadUitls.getInstance().get(j)
									.getTotalSize();

							// Passes this activity to the matching task on every poll.
							DownloadUitls.getInstance().get(j)
									.setManagerDownlaodActivity(this);

							mArrayList.get(0).get(i).appcurrentpercent = (int) percent;
							mArrayList.get(0).get(i).totalSize = totalSize;
							mArrayList.get(0).get(i).downloadSize = percentSize;
							mArrayList.get(0).get(i).download_state = currentState;

							int visiblePosition = listviewDownload
									.getFirstVisiblePosition();
							expandView = listviewDownload.getChildAt(i
									- visiblePosition + 1);

							if (expandView != null) {
								ProgressBar progressBarDownload = (ProgressBar) expandView
										.findViewById(R.id.progressBarDownload);
								TextView txtDownloadMessage = (TextView) expandView
										.findViewById(R.id.txtDownloadMessage);
								TextView btnDownloadState = (TextView) expandView
										.findViewById(R.id.btnDownloadState);
								if (currentState == -1) {
									btnDownloadState
											.setText(getString(R.string.downlaod_button_message_wait));
									btnDownloadState.setBackgroundResource(R.drawable.pipadowload_green);
									mDbAdapter.updateDownloadState(app_id_current,
											-1);
									Log.d("debug", "等待-- -1");
								} else if (currentState == 0) {
									btnDownloadState
											.setText(getString(R.string.downlaod_button_messag_downloading));
									btnDownloadState.setBackgroundResource(R.drawable.pipadowload_green);

									// The database and progress are updated only when both sizes
									// are positive. Percent is capped at 100, so 103 shows as
									// 100%. The label reads percent followed by the downloaded and
									// total sizes, for example "45%(a/b)".
									if (!(percentSize <= 0 || totalSize <= 0)) {
										mDbAdapter.updateDownloadState(
												app_id_current,
												0);

										progressBarDownload
												.setProgress(((int) percent >= 100) ? 100
														: (int) percent);
										txtDownloadMessage
												.setText((((int) percent >= 100) ? 100
														: (int) percent)
																+ "%"
																+ "("
																+ BusinessUtils
																		.size(percentSize)
																+ "/"
																+ BusinessUtils
																		.size(totalSize)
																+ ")");
									}
									
									Log.d("debug", "下载中--0");
								} else if (currentState == 2) {
									btnDownloadState
											.setText(getString(R.string.download_button_message_contiue));
									btnDownloadState.setBackgroundResource(R.drawable.pipadowload_green);
									Log.d("debug", "暂停中--2");
								} else if (currentState == 5) {
									btnDownloadState
											.setText(getString(R.string.download_button_message_try));
									btnDownloadState.setBackgroundResource(R.drawable.pipadowload_green);
									mDbAdapter.updateDownloadState(
											app_id_current,
											5);
									Log.d("debug", "重试--5");
								}
							}

							// Completion is checked whether or not the row is visible.
							// downloadFinish removes the row from group 0.
							if ((percent >= 100) || (currentState == 1)) {
								downloadFinish(app_id);
							}
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Acts on the first group 0 row with this app id, and does nothing if none matches. It marks
	 * the row finished in memory and in the database, stops and drops the live task, moves the row
	 * to group 1 and shows a toast.
	 */
	public void downloadFinish(String app_id) {
		if (mArrayList != null) {
			int length = mArrayList.get(0).size();
			if (length > 0) {
				for (int i = 0; i < length; i++) {
					DownloadInfo item = mArrayList.get(0).get(i);
					if (item.app_id.equals(app_id)) {
						item.download_state = 1;
						DownloadUitls.pauseDownloding(
								DownloadManagerActivity.this, app_id);
						mDbAdapter.updateDownloadState(app_id,
								1);
						DownloadUitls.deleTaskByDownloadUrl(
								DownloadManagerActivity.this, app_id,
								1);
						moveDownding(app_id);
						Toast.makeText(
								DownloadManagerActivity.this,
								item.appName + "下载完成",
								Toast.LENGTH_LONG).show();
						Log.d("debug", "安装-- 1");
						return;
					}
				}
			}
		}
	}

	private void moveDownding(String app_id) {
		// Needs both groups to be loaded. The row is forced to state 1 at 100 percent and appended
		// to the end of group 1, so finished rows stay in arrival order until the next load.
		if (mArrayList.size() == 2) {
			int groupOne = mArrayList.get(0).size();
			for (int i = 0; i < groupOne; i++) {
				DownloadInfo itemDownloadInfo = mArrayList.get(0).get(i);
				String item_app_id = itemDownloadInfo.app_id;
				if (item_app_id.equals(app_id)) {
					itemDownloadInfo.download_state = 1;
					itemDownloadInfo.appcurrentpercent = 100;
					mArrayList.get(1).add(itemDownloadInfo);
					mArrayList.get(0).remove(i);
					adapterNotificationData();
					return;
				}
			}
		}
	}

	private void adapterNotificationData() {
		// Sums the rows of all groups. The empty label is shown only when an adapter exists and
		// the total is zero.
		int lengthSize = 0;
		for (int i = 0; i < mArrayList.size(); i++) {
			lengthSize += mArrayList.get(i).size();
		}
		if ((mDownloadExpandableListAdapter != null) && lengthSize == 0) {

			txtNoData.setVisibility(View.VISIBLE);
			listviewDownload.setVisibility(View.GONE);

		} else {
			txtNoData.setVisibility(View.GONE);
			listviewDownload.setVisibility(View.VISIBLE);
		}
		mDownloadExpandableListAdapter.notifyDataSetChanged();
	}

	/**
	 * Only rows in group 1 whose view is on screen are updated. true sets installed (3) and false
	 * sets finished (1), in memory and in the database. The sole caller passes true.
	 */
	private void isCompleteInstall(String packageName,
			boolean isInstallOrUnInstall) {
		if (mArrayList.size() != 0) {
			int count = mArrayList.get(1).size();
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					String listPositionPackageName = mArrayList.get(1).get(i).packageName;
					String app_id = mArrayList.get(1).get(i).app_id;

					if (packageName.equals(listPositionPackageName)) {
						int visiblePosition = listviewDownload
								.getFirstVisiblePosition();
						View conView = listviewDownload.getChildAt(i
								- visiblePosition + 1);
						if (conView != null) {

							if (isInstallOrUnInstall) {
								mArrayList.get(1).get(i).download_state = 3;
								DBAdapter.getInstance(
										DownloadManagerActivity.this)
										.updateDownloadState(app_id,
												3);
							} else {
								mArrayList.get(1).get(i).download_state = 1;
								DBAdapter.getInstance(
										DownloadManagerActivity.this)
										.updateDownloadState(app_id,
												1);
							}
							BusinessUtils.getInstallApp(DownloadManagerActivity.this);
							mDownloadExpandableListAdapter
									.notifyDataSetChanged();
							return;
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key finishes the activity.
		finish();
		return false;
	}

	private void openDialog() {
		// A new dialog is created on each call. hidePDialog dismisses it and clears the field, so
		// a second hidePDialog call does nothing.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("\u8bf7\u6414\u7b49...");
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.show();
	}

	private void hidePDialog() {
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
	}
}
