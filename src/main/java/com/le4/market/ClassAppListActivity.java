/*
 * Shows one app category as a list fetched from the server 15 items per page, and keeps each row's
 * download button in step with the download task list, installs and removals. onCreate reads the
 * category from the launching intent, registers one receiver for package and custom download
 * broadcasts, and loads page 1. Scrolling to the footer loads the next page. Each response parsed
 * as an AppInfoBean restarts a two-second repeating timer that copies task progress into
 * mAppInfoBean and the visible rows. mAppInfoBean is the shared model for every path, and a row is
 * found at its item index plus one, because a header view takes list position 0.
 */
package com.le4.market;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.le4.adapter.ClassAppListAdapter;
import com.le4.application.KBaseActivity;
import com.le4.application.LeMarketApplication;
import com.le4.bean.AppInfoBean;
import com.le4.bean.DownloadInfo;
import com.le4.database.DBAdapter;
import com.le4.download.DownloadManager;
import com.le4.download.DownloadUitls;
import com.le4.handler.HomeNewsHandler;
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

public class ClassAppListActivity extends KBaseActivity {

	/**
	 * List model. Its appInfoBeans holds every row loaded so far: page 1 replaces it and later
	 * pages are appended. It stays null until the first page parses, so every reader checks it
	 * first.
	 */
	private AppInfoBean mAppInfoBean;
	private ClassAppListAdapter mClassAppListAdapter;
	private HomeNewsHandler homeNewsHandler;
	private String classId; // 应用的分类id
	private String classtype; // 应用的类型
	private ListView listClassApp;

	private TextView imgRefresh;// 用于显示是否有网络
	/**
	 * Gate for loading more. It is set true when a full page of 15 arrives, when a later-page
	 * request fails or returns an error, or when no network is found. It is cleared when a
	 * next-page request starts or a short page arrives.
	 */
	private boolean isRefresh = false;
	/**
	 * Last page merged into the list. It is raised only after a later page succeeds, so a failed
	 * request retries the same page number.
	 */
	private int currentPage = 1;

	private View loadingView;
	private TextView notNetTryBtn;
	private TextView textListViewLoading;

	/**
	 * Assigned on each download-button click and used only for the pause path there.
	 */
	private static DBAdapter mDbAdapter;
	private ProgressDialog pDialog;

	private ImageButton backIB, searchIB, downIB;
	private TextView nameTV;

	private String className;
	/**
	 * Repeating refresh timer. It is kept in a field so that each new one can cancel the old one,
	 * and so onDestroy can stop the loop.
	 */
	private CountDownTimer mCountDownTimer;
	private String module;

	private final String LOG = "ClassAppListActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The same receiver is registered with two filters, and the single unregisterReceiver in
		// onDestroy removes both registrations.
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a "package:" data URI, so this filter needs the data scheme to
		// match them.
		intentFilter.addDataScheme("package");
		registerReceiver(mBroadcastReceiver, intentFilter);

		// The custom actions are sent without data, so they need their own filter without a data
		// scheme; the filter above would not match them.
		IntentFilter download_delete = new IntentFilter();
		download_delete.addAction("android.intent.action.DownloadDelete");
		download_delete.addAction("android.intent.action.pause");

		this.registerReceiver(mBroadcastReceiver, download_delete);

		Intent mIntent = getIntent();
		classId = mIntent.getStringExtra("classid");
		classtype = mIntent.getStringExtra("classtype");
		className = mIntent.getStringExtra("classname");
		module = mIntent.getStringExtra("module");

		// This relies on nameTV already being bound; it is assigned in findViewById and not here.
		nameTV.setText(this.className);

		// With no network nothing is requested here; onResume then shows the no-network message
		// and the retry button.
		if (NetworkUtils.getNetworkState(getApplicationContext()) != NetworkUtils.TYPE_NO) {
			getDataFromServer(this.currentPage);
		}

	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.classapplistview);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The network is rechecked every time the screen returns to the foreground, not only at
		// creation.
		setNoNetWorkMessage();
	}

	@Override
	protected void onDestroy() {
		// Cancelling first stops onFinish from restarting the timer and touching views after the
		// activity is gone.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		hidePDialog();
		// One call removes the receiver for both filters registered in onCreate.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	public void findViewById() {
		this.notNetTryBtn = (TextView) findViewById(R.id.not_net_trybtn);

		this.notNetTryBtn.setOnClickListener(this);

		this.imgRefresh = (TextView) findViewById(R.id.classapplist_txtRefreshAdapter);
		this.listClassApp = (ListView) findViewById(R.id.listClassApp);

		// 动态添加加载更多视图
		this.loadingView = getLayoutInflater().inflate(R.layout.loading, null);
		this.textListViewLoading = (TextView) loadingView
				.findViewById(R.id.textListViewLoading);

		// The footer is the target that onScroll detects; removeLoadingView later only changes its
		// text, so the footer row stays in the list.
		this.listClassApp.addFooterView(loadingView);

		this.imgRefresh.setOnClickListener(this);
		this.backIB = (ImageButton) findViewById(R.id.head_back_ib);
		this.searchIB = (ImageButton) findViewById(R.id.head_search_ib);
		this.downIB = (ImageButton) findViewById(R.id.head_download_ib);
		this.nameTV = (TextView) findViewById(R.id.head_title_tv);
		
		this.backIB.setOnClickListener(this);
		this.searchIB.setOnClickListener(this);
		this.downIB.setOnClickListener(this);

		// Paging is driven only by reaching the last row, footer included, while isRefresh is
		// open.
		this.listClassApp
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {

					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {

						// 当前可见的项+当前可见的项的数目=当前的总数
						if (firstVisibleItem + visibleItemCount == totalItemCount) {
							// onScroll fires many times while the last row stays visible. Clearing
							// isRefresh before the request lets only one page load start until its
							// response sets it true again.
							if (isRefresh) {
								isRefresh = false;
								getDataFromServer(currentPage + 1);
							}
						}
					}
				});

		this.listClassApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps on the footer are ignored. position - 1 skips the header: tapping the first
				// app gives position 1 and item index 0.
				if (view != loadingView) {
					String appid = mAppInfoBean.appInfoBeans.get(
							position - 1).appid;

					// The row's download state, percent and sizes are passed along so the detail
					// screen can show the same progress.
					mIntent.putExtra("app_id", appid);
					mIntent
							.putExtra(
									"detail_downlaod_state",
									mAppInfoBean.appInfoBeans.get(position - 1).app_state);
					mIntent
							.putExtra(
									"detail_download_percent",
									mAppInfoBean.appInfoBeans.get(position - 1).currentPrecent);
					mIntent
							.putExtra(
									"detail_downloaded_app_size",
									mAppInfoBean.appInfoBeans.get(position - 1).download_size);
					mIntent
							.putExtra(
									"detail_downlaod_app_total_size",
									mAppInfoBean.appInfoBeans.get(position - 1).filesize);
					mIntent.putExtra("appname",mAppInfoBean.appInfoBeans.get(position-1).name);
					mIntent.setClass(ClassAppListActivity.this,AppDetailActivity.class);
					startActivity(mIntent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.not_net_trybtn: // 重试
			// With nothing loaded this retries currentPage (1); otherwise it asks for the page
			// after the last one merged.
			this.getDataFromServer(mAppInfoBean == null ? this.currentPage : this.currentPage + 1);
			this.imgRefresh.setVisibility(View.GONE);
			this.notNetTryBtn.setVisibility(View.GONE);
			this.listClassApp.setVisibility(View.VISIBLE);
			break;

		case R.id.head_back_ib:
			this.finish();
			break;

		case R.id.head_search_ib:
			Intent mIntent = new Intent();
			mIntent.setClass(this, SearchActivity.class);
			this.startActivity(mIntent);
			break;

		case R.id.head_download_ib:
			Intent Intent_d = new Intent();
			Intent_d.setClass(this, DownloadManagerActivity.class);
			this.startActivity(Intent_d);
			break;

		// The button's tag holds the item index in appInfoBeans without the header offset, which
		// is why get(position) is used directly.
		case R.id.down_btn: {

			int position = (Integer) v.getTag();

			AppInfoBean appInfoBean = this.mAppInfoBean.appInfoBeans
					.get(position);
			mDbAdapter = DBAdapter.getInstance(this,0);
			// 是下载状态，则暂停
			if (appInfoBean.app_state == 0) {
				// State 0 becomes 2: the database, the running task and the task list are updated
				// before the row is redrawn.
				appInfoBean.app_state = 2;

				mDbAdapter.updateDownloadState(appInfoBean.appid,
						2);

				DownloadUitls.pauseDownloding(this, appInfoBean.appid);

				DownloadUitls.deleTaskByDownloadUrl(this, appInfoBean.appid,
						2);

				// Child index = item index - first visible + 1 for the header. For example, item 4
				// with first visible position 2 gives child 3.
				int visiblePosition = listClassApp.getFirstVisiblePosition();
				View conView = listClassApp.getChildAt(position
						- visiblePosition + 1);
				TextView down_btn = (TextView) conView
						.findViewById(R.id.down_btn);
				TextView down_text = (TextView) conView
						.findViewById(R.id.down_text);
				down_text.setText("");
				down_btn.setText("继续");
				down_btn.setBackgroundResource(R.drawable.pipadowload_green_gray);
				down_btn.setTextColor(getResources().getColor(
						R.color.downbtn_black));

			} else if (appInfoBean.app_state == -1) {
				// State -1 rows show "等待", and their clicks do nothing.
				return;
			} else if (appInfoBean.app_state == 1) {

				// The file path is built the same way startDownloadTask builds fileDir and
				// fileName, so this points at the finished download.
				String fileName = BusinessUtils
						.getFileNameFromUrl(appInfoBean.downloadUrl);
				String fileDir = DownloadUitls.getDownloadPath(this);
				BusinessUtils.installApk(this, fileDir + fileName);

			} else if (appInfoBean.app_state == 3) {

				// State 3 launches the installed app. If starting it throws, a toast is shown
				// instead.
				if (appInfoBean.pageckageName == null) {
					return;
				}
				// 这里开始执行一个应用程序
				PackageManager packageManager = this.getPackageManager();

				Intent intent = new Intent();

				intent = packageManager
						.getLaunchIntentForPackage(appInfoBean.pageckageName);
				try {
					this.startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.download_open_app_error),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// Only states 4, 5 and 2 reach the download start; any other value returns here.
				if (appInfoBean.app_state != 4
						&& appInfoBean.app_state != 5
						&& appInfoBean.app_state != 2) {
					return;
				}
				int netType = NetworkUtils.getNetworkState(this);
				// Any connected network other than Wi-Fi counts as mobile. The "wifi_warm"
				// preference defaults to true, so users who have not changed it are asked first.
				if (netType != NetworkUtils.TYPE_WIFI
						&& netType != NetworkUtils.TYPE_NO) {
					// 3G
					boolean flag = BusinessUtils.getSharedPreference(this)
							.getBoolean("wifi_warm", true);
					if (flag) {
						show3GDialog(appInfoBean, position);
					} else {
						this.startDownloadTask(appInfoBean, position);

					}
				} else if (netType == NetworkUtils.TYPE_NO) {
					Toast.makeText(this, this
							.getString(R.string.toast_message_1),
							Toast.LENGTH_SHORT).show();
				} else {
					this.startDownloadTask(appInfoBean, position);
				}
			}
		}

			break;
		}
	}

	/**
	 * 开始下载任务
	 */
	private void startDownloadTask(AppInfoBean appInfoBean, int position) {

		DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.appName = appInfoBean.name;
		downloadInfo.app_id = appInfoBean.appid;
		downloadInfo.appDownloadUrl = appInfoBean.downloadUrl;
		downloadInfo.app_icon_url = appInfoBean.headPictureSrc;
		downloadInfo.fileName = BusinessUtils
				.getFileNameFromUrl(appInfoBean.downloadUrl);
		// The same path pieces are used by the install branch in onClick and by isCompleteInstall
		// to find the file.
		downloadInfo.fileDir = DownloadUitls.getDownloadPath(this);
		downloadInfo.totalSizeName = appInfoBean.filesize;
		downloadInfo.packageName = appInfoBean.pageckageName;

		DownloadManager downloadManager = new DownloadManager(this, downloadInfo);

		int result = DownloadUitls.addDownloadTask(downloadManager);

		if (result == 0) {
			appInfoBean.app_state = 0;
		} else if (result == -1) {

			appInfoBean.app_state = -1;

			int visiblePosition = listClassApp.getFirstVisiblePosition();
			// Only the -1 case redraws the row here; a running task is drawn by the next
			// refreshAdaper tick.
			View conView = listClassApp.getChildAt(position - visiblePosition
					+ 1);
			TextView down_btn = (TextView) conView.findViewById(R.id.down_btn);

			TextView down_text = (TextView) conView
					.findViewById(R.id.down_text);
			down_text.setText("");
			down_btn.setText("等待");
			down_btn.setBackgroundResource(R.drawable.pipadowload_green_gray);
			down_btn.setTextColor(this.getResources().getColor(
					R.color.downbtn_black));
		}
	}

	/**
	 * Requests one page of this category with a page size of "15". That size must match the < 15
	 * checks in onSuccess, which decide when the last page has been reached.
	 */
	public void getDataFromServer(final int page) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams requestParams = RequestParamesUtil.getRequestParams(this,
				R.string.class_app_list_activity,module,classId, classtype, String
						.valueOf(page), "15");
		client.get(this.getString(R.string.icou_server_url), requestParams,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						// The blocking dialog is shown only for the first page; onFinish hides it
						// for every page.
						if (page == 1) {
							openDialog();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						hidePDialog();
					}

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						homeNewsHandler = new HomeNewsHandler(
								ClassAppListActivity.this);
						Object responseBean = homeNewsHandler
								.parseJSON(response);
						if (responseBean instanceof AppInfoBean) {
							AppInfoBean temAppInfoBean = (AppInfoBean) responseBean;
							// A page with fewer than 15 items is taken as the last one. For
							// example, 15 keeps paging open, while 9 closes the gate and sets the
							// end-of-list footer text.
							if (temAppInfoBean.appInfoBeans.size() < 15) {
								isRefresh = false;
								removeLoadingView();
							} else {
								isRefresh = true;
							}
							if (page == 1) {
								mAppInfoBean = temAppInfoBean;
							} else {
								// If a later page arrives before any model exists, its items are
								// dropped and only the adapter check below runs.
								if (page != 1 && mAppInfoBean != null) {
									mAppInfoBean.appInfoBeans
											.addAll(temAppInfoBean.appInfoBeans);
									listClassApp.requestLayout();
									mClassAppListAdapter
											.notifyDataSetChanged();
								}
							}
							// The header view and a new adapter are set up only for page 1, or
							// when no adapter exists yet. The header row is added only once.
							if (page == 1 || mClassAppListAdapter == null) {
								View view = new View(ClassAppListActivity.this);

								if (listClassApp.getHeaderViewsCount() == 0) {
									listClassApp.addHeaderView(view);
								}

								mClassAppListAdapter = new ClassAppListAdapter(
										mAppInfoBean, ClassAppListActivity.this);
								listClassApp.setAdapter(mClassAppListAdapter);
								// A first page with fewer than 15 rows marks the list as finished
								// straight away.
								if(mClassAppListAdapter.getCount()<15){
									removeLoadingView();
								}
							}

							// Each successful response restarts the refresh timer.
							startRefreshAdapter();
							// Page 1 leaves currentPage at 1; each merged later page moves it up
							// by one.
							if (page != 1) {
								currentPage = currentPage + 1;
							}
						} else if (responseBean instanceof ErrorBean) {
							// Reopening the gate for a later page lets the next scroll retry the
							// same page; a failed page 1 leaves the gate unchanged.
							if (page != 1) {
								isRefresh = true;
							}
							ErrorBean errorBean = (ErrorBean) responseBean;
							Toast.makeText(ClassAppListActivity.this,
									errorBean.error_message, Toast.LENGTH_SHORT)
									.show();
						}
						LogMessage.i("ClassAppListActivity", response
								.toString());
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						if (page != 1) {
							isRefresh = true;
						}
						// A connection failure also rechecks the network, which hides the list and
						// shows the retry button only when there is no connection at all.
						if (error instanceof ConnectException) {
							Toast.makeText(
									getApplicationContext(),
									getString(R.string.tost_message_network_error),
									Toast.LENGTH_SHORT).show();
							setNoNetWorkMessage();
						} else if (error instanceof HttpResponseException) {
							Toast.makeText(
									getApplicationContext(),
									getString(R.string.toast_message_server_mothod_error),
									Toast.LENGTH_SHORT).show();
						} else {

							Toast.makeText(getApplicationContext(), content,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void removeLoadingView(String content) {
		this.textListViewLoading.setText(content);
	}

	/**
	 * Marks the end of the list by changing the footer text; the footer view itself stays
	 * attached.
	 */
	private void removeLoadingView() {
		this.textListViewLoading.setText("到底了～～～");
	}

	/**
	 * When there is no network, hides the list, shows the message and retry button, closes the
	 * progress dialog, and reopens the paging gate.
	 */
	private void setNoNetWorkMessage() {
		int state = NetworkUtils
				.getNetworkState(LeMarketApplication.getAppContext());
		if (state == NetworkUtils.TYPE_NO) {
			imgRefresh.setVisibility(View.VISIBLE);
			imgRefresh.setText("网络无法连接，建议您检查手机网络情况");
			hidePDialog();
			notNetTryBtn.setVisibility(View.VISIBLE);
			listClassApp.setVisibility(View.GONE);
			isRefresh = true;
		}
	}

	@Override
	public void getDataFromServer() {
	}

	/**
	 * Cancelling the old timer keeps a single refresh loop. Each onFinish refreshes and calls
	 * start() again, so rows update about every 2 seconds until onDestroy cancels it.
	 */
	private void startRefreshAdapter() {
		if (this.mCountDownTimer != null) {
			this.mCountDownTimer.cancel();
		}
		this.mCountDownTimer = new CountDownTimer(2000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				refreshAdaper();
				start();
			}
		};
		// 开始计时
		this.mCountDownTimer.start();
	}

	/**
	 * For each list item, scans every task in DownloadUitls for the same app id and copies
	 * percent, state and sizes into the item. Only rows that are on screen are redrawn; getChildAt
	 * returns null for rows outside the visible range.
	 */
	private void refreshAdaper() {
		if (mAppInfoBean != null) {
			int legnth = DownloadUitls.getInstance().size();
			int appCount = 0;
			if (mAppInfoBean.appInfoBeans.size() > 0) {
				appCount = mAppInfoBean.appInfoBeans.size();
			}
			if (appCount > 0) {
				for (int i = 0; i < appCount; i++) {
					// The size is read again on every pass because appInfoBeans is the same list
					// that paging appends to.
					if (i < mAppInfoBean.appInfoBeans.size()) {
						String app_id = mAppInfoBean.appInfoBeans.get(i).appid;
						for (int j = 0; j < legnth; j++) {
							String item_app_id = DownloadUitls.getInstance()
									.get(j).getAppId();
							int visiblePosition = listClassApp
									.getFirstVisiblePosition();
							View conView = listClassApp.getChildAt(i
									- visiblePosition + 1);

							if (app_id.equals(item_app_id)) {
								long percent = DownloadUitls.getInstance().get(
										j).getDownloadPercent();
								int currentState = DownloadUitls.getInstance()
										.get(j).mDownloadInfo.download_state;
								mAppInfoBean.appInfoBeans.get(i).currentPrecent = (int) percent;
								mAppInfoBean.appInfoBeans.get(i).app_state = currentState;
								mAppInfoBean.appInfoBeans.get(i).download_size = DownloadUitls
										.getInstance().get(j).getDownloadSize();
								mAppInfoBean.appInfoBeans.get(i).total_size = DownloadUitls
										.getInstance().get(j).getTotalSize();
								int currentPrecent = mAppInfoBean.appInfoBeans
										.get(i).currentPrecent;
								if (conView != null) {
									TextView down_btn = (TextView) conView
											.findViewById(R.id.down_btn);
									TextView downtext = (TextView) conView
											.findViewById(R.id.down_text);
									int adapterDoanloadState = mAppInfoBean.appInfoBeans
											.get(i).app_state;
									// A download at 100% or in state 1 is treated as finished: it
									// is marked installable, its task is paused, and its removal
									// is scheduled.
									if (currentPrecent == 100
											|| adapterDoanloadState == 1) {
										// 设置下载状态
										mAppInfoBean.appInfoBeans.get(i).app_state = 1;
										DownloadUitls.pauseDownloding(this,
												item_app_id);
										down_btn.setText("安装");
										downtext.setText("");
										down_btn.setBackgroundResource(R.drawable.pipadowload_green);
										down_btn.setTextColor(getResources()
												.getColor(R.color.white));
										deleteTask(
												item_app_id,
												1);

									} else {
										if (adapterDoanloadState == -1) {
											down_btn.setText("等待");
											downtext.setText("");
											down_btn.setBackgroundResource(R.drawable.pipadowload_green_gray);
											down_btn.setTextColor(this
													.getResources()
													.getColor(
															R.color.downbtn_black));
										} else if (adapterDoanloadState == 2) {
											down_btn.setText("继续");
											downtext.setText("");
											down_btn.setBackgroundResource(R.drawable.pipadowload_green_gray);
											down_btn.setTextColor(this
													.getResources()
													.getColor(
															R.color.downbtn_black));
										} else if (adapterDoanloadState == 4) {

											down_btn.setText("安装");
											downtext.setText("");
											down_btn.setBackgroundResource(R.drawable.pipadowload_green);
											down_btn.setTextColor(this
													.getResources()
													.getColor(R.color.white));

										} else if (adapterDoanloadState == 5) {
											down_btn.setText("重试");
											downtext.setText("");
											deleteTask(
													item_app_id,
													5);
											down_btn.setBackgroundResource(R.drawable.pipadowload_green_gray);
											down_btn.setTextColor(this
													.getResources()
													.getColor(
															R.color.downbtn_black));
										} else {
											down_btn.setBackgroundResource(R.drawable.pipadowload_green_gray);
											down_btn.setTextColor(this
													.getResources()
													.getColor(
															R.color.downbtn_black));
											down_btn.setText("暂停");
											// Text is shown only when progress and total size are
											// both known, capped at 100. For example, 42 shows
											// "42%", and an empty string stays when percent is 0.
											if (percent > 0
													&& DownloadUitls
															.getInstance()
															.get(j)
															.getTotalSize() > 0) {
												downtext.setText(((int) percent >= 100 ? 100
														: (int) percent) + "%");
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Removes the task after a one-shot 4-second delay. This timer is separate from
	 * mCountDownTimer, so it still fires if that loop is cancelled.
	 */
	private void deleteTask(final String app_id, final int state) {
		new CountDownTimer(4000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {

				DownloadUitls.deleTaskByDownloadUrl(
						ClassAppListActivity.this, app_id, state);
			}
		}.start();
	}

	/**
	 * 是否在移动3g网络下下载
	 */
	private void show3GDialog(final AppInfoBean mAppInfoBean,
			final int position) {
		// The mAppInfoBean parameter here is the clicked item, not the list model field. "Yes"
		// starts that item's download and "No" only closes the dialog.
		DefaultDialogBuilder ib = new DefaultDialogBuilder(this, 0);
		ib.setTitle(R.string.dialog_title);
		ib.setMessage(R.string.nowifi_dialog_message);
		ib.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startDownloadTask(mAppInfoBean, position);
			}
		});
		ib.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ib.show();
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				// substring(8) removes the 8-character "package:" prefix from the data URI and
				// leaves the bare package name.
				String packageName = intent.getDataString().substring(8);
				isCompleteInstall(packageName, true);
			}

			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {

				String packageName = intent.getDataString().substring(8);
				isCompleteInstall(packageName, false);
			}

			/**
			 * 删除下载包
			 */
			if (intent.getAction().equals("android.intent.action.DownloadDelete")) {

				// Delete broadcasts name the app by package extra, which deleteDownloadTask
				// matches against the row's package name.
				String packageName = intent.getStringExtra("package");

				deleteDownloadTask(packageName);
			}

			/**
			 * 其他界面暂停下载
			 */
			if (intent.getAction().equals("android.intent.action.pause")) {

				String id = intent.getStringExtra("id");

				// Pause broadcasts name the app by id. Each matching row is set to state 2 and the
				// adapter is refreshed so the visible button changes.
				if (mAppInfoBean != null && mAppInfoBean.appInfoBeans != null
						&& id != null && mClassAppListAdapter != null) {
					for (AppInfoBean appInfoBean : mAppInfoBean.appInfoBeans) {

						if (id.equals(appInfoBean.appid)) {
							appInfoBean.app_state = 2;
							mClassAppListAdapter.notifyDataSetChanged();
						}
					}

				}
			}
		}
	};

	/**
	 * An install sets the matching item to 3 ("打开"). A removal sets it to 4 ("安装"), or to 1 if a
	 * complete APK is still at the download path. The loop stops at the first match whose row is
	 * on screen; an off-screen match still gets the new state.
	 */
	private void isCompleteInstall(String packageName, boolean isInstallOrUnInstall) {

		int count = 0;

		if (mAppInfoBean != null) {
			count = mAppInfoBean.appInfoBeans.size();
		}

		if (count > 0) {
			for (int i = 0; i < count; i++) {
				// The list's package name is trimmed before comparing, and an item without a
				// package name is skipped.
				String listPositionPackageName = mAppInfoBean.appInfoBeans
						.get(i).pageckageName;
				if (listPositionPackageName != null && packageName.equals(listPositionPackageName.trim())) {

					/**
					 * true为安装 false为卸载
					 */
					if (isInstallOrUnInstall) {
						mAppInfoBean.appInfoBeans.get(i).app_state = 3;
					} else {
						mAppInfoBean.appInfoBeans.get(i).app_state = 4;
					}

					int visiblePosition = listClassApp.getFirstVisiblePosition();

					View conView = listClassApp.getChildAt(i - visiblePosition
							+ 1);

					if (conView != null) {
						TextView down_btn = (TextView) conView
								.findViewById(R.id.down_btn);

						TextView down_text = (TextView) conView
								.findViewById(R.id.down_text);

						if (isInstallOrUnInstall) {
							down_btn.setText("打开");
							down_text.setText("");
							down_btn.setBackgroundResource(R.drawable.pipadowload_green_gray);
							down_btn.setTextColor(this.getResources().getColor(
									R.color.downbtn_black));
						} else {
							down_btn.setText("安装");
							down_text.setText("");
							down_btn.setBackgroundResource(R.drawable.pipadowload_green);
							down_btn.setTextColor(this.getResources().getColor(
									R.color.white));
							String fileName = BusinessUtils
									.getFileNameFromUrl(mAppInfoBean.appInfoBeans
											.get(i).downloadUrl);
							String fileDir = DownloadUitls
									.getDownloadPath(this);
							File file = new File(fileDir + fileName);

							if (BusinessUtils.isCompleteApk(this,
									file.getAbsolutePath())) {
								mAppInfoBean.appInfoBeans.get(i).app_state = 1;
							}
						}
						BusinessUtils.getInstallApp(this);
						mClassAppListAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}

	/**
	 * Sets every item whose package name equals packageName exactly (no trimming) to state 4. Each
	 * match that is on screen is redrawn, and the adapter is refreshed for each match.
	 */
	public void deleteDownloadTask(String packageName) {

		int count = 0;

		if (mAppInfoBean != null) {
			count = mAppInfoBean.appInfoBeans.size();
		}

		if (count > 0) {
			for (int i = 0; i < count; i++) {
				String listPositionPackageName = mAppInfoBean.appInfoBeans
						.get(i).pageckageName;
				if (packageName.equals(listPositionPackageName)) {
					mAppInfoBean.appInfoBeans.get(i).app_state = 4;

					int visiblePosition = listClassApp.getFirstVisiblePosition();

					View conView = listClassApp.getChildAt(i - visiblePosition
							+ 1);

					if (conView != null) {
						TextView down_btn = (TextView) conView
								.findViewById(R.id.down_btn);
						TextView down_text = (TextView) conView
								.findViewById(R.id.down_text);
						down_text.setText("");
						down_btn.setText("安装");
						down_btn.setBackgroundResource(R.drawable.pipadowload_green);
						down_btn.setTextColor(this.getResources().getColor(
								R.color.white));
					}
					mClassAppListAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void openDialog() {
		// Each call creates a new dialog. hidePDialog dismisses it and nulls the field, so calling
		// it again when no dialog is showing does nothing.
		this.pDialog = new ProgressDialog(this);
		pDialog.setMessage("请搔等...");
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
