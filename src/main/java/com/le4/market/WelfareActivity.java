/*
 * Shows a server-supplied list of apps, loaded 15 per page, and keeps each row's action button in
 * step with download progress and with packages being installed or removed. getDataFromServer
 * fills the shared mWelfareBean list and the adapter, and a scroll listener asks for the next page
 * when the loading footer comes into view. A self-restarting 2-second timer runs refreshAdaper,
 * which copies progress from the DownloadUitls task list into the row beans and redraws the
 * visible rows. One broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * handles package add and remove plus the custom delete and pause actions. Row button clicks
 * branch on app_state to pause, install, open, or start a download.
 */
package com.le4.market;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.le4.adapter.WelfareAdapter;
import com.le4.application.KBaseActivity;
import com.le4.application.LeMarketApplication;
import com.le4.bean.DownloadInfo;
import com.le4.bean.WelfareBean;
import com.le4.database.DBAdapter;
import com.le4.download.DownloadManager;
import com.le4.download.DownloadUitls;
import com.le4.handler.WelfareHandler;
import com.le4.util.BusinessUtils;
import com.le4.util.RequestParamesUtil;
import com.util.bean.ErrorBean;
import com.util.customview.DefaultDialogBuilder;
import com.util.net.AsyncHttpClient;
import com.util.net.JsonHttpResponseHandler;
import com.util.net.RequestParams;
import com.util.utils.LogMessage;
import com.le4.crash.NetworkUtils;

import java.io.File;
import java.net.ConnectException;

import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;

/**
 * 福利
 * 
 */
public class WelfareActivity extends KBaseActivity implements View.OnClickListener {
	private ListView mListview;
	private View loadingView;
	/**
	 * Last page merged into the list; it stays 1 after the first load and goes up only when a
	 * later page succeeds.
	 */
	private int currentPage = 1;
	private WelfareAdapter mWelfareAdapter;
	private TextView nameTV, txtNoNetWork;
	private ImageButton backIB,searchIB,downIB;
	private TextView textListViewLoading, notNetTryBtn;
	/**
	 * Gate for loading the next page: the scroll listener loads only while it is true, and it is
	 * cleared before each request.
	 */
	private boolean isRefresh = false;
	private CountDownTimer mCountDownTimer;
	/**
	 * Holder whose mWelfareBean list backs every row; the adapter, timer, receiver and click
	 * handler all read and change the same objects.
	 */
	private WelfareBean mWelfareBean;
	private static DBAdapter mDbAdapter;
	private ProgressDialog pDialog;
	private WelfareHandler mWelfareHandler;
	/**
	 * Item clicks are posted here, so the detail screen opens on a later pass of the main loop
	 * rather than inside the click callback.
	 */
	private Handler mHandler;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// 注册安装广播和卸载广播
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilter.addDataScheme("package");
		// This filter carries the package data scheme, so it only matches intents of the form
		// "package:<name>".
		registerReceiver(mBroadcastReceiver, intentFilter);

		// 注册删除任务自定义广播
		IntentFilter download_delete = new IntentFilter();
		// The custom actions get a second filter on the same receiver, because an intent with no
		// data cannot match a filter that declares a data scheme.
		download_delete.addAction("android.intent.action.DownloadDelete");
		download_delete.addAction("android.intent.action.pause");
		registerReceiver(mBroadcastReceiver, download_delete);
		
		mHandler = new Handler();
		init();
		// With no network nothing is requested; onResume then shows the no-network text and the
		// retry button.
		if (NetworkUtils.getNetworkState(getApplicationContext()) != NetworkUtils.TYPE_NO) {
			getDataFromServer(currentPage);
		}
		// The refresh timer starts even before any data arrives; refreshAdaper returns at once
		// while mWelfareBean is null.
		startRefreshAdapter();
	}

	@Override
	public void onResume() {
		super.onResume();
		setNoNetWorkMessage();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		// Cancelling stops the chain, which would otherwise restart itself in onFinish after the
		// activity is gone.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		// The progress dialog is dismissed here so its window is not left attached to a finished
		// activity.
		hidePDialog();
		super.onDestroy();
	}

	public void getDataFromServer(final int page) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = this.getString(R.string.icou_server_url);
		// Asks for page `page` of the "welfare" list with a page size of "15"; the same 15 is
		// checked below to decide whether more pages may follow.
		RequestParams requestParams = RequestParamesUtil
				.getRequestParams(
						WelfareActivity.this,
						R.string.home_app_list_recommond,
						"welfare",
						"15", String.valueOf(page));
		client.get(url, requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// The dialog shown here is dismissed in onFinish, which runs after both success
				// and failure.
				openDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				hidePDialog();
			}

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				mWelfareHandler = new WelfareHandler(WelfareActivity.this);
				Object responseBean = mWelfareHandler.parseJSON(response);
				if (responseBean instanceof WelfareBean) {
					final WelfareBean temAppInfoBean = (WelfareBean) responseBean;
					// Page 1 replaces the whole list; any later page is appended to the list
					// already held.
					if (page == 1) {
						mWelfareBean = temAppInfoBean;
					} else if (page != 1 && mWelfareBean.mWelfareBean != null) {
						mWelfareBean.mWelfareBean
								.addAll(temAppInfoBean.mWelfareBean);
						mListview.requestLayout();
						mWelfareAdapter.notifyDataSetChanged();
					}
					// A new adapter is built for page 1 or when none exists yet; later pages only
					// notify the existing one.
					if (page != 1 && mWelfareAdapter != null) {
						mWelfareAdapter.notifyDataSetChanged();
					} else {
						mWelfareAdapter = new WelfareAdapter(mWelfareBean,
								WelfareActivity.this);
						mListview.setAdapter(mWelfareAdapter);
					}

					// Example: the footer triggers a request for currentPage + 1 = 2, and once it
					// succeeds currentPage becomes 2, so the next scroll asks for 3.
					if (page != 1) {
						currentPage = currentPage + 1;
					}

					// A full page of 15 means more rows may exist, so loading stays enabled; a
					// shorter page changes the footer text and stops further loads.
					if (temAppInfoBean.mWelfareBean.size() == 15) {
						isRefresh = true;
					} else {
						removeLoadingView();
						isRefresh = false;
					}
					// Restarting the timer means the new rows are refreshed 2 seconds from now.
					startRefreshAdapter();
				} else if (responseBean instanceof ErrorBean) {
					ErrorBean errorBean = (ErrorBean) responseBean;
					Toast.makeText(WelfareActivity.this,
							errorBean.error_message, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// A failed later page re-enables loading; since currentPage did not change, the
				// next scroll retries the same page.
				if (page != 1) {
					isRefresh = true;
				}
				if (error instanceof ConnectException) {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.tost_message_network_error),
							Toast.LENGTH_SHORT).show();
					setNoNetWorkMessage();
				} else if (error instanceof HttpResponseException) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.toast_message_server_mothod_error),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), content,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Only acts when there is no network; the list is shown again through the retry button in
	 * onClick, not here.
	 */
	private void setNoNetWorkMessage() {
		if (NetworkUtils.getNetworkState(LeMarketApplication.getAppContext()) == NetworkUtils.TYPE_NO){
			txtNoNetWork.setVisibility(View.VISIBLE);
			txtNoNetWork.setText("网络无法连接，建议您检查手机网络情况");
			hidePDialog();
			notNetTryBtn.setVisibility(View.VISIBLE);
			mListview.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 初始化控件
	 */
	public void init() {
		// Every header button and the retry text share this activity as their click listener and
		// are told apart by view id in onClick.
		notNetTryBtn = (TextView) findViewById(R.id.not_net_trybtn);
		notNetTryBtn.setOnClickListener(this);
		backIB = (ImageButton) findViewById(R.id.head_back_ib);
		searchIB = (ImageButton) findViewById(R.id.head_search_ib);
		downIB=(ImageButton)findViewById(R.id.head_download_ib);
		nameTV = (TextView) findViewById(R.id.head_title_tv);
		nameTV.setText("发现");
		backIB.setOnClickListener(this);
		searchIB.setOnClickListener(this);
		downIB.setOnClickListener(this);
		loadingView = getLayoutInflater().inflate(R.layout.loading, null);
		textListViewLoading = (TextView) loadingView
				.findViewById(R.id.textListViewLoading);
		txtNoNetWork = (TextView) findViewById(R.id.welfare_txtNoNetWork);
		mListview = (ListView) findViewById(R.id.welfare_listview);
		// The footer is added before any adapter is set, and it counts in totalItemCount, so the
		// scroll check below fires when the footer itself is on screen.
		mListview.addFooterView(loadingView);

		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The footer also produces item clicks; with 15 rows it sits at position
						// 15, which fails the size check and is ignored.
						if (mWelfareBean == null || mWelfareBean.mWelfareBean == null
								|| position >= mWelfareBean.mWelfareBean.size()) {
							return;
						}
						Intent mIntent = new Intent();
						String appid = mWelfareBean.mWelfareBean.get(position).appid;
						String appname = mWelfareBean.mWelfareBean.get(position).name;
						mIntent.putExtra("app_id", appid);
						// The current download state, percent and sizes go to the detail screen so
						// it can show the same progress as this row.
						mIntent.putExtra("detail_downlaod_state", mWelfareBean.mWelfareBean.get(position).app_state);
						mIntent.putExtra("detail_download_percent",mWelfareBean.mWelfareBean.get(position).currentPrecent);
						mIntent.putExtra("detail_downloaded_app_size",mWelfareBean.mWelfareBean.get(position).download_size);
						mIntent.putExtra("detail_downlaod_app_total_size",mWelfareBean.mWelfareBean.get(position).filesize);
						mIntent.putExtra("appname", appname);
						mIntent.setClass(WelfareActivity.this, AppDetailActivity.class);
						
						startActivity(mIntent);
					}
				});
			}
		});

		mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// This fires when the last row, which is the loading footer, is on screen.
				// isRefresh is cleared before the request so repeated scroll callbacks don't start
				// duplicate page loads. A full page of 15, or a failed later page, sets it back to
				// true.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					if (isRefresh) {
						isRefresh = false;
						getDataFromServer(currentPage + 1);
					}
				}
			}
		});
	}

	// 开始下载任务
	private void startDownloadTask(WelfareBean appInfoBean, int position) {
		DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.appName = appInfoBean.name;
		downloadInfo.app_id = appInfoBean.appid;
		downloadInfo.appDownloadUrl = appInfoBean.downloadUrl;
		downloadInfo.app_icon_url = appInfoBean.headPictureSrc;
		downloadInfo.fileName = BusinessUtils
				.getFileNameFromUrl(appInfoBean.downloadUrl);
		downloadInfo.fileDir = DownloadUitls.getDownloadPath(this);
		downloadInfo.totalSizeName = appInfoBean.filesize;
		downloadInfo.packageName = appInfoBean.packagename;
		DownloadManager downloadManager = new DownloadManager(this, downloadInfo);
		int result = DownloadUitls.addDownloadTask(downloadManager);
		if (result == 0) {
			appInfoBean.app_state = 0;
		} else if (result == -1) {
			appInfoBean.app_state = -1;
			int visiblePosition = mListview
					.getFirstVisiblePosition();
			// A ListView only holds views for rows on screen, so the child index is the row
			// position minus the first visible position; for example, row 7 with row 5 first on
			// screen is child 2.
			View conView = mListview
					.getChildAt(position - visiblePosition);
			TextView down_btn = (TextView) conView
					.findViewById(R.id.welfare_item_install);
			TextView downtext = (TextView) conView
					.findViewById(R.id.welfare_item_downtext);
			downtext.setText("");
			down_btn.setText("等待");
			down_btn.setBackgroundResource(R.drawable.pipadowload_green);
		}
	}

	// 后台刷新适配器
	public void startRefreshAdapter() {
		// The timer restarts itself in onFinish, so the rows are refreshed every 2 seconds for as
		// long as it runs. Each call cancels the chain started earlier and starts a new one.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		mCountDownTimer = new CountDownTimer(2000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				refreshAdaper();
				start();
			}
		};
		mCountDownTimer.start();
	}

	/**
	 * 刷新适配器
	 */
	private void refreshAdaper() {
		int legnth = 0;
		int appCount = 0;
		int visiblePosition = 0;
		View conView;
		if (mWelfareBean != null) {
			// Number of tasks currently held by DownloadUitls; each one is compared against every
			// row below.
			legnth = DownloadUitls.getInstance().size();
			if (mWelfareBean.mWelfareBean.size() > 0) {
				appCount = mWelfareBean.mWelfareBean.size();
			}
		} else {
			return;
		}
		if (appCount > 0) {
			for (int i = 0; i < appCount; i++) {
				if (i < mWelfareBean.mWelfareBean.size()) {
					String app_id = mWelfareBean.mWelfareBean.get(i).appid;
					for (int j = 0; j < legnth; j++) {
						String item_app_id = DownloadUitls.getInstance().get(j)
								.getAppId();
						visiblePosition = mListview.getFirstVisiblePosition();
						conView = mListview.getChildAt(i
								- visiblePosition);
						// 判断是否是当前app的下载数据
						if (app_id.equals(item_app_id)) {
							long percent = DownloadUitls.getInstance().get(j)
									.getDownloadPercent();
							int currentState = DownloadUitls.getInstance()
									.get(j).mDownloadInfo.download_state;
							// The bean is updated whether or not the row is visible, so the
							// adapter shows current values when the row scrolls back into view.
							mWelfareBean.mWelfareBean.get(i).currentPrecent = (int) percent;
							mWelfareBean.mWelfareBean.get(i).app_state = currentState;
							mWelfareBean.mWelfareBean.get(i).download_size = DownloadUitls
									.getInstance().get(j).getDownloadSize();
							mWelfareBean.mWelfareBean.get(i).total_size = DownloadUitls
									.getInstance().get(j).getTotalSize();
							int currentPrecent = mWelfareBean.mWelfareBean
									.get(i).currentPrecent;

							if (conView != null) {
								TextView down_btn = (TextView) conView
										.findViewById(R.id.welfare_item_install);
								TextView downtext = (TextView) conView
										.findViewById(R.id.welfare_item_downtext);
								int adapterDoanloadState = mWelfareBean.mWelfareBean
										.get(i).app_state;
								// Reaching 100 percent or state 1 marks the download as complete:
								// the task is paused, the button reads "install", and the task is
								// removed 4 seconds later with state 1.
								if (currentPrecent == 100
										|| adapterDoanloadState == 1) {
									mWelfareBean.mWelfareBean.get(i).app_state = 1;
									DownloadUitls.pauseDownloding(this,
											item_app_id);
									down_btn.setText("安装");
									downtext.setText("");
									down_btn.setBackgroundResource(R.drawable.pipadowload_green);
									deleteTask(item_app_id, 1);
								} else {
									// The other labels are chosen by state: -1 "waiting", 2
									// "continue", 4 "download", 5 "retry" (the task is also
									// removed), and anything else shows the percent with "pause".
									if (adapterDoanloadState == -1) {
										down_btn.setText("等待");
										downtext.setText("");
										down_btn.setBackgroundResource(R.drawable.pipadowload_green);
									} else if (adapterDoanloadState == 2) {
										down_btn.setText("继续");
										downtext.setText("");
										down_btn.setBackgroundResource(R.drawable.pipadowload_green);
									} else if (adapterDoanloadState == 4) {
										down_btn.setText("下载");
										downtext.setText("");
										down_btn.setBackgroundResource(R.drawable.pipadowload_green);
									} else if (adapterDoanloadState == 5) {
										down_btn.setText("重试");
										deleteTask(item_app_id, 5);
										downtext.setText("");
										down_btn.setBackgroundResource(R.drawable.pipadowload_green);
									} else {
										downtext.setText(mWelfareBean.mWelfareBean
												.get(i).currentPrecent + "%");
										down_btn.setText("暂停");
										down_btn.setBackgroundResource(R.drawable.pipadowload_green);
									}
								}
							}
						}
					}
				}
			}// end for
		}
	}

	// 一定时间后删除任务
	private void deleteTask(final String app_id, final int state) {
		new CountDownTimer(4000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				DownloadUitls.deleTaskByDownloadUrl(WelfareActivity.this,
						app_id, state);
			}
		}.start();
	}

	// 判断app 是否安装完成并更改按钮显示
	private void isCompleteInstall(String packageName,
			boolean isInstallOrUnInstall) {
		int visiblePosition;
		View conView;
		int appCount = 0;
		if (mWelfareBean != null) {
			appCount = mWelfareBean.mWelfareBean.size();
		}
		if (appCount > 0) {
			for (int i = 0; i < appCount; i++) {
				String listPositionPackageName = mWelfareBean.mWelfareBean.get(
						i).packagename.trim();
				// The bean state changes even for rows off screen, but the redraw, the
				// installed-app refresh and the break happen only for a visible row.
				if (packageName.equals(listPositionPackageName)) {
					if (isInstallOrUnInstall) {
						mWelfareBean.mWelfareBean.get(i).app_state = 3;
					} else {
						mWelfareBean.mWelfareBean.get(i).app_state = 4;
					}

					// 判断如果当前下载APP在列表中，则更改当前app在列表中的状态
					visiblePosition = mListview.getFirstVisiblePosition();
					conView = mListview.getChildAt(i - visiblePosition);
					if (conView != null) {
						TextView down_btn = (TextView) conView
								.findViewById(R.id.welfare_item_install);
						TextView welfare_item_downtext = (TextView) conView
								.findViewById(R.id.welfare_item_downtext);
						if (isInstallOrUnInstall) {
							down_btn.setText("打开");
							welfare_item_downtext.setText("");
							down_btn.setBackgroundResource(R.drawable.pipadowload_green);
						} else {
							down_btn.setText("下载");
							welfare_item_downtext.setText("");
							down_btn.setBackgroundResource(R.drawable.pipadowload_green);
							String fileName = BusinessUtils
									.getFileNameFromUrl(mWelfareBean.mWelfareBean
											.get(i).downloadUrl);
							String fileDir = DownloadUitls
									.getDownloadPath(this);
							// Directory and file name are joined directly; if a complete APK is
							// still there after uninstall, the row goes to state 1 so the button
							// can install it again.
							File file = new File(fileDir + fileName);
							boolean isCompleteApk = BusinessUtils
									.isCompleteApk(this, file.getAbsolutePath());
							if (isCompleteApk) {
								mWelfareBean.mWelfareBean.get(i).app_state = 1;
							}
						}
						BusinessUtils.getInstallApp(this);
						mWelfareAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}

	// 删除下载任务
	public void deleteDownloadTask(String packageName) {
		int visiblePosition;
		View conView;
		int appCount = 0;
		if (mWelfareBean != null) {
			appCount = mWelfareBean.mWelfareBean.size();
		}
		if (appCount > 0) {
			for (int i = 0; i < appCount; i++) {
				String listPositionPackageName = mWelfareBean.mWelfareBean
						.get(i).packagename;
				if (packageName.equals(listPositionPackageName)) {
					mWelfareBean.mWelfareBean.get(i).app_state = 4;
					visiblePosition = mListview
							.getFirstVisiblePosition();
					conView = mListview
							.getChildAt(i - visiblePosition);
					if (conView != null) {
						TextView down_btn = (TextView) conView
								.findViewById(R.id.welfare_item_install);
						TextView downtext = (TextView) conView
								.findViewById(R.id.welfare_item_downtext);
						downtext.setText("");
						down_btn.setText("下载");
						down_btn.setBackgroundResource(R.drawable.pipadowload_green);
					}
					mWelfareAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	// 广播接收者接收下载指令广播
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String packageName;
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				// The data string has the form "package:com.example.app", and the prefix
				// "package:" is 8 characters long, so substring(8) leaves only the package name.
				packageName = intent.getDataString().substring(8);
				isCompleteInstall(packageName, true);
				LogMessage.i("-------安装--------", packageName
						+ "ManagerDownlaodActivity");
			}
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
				packageName = intent.getDataString().substring(8);
				isCompleteInstall(packageName, false);
				LogMessage.i("-------卸载--------", packageName
						+ "ManagerDownlaodActivity");
			}
			if (intent.getAction().equals(
					"android.intent.action.DownloadDelete")) {
				packageName = intent.getStringExtra("package");
				deleteDownloadTask(packageName);
			}
			// A pause broadcast carries the app id in "id"; each matching row is set to state 2,
			// the state that shows "continue".
			if (intent.getAction().equals("android.intent.action.pause")) {
				String id = intent.getStringExtra("id");
				if (mWelfareBean != null && mWelfareBean.mWelfareBean != null
						&& id != null && mWelfareAdapter != null) {
					for (WelfareBean appInfoBean : mWelfareBean.mWelfareBean) {
						if (id.equals(appInfoBean.appid)) {
							appInfoBean.app_state = 2;
							mWelfareAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	};

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.not_net_trybtn:
			// The list is fetched again only if nothing was loaded yet; otherwise the retry button
			// just shows the list again.
			if (mWelfareBean == null) {
				getDataFromServer(currentPage);
			}
			txtNoNetWork.setVisibility(View.GONE);
			notNetTryBtn.setVisibility(View.GONE);
			mListview.setVisibility(View.VISIBLE);
			break;
		case R.id.head_back_ib:
			this.finish();
			break;
		case R.id.head_download_ib:
			Intent Intent_d = new Intent();
			Intent_d.setClass(this, DownloadManagerActivity.class);
			startActivity(Intent_d);
			break;
		case R.id.head_search_ib:
			Intent mIntent = new Intent();
			mIntent.setClass(WelfareActivity.this, SearchActivity.class);
			startActivity(mIntent);
			break;
		case R.id.welfare_item_install:
			// The row adapter stores the row position in the button's tag; it indexes both the
			// bean list and, after subtracting the first visible position, the on-screen child.
			final int position = (Integer) v.getTag();
			startRefreshAdapter();
			final WelfareBean mAppInfoBean = mWelfareBean.mWelfareBean.get(position);
			mDbAdapter = DBAdapter.getInstance(this,0);
			int visiblePosition;
			View conView;
			int pathCount = 0;
			visiblePosition = mListview.getFirstVisiblePosition();
			conView = mListview.getChildAt(position - visiblePosition
					+ pathCount);
			TextView down_btn = (TextView) conView
					.findViewById(R.id.welfare_item_install);
			TextView welfare_item_downtext = (TextView) conView
					.findViewById(R.id.welfare_item_downtext);
			// State 0 is treated as downloading: the click pauses it, stores state 2 in the
			// database, and removes the running task with state 2.
			if (mAppInfoBean.app_state == 0) {
				if (conView != null) {
					down_btn.setText("继续");
					welfare_item_downtext.setText("");
					down_btn.setBackgroundResource(R.drawable.pipadowload_green);
					mAppInfoBean.app_state = 2;
					mDbAdapter.updateDownloadState(mAppInfoBean.appid, 2);
					DownloadUitls.pauseDownloding(this, mAppInfoBean.appid);
					DownloadUitls.deleTaskByDownloadUrl(this, mAppInfoBean.appid, 2);
				}
			} else if (mAppInfoBean.app_state == 1) {
				// State 1 installs the APK found in the download directory under the file name
				// taken from its URL.
				String fileName = BusinessUtils
						.getFileNameFromUrl(mAppInfoBean.downloadUrl);
				String fileDir = DownloadUitls.getDownloadPath(this);
				BusinessUtils.installApk(
						this,
						fileDir + fileName);
			} else {
				if (mAppInfoBean.app_state == 3) {
					PackageManager packageManager = getPackageManager();
					Intent intent = new Intent();
					intent = packageManager
							.getLaunchIntentForPackage(mAppInfoBean.packagename);
					// getLaunchIntentForPackage can return null for a package with no launcher
					// activity, so the launch sits in a try block that shows a toast instead.
					try {
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),getString(R.string.download_open_app_error), 0).show();
					}
					return;
				}
				// States 2, 4 and 5 start a download: on Wi-Fi at once, with no network a toast,
				// and on any other network a confirmation dialog first while the "wifi_warm"
				// preference is true, which is its default.
				if (mAppInfoBean.app_state == 4 || mAppInfoBean.app_state == 5 || mAppInfoBean.app_state == 2) {
					int netType = NetworkUtils.getNetworkState(this);
					if (netType == NetworkUtils.TYPE_WIFI
							|| netType == NetworkUtils.TYPE_NO) {
						if (netType == NetworkUtils.TYPE_NO) {
							// A duration of 0 equals Toast.LENGTH_SHORT.
							Toast.makeText(this, getString(R.string.toast_message_1),
									0).show();
						} else {
							startDownloadTask(mAppInfoBean, position);
						}
					} else {
						SharedPreferences set = BusinessUtils
								.getSharedPreference(this);
						if (set.getBoolean("wifi_warm", true)) {
							show3GDialog(mAppInfoBean, position);
						} else {
							startDownloadTask(mAppInfoBean, position);
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}
	

	// 3g网络给出提示
	private void show3GDialog(final WelfareBean appInfoBean, final int position) {
		DefaultDialogBuilder ib = new DefaultDialogBuilder(this, 0);
		ib.setTitle(R.string.dialog_title);
		ib.setMessage(R.string.nowifi_dialog_message);
		ib.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startDownloadTask(appInfoBean, position);
					}
				});
		ib.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		ib.show();
	}

	// 加载更多变化样式
	private void removeLoadingView() {
		// The footer stays in the list; only its text changes, to "reached the end".
		textListViewLoading.setText("到底了～～～");
	}
	
	@Override
	public void setContentLayout() {
		// Supplies the layout that init later searches for views.
		setContentView(R.layout.welfare_layout);
	}

	@Override
	public void findViewById() {
		
	}

	@Override
	public void getDataFromServer() {
		
	}
	
	private void openDialog() {
		// Each request creates a new dialog; openDialog does not dismiss one still showing.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("请搔等...");
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.show();
	}

	private void hidePDialog() {
		if (pDialog != null) {
			pDialog.dismiss();
			// Setting the field to null lets onDestroy and setNoNetWorkMessage call this again
			// without dismissing the same dialog twice.
			pDialog = null;
		}
	}
}
