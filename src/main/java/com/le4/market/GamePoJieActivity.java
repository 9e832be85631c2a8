/*
 * Shows a server-fed list of apps, fetched 15 at a time, with one action button per row that
 * starts, pauses, installs or opens that app, and keeps each row's state in step with downloads
 * and package changes. onCreate registers the broadcast receiver and loads page 1. Scrolling to
 * the bottom loads the next page only while isRefresh is true. Each successful load sets or
 * extends mAppInfoBean and restarts a 2-second timer that copies progress from DownloadUitls into
 * the beans and into the visible rows. Clicks, the receiver and the timer all write the same
 * app_state codes on mAppInfoBean.appInfoBeans, and each maps a data index to a list row by adding
 * 1 for the header view.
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

/**
 * A paged app list whose rows are updated by clicks, package and download broadcasts, and a
 * repeating refresh timer; the receiver must be unregistered and the timer cancelled in onDestroy,
 * because neither stops on its own.
 */
public class GamePoJieActivity extends KBaseActivity {

	private ImageButton backIB, downIB, searchIB;
	private TextView nameTV;
	private ProgressDialog pDialog;
	/**
	 * A new handler is created on every successful response and used only to parse that response.
	 */
	private HomeNewsHandler homeNewsHandler;
	private TextView imgRefresh;
	private ListView listClassApp;
	private AppInfoBean mAppInfoBean;
	private ClassAppListAdapter mClassAppListAdapter;
	private View loadingView;
	private TextView textListViewLoading;
	/**
	 * Gates paging: true means the next scroll to the bottom may request another page. It is set
	 * false before each such request so later scroll events cannot send duplicates, and set true
	 * again after a full page of 15, after a failed later-page request, or when there is no
	 * network.
	 */
	private boolean isRefresh = false;
	/**
	 * Static, so it outlives this activity; it is fetched again from DBAdapter on every row-button
	 * click before use.
	 */
	private static DBAdapter mDbAdapter;
	/**
	 * Last page merged into the list; it only goes up after a page above 1 loads, so it stays 1
	 * until the second page arrives.
	 */
	private int currentPage = 1;
	private TextView notNetTryBtn;
	private String module;
	/**
	 * Self-restarting refresh timer from startRefreshAdapter; it runs until cancelled, so
	 * onDestroy must cancel it.
	 */
	private CountDownTimer mCountDownTimer;
	/**
	 * One receiver serves both filters registered in onCreate and changes row state for installs,
	 * removals, deleted downloads and paused downloads.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
				// Package broadcasts carry data like "package:com.example.app"; substring(8) drops
				// the 8-character "package:" prefix, leaving "com.example.app".
				String packageName = intent.getDataString().substring(8);
				isCompleteInstall(packageName, true);
			}
			if (intent.getAction().equals(
					"android.intent.action.PACKAGE_REMOVED")) {
				String packageName = intent.getDataString().substring(8);
				isCompleteInstall(packageName, false);
			}
			// This action and the pause action come with no data URI, which is why they are
			// registered in a second filter with no data scheme.
			if (intent.getAction().equals("android.intent.action.DownloadDelete")) {
				String packageName = intent.getStringExtra("package");
				if (packageName != null) {
					deleteDownloadTask(packageName);
				}
			}
			
			if(intent.getAction().equals("android.intent.action.pause"))
			{
				String id = intent.getStringExtra("id");
				// Any of these may still be null before the first page loads, so pauses that
				// arrive early are ignored.
				if(GamePoJieActivity.this.mAppInfoBean!=null&&GamePoJieActivity.this.mAppInfoBean.appInfoBeans!=null&&id!=null&&GamePoJieActivity.this.mClassAppListAdapter!=null)
				{
					for(AppInfoBean appInfoBean:GamePoJieActivity.this.mAppInfoBean.appInfoBeans)
					{
						if(id.equals(appInfoBean.appid))
						{
							// State 2 is the paused state, which the row button shows as
							// resumable; the adapter is notified once for every matching item.
							appInfoBean.app_state = 2;
							GamePoJieActivity.this.mClassAppListAdapter.notifyDataSetChanged();
						}
					}
				}
			}
			

		}
	};
	
	private final String LOG = "ClassAppListActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A filter with a data scheme only matches intents that carry data of that scheme, so the
		// system package broadcasts get this filter and the app's own actions get a separate one.
		IntentFilter intentFilter = new IntentFilter(
				"android.intent.action.PACKAGE_ADDED");
		intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
		intentFilter.addDataScheme("package");
		registerReceiver(mBroadcastReceiver, intentFilter);
		
		IntentFilter download_delete = new IntentFilter();
		download_delete.addAction("android.intent.action.DownloadDelete");
		download_delete.addAction("android.intent.action.pause");
		registerReceiver(mBroadcastReceiver, download_delete);

		// nameTV is assigned only in findViewById(), so that override must have run during
		// super.onCreate, or this line throws NullPointerException.
		nameTV.setText("破解游戏");
		// With no network nothing is requested here; onResume then shows the no-network message
		// and the retry button.
		if (NetworkUtils.getNetworkState(getApplicationContext()) != NetworkUtils.TYPE_NO) {
			getDataFromServer(currentPage);
		}
 	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.classapplistview);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning to the screen without a network swaps the list for
		// the retry view.
		setNoNetWorkMessage();
	}

	protected void onDestroy() {
		// One call removes both filter registrations, since both use the same receiver.
		unregisterReceiver(mBroadcastReceiver);
		// The refresh timer restarts itself in onFinish, so without this cancel it would keep
		// touching this activity's views after it is destroyed.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		hidePDialog();
		super.onDestroy();
	}

	@Override
	public void findViewById() {
		notNetTryBtn = (TextView) findViewById(R.id.not_net_trybtn);
		notNetTryBtn.setOnClickListener(this);
		imgRefresh = (TextView) findViewById(R.id.classapplist_txtRefreshAdapter);
		listClassApp = (ListView) findViewById(R.id.listClassApp);
		loadingView = getLayoutInflater().inflate(R.layout.loading, null);
		textListViewLoading = (TextView) loadingView
				.findViewById(R.id.textListViewLoading);
		// The footer is added here, before any adapter is set; the header is added later in
		// onSuccess, just before setAdapter.
		listClassApp.addFooterView(loadingView);
		imgRefresh.setOnClickListener(this);

		backIB = (ImageButton) findViewById(R.id.head_back_ib);
		searchIB = (ImageButton) findViewById(R.id.head_search_ib);
		downIB = (ImageButton) findViewById(R.id.head_download_ib);
		nameTV = (TextView) findViewById(R.id.head_title_tv);

		backIB.setOnClickListener(this);
		searchIB.setOnClickListener(this);
		downIB.setOnClickListener(this);

		listClassApp.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True once the last row, the footer, is visible. Example: first 10, visible 6,
				// total 16 means the bottom has been reached.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& isRefresh) {
					// Cleared before the request so scroll events arriving while it is in flight
					// cannot start a second load of the same page.
					isRefresh = false;
					getDataFromServer(currentPage + 1);
				}
			}
		});
		listClassApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Footer clicks are skipped; list positions count the header as 0, so position - 1
				// is the index in appInfoBeans.
				if (view != loadingView) {
					final String appid = mAppInfoBean.appInfoBeans
							.get(position - 1).appid;
					mIntent.putExtra("app_id", appid);
					mIntent.putExtra("detail_downlaod_state",
							mAppInfoBean.appInfoBeans.get(position - 1).app_state);
					mIntent.putExtra("detail_download_percent",
							mAppInfoBean.appInfoBeans.get(position - 1).currentPrecent);
					mIntent.putExtra("detail_downloaded_app_size",
							mAppInfoBean.appInfoBeans.get(position - 1).download_size);
					mIntent.putExtra("detail_downlaod_app_total_size",
							mAppInfoBean.appInfoBeans.get(position - 1).filesize);
					mIntent.putExtra("appname",
							mAppInfoBean.appInfoBeans.get(position - 1).name);
					mIntent.setClass(GamePoJieActivity.this,
							AppDetailActivity.class);
					GamePoJieActivity.this.startActivity(mIntent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		switch (viewId) {
		case R.id.not_net_trybtn:
			// Retries page 1 when nothing has loaded yet, otherwise the page after currentPage,
			// and shows the list again straight away.
			getDataFromServer(mAppInfoBean == null ? currentPage : currentPage + 1);
			imgRefresh.setVisibility(View.GONE);
			notNetTryBtn.setVisibility(View.GONE);
			listClassApp.setVisibility(View.VISIBLE);
			break;
		case R.id.down_btn:
			// The button's tag holds the item's index in appInfoBeans, not its list position, so
			// the child lookup below adds 1 for the header.
			final int position = (Integer) v.getTag();
			final AppInfoBean appInfoBean = mAppInfoBean.appInfoBeans
					.get(position);
			mDbAdapter = DBAdapter.getInstance(this, 0);
			// State 0 is downloading: clicking pauses it by writing state 2 to the database,
			// pausing the task and removing it with state 2, then redraws the visible row at once
			// instead of waiting for the timer.
			if (appInfoBean.app_state == 0) {
				appInfoBean.app_state = 2;
				mDbAdapter.updateDownloadState(appInfoBean.appid, 2);
				DownloadUitls.pauseDownloding(this, appInfoBean.appid);
				DownloadUitls.deleTaskByDownloadUrl(this, appInfoBean.appid,
						2);
				// Example: index 5 with first visible position 3 gives child 5 - 3 + 1 = 3, which
				// is list position 6, that is the header plus 5.
				final int visiblePosition = listClassApp
						.getFirstVisiblePosition();
				final View conView = listClassApp.getChildAt(position
						- visiblePosition + 1);
				final TextView down_btn = (TextView) conView
						.findViewById(R.id.down_btn);
				final TextView down_text = (TextView) conView
						.findViewById(R.id.down_text);
				down_text.setText("");
				down_btn.setText("继续");
				down_btn.setBackgroundResource(R.drawable.pipadowload_green_gray);
				down_btn.setTextColor(GamePoJieActivity.this.getResources()
						.getColor(R.color.downbtn_black));
			} else if (appInfoBean.app_state == -1) {
			} else if (appInfoBean.app_state == 1) {
				// State 1 means the package file is downloaded; it is installed from the download
				// directory plus the file name taken from the download URL.
				final String fileName = BusinessUtils
						.getFileNameFromUrl(appInfoBean.downloadUrl);
				final String fileDir = DownloadUitls
						.getDownloadPath(GamePoJieActivity.this);
				BusinessUtils.installApk(this, fileDir + fileName);
			} else if (appInfoBean.app_state == 3) {
				// State 3 means installed; the app is launched through its launch intent only when
				// a package name is known.
				if(appInfoBean.pageckageName!=null)
				{
					PackageManager packageManager = getPackageManager();
					Intent intent = new Intent();
					intent = packageManager
							.getLaunchIntentForPackage(appInfoBean.pageckageName);
					// Any exception from starting the activity is turned into a short toast
					// instead of a crash.
					try {
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.download_open_app_error), Toast.LENGTH_SHORT).show();
					}
				}
			} else if (appInfoBean.app_state == 4
					|| appInfoBean.app_state == 5
					|| appInfoBean.app_state == 2) {
				// States 4, 5 and 2 all start or restart a download. On a network that is neither
				// wifi nor absent, the "wifi_warm" preference, true by default, asks for
				// confirmation first.
				final int netType = NetworkUtils.getNetworkState(this);
				if (netType != NetworkUtils.TYPE_WIFI
						&& netType != NetworkUtils.TYPE_NO) {
					if (BusinessUtils.getSharedPreference(this).getBoolean(
							"wifi_warm", true)) {
						show3GDialog(appInfoBean,position);
					} else {
						startDownloadTask(appInfoBean,position);
					}
				} else if (netType == NetworkUtils.TYPE_NO) {
					Toast.makeText(this, getString(R.string.toast_message_1),
							Toast.LENGTH_SHORT).show();
				} else {
					startDownloadTask(appInfoBean,position);
				}
			}
			break;
		case R.id.head_back_ib:
			finish();
			break;
		case R.id.head_download_ib:
			Intent Intent_d = new Intent();
			Intent_d.setClass(GamePoJieActivity.this,
					DownloadManagerActivity.class);
			GamePoJieActivity.this.startActivity(Intent_d);
			break;
		case R.id.head_search_ib:
			Intent mIntent = new Intent();
			mIntent.setClass(GamePoJieActivity.this, SearchActivity.class);
			GamePoJieActivity.this.startActivity(mIntent);
			break;
		}
	}

	/**
	 * Builds a DownloadInfo from the row's bean and hands it to DownloadUitls; the row's new state
	 * depends on the result code.
	 */
	private void startDownloadTask(final AppInfoBean appInfoBean,int position) {
		final DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.appName = appInfoBean.name;
		downloadInfo.app_id = appInfoBean.appid;
		downloadInfo.appDownloadUrl = appInfoBean.downloadUrl;
		downloadInfo.app_icon_url = appInfoBean.headPictureSrc;
		downloadInfo.fileName = BusinessUtils
				.getFileNameFromUrl(appInfoBean.downloadUrl);
		downloadInfo.fileDir = DownloadUitls
				.getDownloadPath(GamePoJieActivity.this);
		downloadInfo.totalSizeName = appInfoBean.filesize;
		downloadInfo.packageName = appInfoBean.pageckageName;
		final DownloadManager downloadManager = new DownloadManager(
				GamePoJieActivity.this, downloadInfo);
		int result = DownloadUitls.addDownloadTask(downloadManager);
		// Result 0 marks the item as downloading; the timer's next pass draws its progress. Any
		// result other than 0 or -1 leaves the state unchanged.
		if (result == 0) {
			appInfoBean.app_state = 0;
		} else if(result == -1){
			appInfoBean.app_state = -1;
			final int visiblePosition = listClassApp.getFirstVisiblePosition();
			final View conView = listClassApp.getChildAt(position - visiblePosition + 1);
			final TextView down_btn = (TextView) conView.findViewById(R.id.down_btn);
			final TextView down_text = (TextView) conView.findViewById(R.id.down_text);
			down_text.setText("");
			down_btn.setText("等待");
			down_btn.setBackgroundResource(R.drawable.pipadowload_green_gray);
			down_btn.setTextColor(GamePoJieActivity.this.getResources().getColor(R.color.downbtn_black));
		}
	}

	/**
	 * Left empty; every load goes through getDataFromServer(int).
	 */
	@Override
	public void getDataFromServer() {
	}

	/**
	 * Requests one page of the list. "15" is the page size that onSuccess compares against, and
	 * page numbers start at 1.
	 */
	public void getDataFromServer(final int page) {
		final AsyncHttpClient client = new AsyncHttpClient();
		final RequestParams requestParams = RequestParamesUtil
				.getRequestParams(GamePoJieActivity.this,
						R.string.game_pojie_url, "15",
						String.valueOf(page), "category_app_list", "131");
		client.get(getString(R.string.icou_server_url), requestParams,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						// 第一次访问服务器显示
						if (page == 1) {
							// The blocking progress dialog is shown for page 1 only, so later
							// pages load in the background behind the footer.
							openDialog();
						}
					};

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after both success and failure, so the dialog opened for page 1 is
						// always dismissed.
						hidePDialog();
					};

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						GamePoJieActivity.this.homeNewsHandler = new HomeNewsHandler(
								GamePoJieActivity.this);
						final Object responseBean = homeNewsHandler
								.parseJSON(response);
						// The handler returns either an AppInfoBean with the items or an ErrorBean
						// whose message is shown as a toast.
						if (responseBean instanceof AppInfoBean) {
							AppInfoBean temAppInfoBean = (AppInfoBean) responseBean;
							// Fewer than 15 items means this is the last page: paging stops and
							// the footer shows the end text. Exactly 15 leaves paging on, so a
							// final empty page may still be requested.
							if (temAppInfoBean.appInfoBeans.size() < 15) {
								isRefresh = false;
								removeLoadingView();
							} else {
								isRefresh = true;
							}
							// Page 1 replaces the whole list; later pages are appended to the
							// existing list and the current adapter is told.
							if (page == 1) {
								mAppInfoBean = temAppInfoBean;
							} else if (page != 1 && mAppInfoBean != null) {
								mAppInfoBean.appInfoBeans
										.addAll(temAppInfoBean.appInfoBeans);
								listClassApp.requestLayout();
								mClassAppListAdapter.notifyDataSetChanged();
							}

							// An empty header view is added the first time page 1 is loaded. The
							// header is what all the "+ 1" and "- 1" row offsets in this class
							// account for.
							if (page == 1 || mClassAppListAdapter == null) {
								final View view = new View(
										GamePoJieActivity.this);
								// Checked so that reloading page 1 does not stack a second header,
								// which would break every +1 row offset.
								if (listClassApp.getHeaderViewsCount() == 0) {
									listClassApp.addHeaderView(view);
								}
								// A new adapter is built on each page-1 load, because mAppInfoBean
								// was replaced by a different object.
								mClassAppListAdapter = new ClassAppListAdapter(
										mAppInfoBean, GamePoJieActivity.this);
								listClassApp.setAdapter(mClassAppListAdapter);
								if (mClassAppListAdapter.getCount() < 15) {
									removeLoadingView();
								}
							}
							// Restarted after every successful page so newly added rows also get
							// download progress.
							startRefreshAdapter();
							// currentPage only moves forward on a later page that succeeded, so a
							// failed page is requested again on the next scroll.
							if (page != 1) {
								currentPage = currentPage + 1;
							}
						} else if (responseBean instanceof ErrorBean) {
							final ErrorBean errorBean = (ErrorBean) responseBean;
							Toast.makeText(GamePoJieActivity.this,
									errorBean.error_message, Toast.LENGTH_SHORT)
									.show();
						}
						LogMessage.i(LOG, response.toString());
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// Only later pages re-enable paging on failure; a failed page 1 is retried
						// through the retry button.
						if (page != 1) {
							isRefresh = true;
						}
						if (error instanceof ConnectException) {
							Toast.makeText(
									getApplicationContext(),
									getString(R.string.tost_message_network_error),
									Toast.LENGTH_SHORT).show();
							// This only changes the screen when the device reports no network at
							// all; otherwise just the toast appears.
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
		textListViewLoading.setText(content);
	}

	private void removeLoadingView() {
		textListViewLoading.setText("到底了～～～");
	}

	/**
	 * Hides the list and shows the message and retry button when there is no network; isRefresh is
	 * set true so that paging works again once the list returns.
	 */
	private void setNoNetWorkMessage() {
		if (NetworkUtils.getNetworkState(LeMarketApplication.getAppContext()) == NetworkUtils.TYPE_NO) {
			imgRefresh.setVisibility(View.VISIBLE);
			imgRefresh.setText("网络无法连接，建议您检查手机网络情况");
			hidePDialog();
			notNetTryBtn.setVisibility(View.VISIBLE);
			listClassApp.setVisibility(View.GONE);
			isRefresh = true;
		}
	}

	/**
	 * The timer restarts itself in onFinish, so refreshAdaper runs every 2 seconds for as long as
	 * the timer is alive. Each call here replaces the previous timer.
	 */
	private void startRefreshAdapter() {
		// Cancelling first keeps a single timer running; otherwise each successful page would add
		// another endless timer.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		mCountDownTimer = new CountDownTimer(1000 * 2, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				refreshAdaper();
				this.start();
			}
		};
		mCountDownTimer.start();
	}

	/**
	 * For each list item, finds its download task by app id, copies percent, state and sizes from
	 * the task into the bean, then redraws the row if it is on screen.
	 */
	private void refreshAdaper() {
		if (mAppInfoBean != null) {
			// The task count is read once per pass, but each task is read from
			// DownloadUitls.getInstance() again by index.
			final int legnth = DownloadUitls.getInstance().size();
			int appCount = 0;
			if (mAppInfoBean.appInfoBeans.size() > 0) {
				appCount = mAppInfoBean.appInfoBeans.size();
			}
			if (appCount > 0) {
				for (int i = 0; i < appCount; i++) {
					// Bounds-checked again because appCount is taken before the loop and the list
					// may grow between passes.
					if (i < mAppInfoBean.appInfoBeans.size()) {
						final String app_id = mAppInfoBean.appInfoBeans.get(i).appid;
						for (int j = 0; j < legnth; j++) {
							final String item_app_id = DownloadUitls.getInstance()
									.get(j).getAppId();
							// Computed for every task pair; getChildAt returns null for rows off
							// screen, and then only the bean is updated.
							final int visiblePosition = listClassApp
									.getFirstVisiblePosition();
							final View conView = listClassApp.getChildAt(i
									- visiblePosition + 1);
							if (app_id.equals(item_app_id)) {
								final long percent = DownloadUitls.getInstance()
										.get(j).getDownloadPercent();
								final int currentState = DownloadUitls
										.getInstance().get(j).mDownloadInfo.download_state;
								mAppInfoBean.appInfoBeans.get(i).currentPrecent = (int) percent;
								mAppInfoBean.appInfoBeans.get(i).app_state = currentState;
								mAppInfoBean.appInfoBeans.get(i).download_size = DownloadUitls
										.getInstance().get(j).getDownloadSize();
								mAppInfoBean.appInfoBeans.get(i).total_size = DownloadUitls
										.getInstance().get(j).getTotalSize();
								final int currentPrecent = mAppInfoBean.appInfoBeans
										.get(i).currentPrecent;
								// Off-screen rows keep their updated bean values and are drawn
								// from them by the adapter when they scroll into view.
								if (conView != null) {
									final TextView down_btn = (TextView) conView
											.findViewById(R.id.down_btn);
									final TextView downtext = (TextView) conView
											.findViewById(R.id.down_text);
									int adapterDoanloadState = mAppInfoBean.appInfoBeans
											.get(i).app_state;
									// A task at 100 percent or in state 1 is treated as finished:
									// the item is forced to state 1, its task paused and the
									// button set to install.
									if (currentPrecent == 100
											|| adapterDoanloadState == 1) {
										mAppInfoBean.appInfoBeans.get(i).app_state = 1;
										DownloadUitls.pauseDownloding(this,
												item_app_id);
										down_btn.setText("安装");
										downtext.setText("");
										down_btn.setBackgroundResource(R.drawable.pipadowload_green);
										down_btn.setTextColor(GamePoJieActivity.this.getResources()
												.getColor(R.color.white));
										// The finished task is removed 4 seconds later, not at
										// once, through a one-shot timer.
										deleteTask(item_app_id, 1);
									} else {
										// -1 waiting, 2 paused, 4 install, and 5 failed each get
										// their own button; state 5 also has its task removed
										// after 4 seconds.
										if (adapterDoanloadState == -1) {
											down_btn.setText("等待");
											downtext.setText("");
											down_btn.setBackgroundResource(R.drawable.pipadowload_green_gray);
											down_btn.setTextColor(GamePoJieActivity.this.getResources()
													.getColor(R.color.downbtn_black));
										} else if (adapterDoanloadState == 2) {
											down_btn.setText("继续");
											downtext.setText("");
											down_btn.setBackgroundResource(R.drawable.pipadowload_green_gray);
											down_btn.setTextColor(GamePoJieActivity.this.getResources()
													.getColor(R.color.downbtn_black));
										}else if(adapterDoanloadState == 4){
											down_btn.setText("安装");
											downtext.setText("");
											down_btn.setBackgroundResource(R.drawable.pipadowload_green);
											down_btn.setTextColor(GamePoJieActivity.this.getResources()
													.getColor(R.color.white));
										} else if (adapterDoanloadState == 5) {
											down_btn.setText("重试");
											downtext.setText("");
											deleteTask(item_app_id, 5);
											down_btn.setBackgroundResource(R.drawable.pipadowload_green_gray);
											down_btn.setTextColor(GamePoJieActivity.this.getResources()
													.getColor(R.color.downbtn_black));
										} else {
											down_btn.setBackgroundResource(R.drawable.pipadowload_green_gray);
											down_btn.setTextColor(GamePoJieActivity.this.getResources()
													.getColor(R.color.downbtn_black));
											down_btn.setText("暂停");
											// Any other state counts as downloading. The percent
											// is shown only when both it and the task's total size
											// are above 0; example: percent 42 shows "42%", while
											// percent 0 leaves the old text.
											if (percent > 0
													&& DownloadUitls
															.getInstance().get(j)
															.getTotalSize() > 0) {
												downtext.setText(((int) percent >= 100 ? 100	: (int) percent) + "%");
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
	 * A one-shot 4-second timer that then removes the task with the given state; nothing keeps it,
	 * so it cannot be cancelled and still fires if the activity is destroyed.
	 */
	private void deleteTask(final String app_id, final int state) {
		new CountDownTimer(1000 * 4, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				DownloadUitls.deleTaskByDownloadUrl(GamePoJieActivity.this,
						app_id, state);
			}

		}.start();
	}

	/**
	 * The parameter named mAppInfoBean is the clicked row's bean and hides the list field of the
	 * same name inside this method.
	 */
	private void show3GDialog(final AppInfoBean mAppInfoBean,final int position) {
		final DefaultDialogBuilder ib = new DefaultDialogBuilder(this, 0);
		ib.setTitle(R.string.dialog_title);
		ib.setMessage(R.string.nowifi_dialog_message);
		ib.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Only the positive button starts the download; the negative button just closes
				// the dialog.
				startDownloadTask(mAppInfoBean,position);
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

	// 应用安装与卸载后的业务处理
	private void isCompleteInstall(String packageName,
			boolean isInstallOrUnInstall) {
		// count stays 0 until a page has loaded, so broadcasts that arrive before that change
		// nothing.
		int count = 0;
		if (mAppInfoBean != null) {
			count = mAppInfoBean.appInfoBeans.size();
		}
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				String listPositionPackageName = mAppInfoBean.appInfoBeans
						.get(i).pageckageName;
				// The list's package name is trimmed before comparing, and null names are skipped.
				if (listPositionPackageName != null
						&& packageName.equals(listPositionPackageName.trim())) {
					// Install sets state 3 (open); removal sets state 4, or state 1 if a complete
					// package file is still in the download directory.
					if (isInstallOrUnInstall) {
						mAppInfoBean.appInfoBeans.get(i).app_state = 3;
					} else {
						mAppInfoBean.appInfoBeans.get(i).app_state = 4;
					}
					final int visiblePosition = listClassApp
							.getFirstVisiblePosition();
					final View conView = listClassApp.getChildAt(i
							- visiblePosition + 1);
					// The state is set even for off-screen rows, but the redraw, adapter notice
					// and break happen only for a visible row, so the loop ends at the first
					// matching row that is on screen.
					if (conView != null) {
						final TextView down_btn = (TextView) conView
								.findViewById(R.id.down_btn);
						final TextView down_text = (TextView) conView
								.findViewById(R.id.down_text);
						if (isInstallOrUnInstall) {
							down_btn.setText("打开");
							down_text.setText("");
							down_btn.setBackgroundResource(R.drawable.pipadowload_green_gray);
							down_btn.setTextColor(GamePoJieActivity.this.getResources()
									.getColor(R.color.downbtn_black));
						} else {
							down_btn.setText("安装");
							down_text.setText("");
							down_btn.setBackgroundResource(R.drawable.pipadowload_green);
							down_btn.setTextColor(GamePoJieActivity.this.getResources()
									.getColor(R.color.white));
							String fileName = BusinessUtils
									.getFileNameFromUrl(mAppInfoBean.appInfoBeans
											.get(i).downloadUrl);
							String fileDir = DownloadUitls
									.getDownloadPath(GamePoJieActivity.this);
							// Path is the download directory plus the file name from the URL, the
							// same path the install button uses.
							File file = new File(fileDir + fileName);
							if (BusinessUtils.isCompleteApk(this,
									file.getAbsolutePath())) {
								mAppInfoBean.appInfoBeans.get(i).app_state = 1;
							}
						}
						BusinessUtils.getInstallApp(GamePoJieActivity.this);
						mClassAppListAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}

	// 下载任务被删除后，将对应应用恢复为可安装状态
	public void deleteDownloadTask(final String packageName) {
		int count = 0;
		if (mAppInfoBean != null) {
			count = mAppInfoBean.appInfoBeans.size();
		}
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				String listPositionPackageName = mAppInfoBean.appInfoBeans
						.get(i).pageckageName;
				// Compared without trim; a null name in the list simply does not match.
				if (packageName.equals(listPositionPackageName)) {
					// State 4 lets the row start a new download; every matching row is reset, and
					// the adapter is notified once for each.
					mAppInfoBean.appInfoBeans.get(i).app_state = 4;
					final int visiblePosition = listClassApp
							.getFirstVisiblePosition();
					final View conView = listClassApp.getChildAt(i
							- visiblePosition + 1);
					if (conView != null) {
						final TextView down_btn = (TextView) conView
								.findViewById(R.id.down_btn);
						final TextView down_text = (TextView) conView
								.findViewById(R.id.down_text);
						down_text.setText("");
						down_btn.setText("安装");
						down_btn.setBackgroundResource(R.drawable.pipadowload_green);
						down_btn.setTextColor(GamePoJieActivity.this.getResources()
								.getColor(R.color.white));
					}
					mClassAppListAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * A new dialog is built on each call; only page-1 requests call this, and hidePDialog
	 * dismisses it.
	 */
	private void openDialog() {
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("\u8bf7\u6414\u7b49...");
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.show();
	}

	/**
	 * Nulling after dismiss makes later calls, from onFinish or onDestroy, do nothing.
	 */
	private void hidePDialog() {
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
	}

}
