/*
 * Implements the market's search screen: it loads sixteen recommended terms, runs keyword
 * searches, and keeps each result row's download button in step with the download queue and with
 * installs. onCreate registers one receiver for package add/remove broadcasts and for
 * download-delete/pause broadcasts, starts the recommendation request, and shows the keyboard
 * after 500 ms. A keyword request, started from the IME search key or from a recommendation that
 * has an empty appid, stores its SearchBean in mSearchBean, binds a new SearchAdapter and starts a
 * loop that repeats every 2 s. The receiver, that loop and the row-button branch of onClick all
 * write AppInfoBean.app_state in mSearchBean and repaint visible rows at child index position
 * minus the first visible position. onDestroy unregisters the receiver, cancels the loop and
 * dismisses the progress dialog.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.le4.adapter.SearchAdapter;
import com.le4.bean.AppInfoBean;
import com.le4.bean.DownloadInfo;
import com.le4.bean.SearchBean;
import com.le4.bean.SearchRecommendBean;
import com.le4.database.DBAdapter;
import com.le4.download.DownloadManager;
import com.le4.download.DownloadUitls;
import com.le4.handler.SearchHandler;
import com.le4.handler.SearchRecommendHandler;
import com.le4.util.BusinessUtils;
import com.le4.util.RequestParamesUtil;
import com.util.base.BaseActivity;
import com.util.bean.ErrorBean;
import com.util.customview.DefaultDialogBuilder;
import com.util.net.AsyncHttpClient;
import com.util.net.JsonHttpResponseHandler;
import com.util.net.RequestParams;
import com.util.utils.LogMessage;
import com.le4.crash.NetworkUtils;

import java.io.File;
import java.net.ConnectException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for the close button, the sixteen recommendation labels and
 * every row view with id down_btn. Those row views must carry their list position as an Integer
 * tag. app_state values are handled this way: 0 pauses on click, 1 installs the stored APK, 2/4/5
 * restart the download, 3 launches the app, and -1 is shown as waiting.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Panel with the recommended terms. It is shown while the search box is empty and hidden when
	 * a keyword request finishes or the recommendation request fails.
	 */
	LinearLayout search_recommend_view;

	private EditText editSearch;

	private Button search_close;

	/**
	 * Result list. Its rows map one-to-one, by position, onto mSearchBean.appInfoBeans.
	 */
	private ListView listSearchResult;

	// 搜索关键词
	private String keyWord;

	// 搜索推荐
	private SearchRecommendBean mSearchRecommendBean;

	// 搜索过来的包含关键词的搜索结果集合
	private SearchBean mSearchBean;

	// 搜索关键词的Adapter
	private SearchAdapter mSearchAdapter;

	// 搜索推荐的Handler
	private SearchRecommendHandler mSearchRecommendHandler;

	// 搜索过来的包含关键词结果集合的handler
	private SearchHandler mSearchHandler;

	// 推荐搜索的控件对象

	private TextView apptext1;

	private TextView apptext2;

	private TextView apptext3;

	private TextView apptext4;

	private TextView apptext5;

	private TextView apptext6;

	private TextView apptext7;

	private TextView apptext8;

	/**
	 * gametext1..gametext8 show mList entries 8 to 15, after apptext1..apptext8, which show
	 * entries 0 to 7. onClick uses the same index for each view.
	 */
	private TextView gametext1;

	private TextView gametext2;

	private TextView gametext3;

	private TextView gametext4;

	private TextView gametext5;

	private TextView gametext6;

	private TextView gametext7;

	private TextView gametext8;

	/**
	 * The one live refresh loop. startRefreshAdapter cancels the previous loop before replacing
	 * it, and onDestroy cancels it.
	 */
	private CountDownTimer mCountDownTimer;

	/**
	 * Fetched again from DBAdapter.getInstance at every row-button click before use, so it is
	 * never read before that assignment.
	 */
	private static DBAdapter mDbAdapter;

	// 进度框
	private ProgressDialog pDialog;

	// 意图
	Intent mIntent;

	/**
	 * Log tag for the raw JSON responses.
	 */
	private final String LOG = "SearchActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Broadcasts go to mBroadcastReceiver, which touches mSearchBean and list rows, so it is
		// registered before any request can fill them.
		super.onCreate(savedInstanceState);
		// 广播注册
		IntentFilter intentFilter = new IntentFilter(
				"android.intent.action.PACKAGE_ADDED");
		// One filter carries both the install and removal actions, so both go to the same
		// onReceive and are split there by action string.
		intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
		// Package broadcasts carry a "package:" data URI. A filter that names a scheme matches
		// only intents with data of that scheme.
		intentFilter.addDataScheme("package");
		registerReceiver(mBroadcastReceiver, intentFilter);
		// 注册删除广播和暂停的广播
		IntentFilter download_delete = new IntentFilter();
		// The download actions get their own filter without a data scheme. Intents without data
		// would not match the package filter above.
		download_delete.addAction("android.intent.action.DownloadDelete");
		download_delete.addAction("android.intent.action.pause");
		// The same receiver object is registered twice, and the single unregisterReceiver in
		// onDestroy removes both registrations.
		registerReceiver(mBroadcastReceiver, download_delete);
		// When the activity is recreated from saved state, the result list is shown in place of
		// the recommendation panel.
		if (savedInstanceState != null) {
			search_recommend_view.setVisibility(View.GONE);
			listSearchResult.setVisibility(View.VISIBLE);
		}
		// 获取推荐关键词的内容
		getSearchRecommendData();

		// One-shot java.util.Timer: after 500 ms it asks the input method to show the keyboard for
		// the search box.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The InputMethodManager is taken from the edit field's own context.
				InputMethodManager inputManager = (InputMethodManager) editSearch
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editSearch, 0);
			}
		}, 500);

	}

	@Override
	public void setContentLayout() {
		// 设置页面的内容
		setContentView(R.layout.search_layout);

	}

	/**
	 * Called through the base activity to bind views. The recommendation text views stay empty
	 * until getSearchRecommendData fills them.
	 */
	@Override
	public void findViewById() {
		// 查找页面的控件
		editSearch = (EditText) findViewById(R.id.search_edittext);
		listSearchResult = (ListView) findViewById(R.id.search_listview);
		search_close = (Button) findViewById(R.id.search_close);
		// Close button, handled in onClick by finishing and hiding the keyboard.
		search_close.setOnClickListener(this);

		apptext1 = (TextView) findViewById(R.id.search_apptext1);
		apptext2 = (TextView) findViewById(R.id.search_apptext2);
		apptext3 = (TextView) findViewById(R.id.search_apptext3);
		apptext4 = (TextView) findViewById(R.id.search_apptext4);
		apptext5 = (TextView) findViewById(R.id.search_apptext5);
		apptext6 = (TextView) findViewById(R.id.search_apptext6);
		apptext7 = (TextView) findViewById(R.id.search_apptext7);
		apptext8 = (TextView) findViewById(R.id.search_apptext8);

		gametext1 = (TextView) findViewById(R.id.search_gametext1);
		gametext2 = (TextView) findViewById(R.id.search_gametext2);
		gametext3 = (TextView) findViewById(R.id.search_gametext3);
		gametext4 = (TextView) findViewById(R.id.search_gametext4);
		gametext5 = (TextView) findViewById(R.id.search_gametext5);
		gametext6 = (TextView) findViewById(R.id.search_gametext6);
		gametext7 = (TextView) findViewById(R.id.search_gametext7);
		gametext8 = (TextView) findViewById(R.id.search_gametext8);

		// The sixteen labels route to onClick, which tells them apart by view id.
		apptext1.setOnClickListener(this);
		apptext2.setOnClickListener(this);
		apptext3.setOnClickListener(this);
		apptext4.setOnClickListener(this);
		apptext5.setOnClickListener(this);
		apptext6.setOnClickListener(this);
		apptext7.setOnClickListener(this);
		apptext8.setOnClickListener(this);

		gametext1.setOnClickListener(this);
		gametext2.setOnClickListener(this);
		gametext3.setOnClickListener(this);
		gametext4.setOnClickListener(this);
		gametext5.setOnClickListener(this);
		gametext6.setOnClickListener(this);
		gametext7.setOnClickListener(this);
		gametext8.setOnClickListener(this);

		// Looked up here; onCreate, the text watcher and both request callbacks toggle its
		// visibility.
		search_recommend_view = (LinearLayout) findViewById(R.id.search_recommend_view);

		// Row tap opens the detail screen for that result.
		listSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mIntent = new Intent();
				// position indexes appInfoBeans directly. This holds only while the list has no
				// header rows and the adapter was built from the same mSearchBean.
				String appid = mSearchBean.appInfoBeans.get(position).appid;
				mIntent.putExtra("app_id", appid);
				// The row's download state, percent, downloaded size and total size are passed
				// along, so the detail screen starts from the values the refresh loop last copied
				// into the bean.
				mIntent.putExtra("detail_downlaod_state",
						mSearchBean.appInfoBeans.get(position).app_state);
				mIntent.putExtra("detail_download_percent",
						mSearchBean.appInfoBeans.get(position).currentPrecent);
				mIntent.putExtra("detail_downloaded_app_size",
						mSearchBean.appInfoBeans.get(position).download_size);
				mIntent.putExtra(
						"detail_downlaod_app_total_size",
						mSearchBean.appInfoBeans.get(position).filesize);
				mIntent.putExtra("appname",
						mSearchBean.appInfoBeans.get(position).name);
				// The detail screen is started with an explicit class.
				mIntent.setClass(SearchActivity.this, AppDetailActivity.class);
				startActivity(mIntent);
			}

		});

		// Only afterTextChanged does anything. Typing does not trigger a search; only the IME
		// search action does.
		editSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the box, by hand or by setText(""), brings the recommendations back and
				// hides the results. Non-empty text changes nothing here.
				if (editSearch.getText().toString().length() == 0) {
					search_recommend_view.setVisibility(View.VISIBLE);
					listSearchResult.setVisibility(View.GONE);
				}

			}
		});

		editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only IME_ACTION_SEARCH is consumed. Other actions return false and keep their
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					keyWord = editSearch.getText().toString();
					// An empty keyword is still consumed (returns true) but sends no request.
					if (keyWord.length() > 0) {
						getSearcheResultData(keyWord);
						// Puts the cursor at the end of the submitted keyword.
						editSearch.setSelection(keyWord.length());
					}
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Left empty. Loading is started from onCreate through getSearchRecommendData.
	 */
	@Override
	public void getDataFromServer() {

	}

	// 广播接收者
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		// Dispatches by action string. The four checks are independent ifs, but each broadcast
		// carries only one action, so at most one branch runs.
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) // 接收安装广播
			{
				// getDataString is "package:<name>", so dropping the prefix length leaves the bare
				// name; for example "package:com.example.app" gives "com.example.app".
				String packageName = intent.getDataString()
						.substring(
								"package:".length());
				// 这里得到安装应用的包名
				isCompleteInstall(packageName, true);
			}
			// Removal uses the same prefix stripping and calls isCompleteInstall with false.
			if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) // 接收卸载广播
			{
				String packageName = intent.getDataString()
						.substring(
								"package:".length());
				// 这里得到卸载应用的包名
				isCompleteInstall(packageName, false);
			}
			// Delete broadcast carries the package name in the "package" extra, not in the data
			// URI.
			if (intent.getAction().equals("android.intent.action.DownloadDelete")) { // 取消下载的广播接受者
				String packageName = intent.getStringExtra("package");
				deleteDownloadTask(packageName);
			}

			// 暂停下载的广播接收者
			if(intent.getAction().equals("android.intent.action.pause")){
				// Pause broadcast carries the app id in the "id" extra, so it is matched on appid
				// rather than on package name.
				String id = intent.getStringExtra("id");
				// Broadcasts that arrive before any search result, or without an id, are ignored.
				if(mSearchBean!=null&&mSearchBean.appInfoBeans!=null&&id!=null&&mSearchAdapter!=null){
					// Every row with that appid is set to state 2 (paused). The loop does not stop
					// at the first match.
					for (AppInfoBean  appInfoBean2: mSearchBean.appInfoBeans) {
						if(id.equals(appInfoBean2.appid)){
							appInfoBean2.app_state = 2;
							// Only the bean changes here; the adapter redraws the rows from it.
							mSearchAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	};


	@Override
	public void onDestroy() {
		// Removes both registrations made in onCreate.
		unregisterReceiver(mBroadcastReceiver);
		// The loop restarts itself in onFinish, so without this cancel it would keep touching
		// views after the activity is gone.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		// A request still running would otherwise leave its progress dialog attached to a
		// destroyed window.
		hidePDialog();
		super.onDestroy();
	}

	/**
	 * 请求获取搜索关键词数据
	 */
	private void getSearchRecommendData() {
		// 网络网络状态
		if (NetworkUtils.getNetworkState(SearchActivity.this) == NetworkUtils.TYPE_NO) {
			// With no network only a toast is shown; no request is made and the labels keep their
			// layout text.
			Toast.makeText(getApplicationContext(),
					getString(R.string.tost_message_network_error),
					Toast.LENGTH_SHORT).show();
		} else {
			// A fresh client per request; nothing is shared between the recommendation and keyword
			// requests.
			AsyncHttpClient client = new AsyncHttpClient();
			// The endpoint is chosen by the resource url id and the "searchtags" parameter, while
			// every request goes to the same base server url.
			RequestParams requestParams = RequestParamesUtil.getRequestParams(
					SearchActivity.this, R.string.search_recommend_url,
					"searchtags", "YOUR_SEARCHTAGS_SIGN");
			// The response callbacks below run in order: onStart, then onSuccess or onFailure,
			// then onFinish.
			client.get(getString(R.string.icou_server_url), requestParams,
					new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							// called before request is started
							super.onStart();
							// Each request opens its own dialog; onFinish closes it through
							// hidePDialog.
							openDialog();
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// Runs after both success and failure, so the dialog never outlasts
							// the request.
							hidePDialog();
						}

						@Override
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
							// parseJSON returns either a SearchRecommendBean or an ErrorBean; any
							// other result is only logged.
							mSearchRecommendHandler = new SearchRecommendHandler(
									SearchActivity.this);
							Object responseBean = mSearchRecommendHandler
									.parseJSON(response);
							if (responseBean instanceof SearchRecommendBean) {
								SearchRecommendBean temSearchBean = (SearchRecommendBean) responseBean;
								mSearchRecommendBean = temSearchBean;
								// mList is read at fixed indexes 0 to 15, so it must hold at least
								// sixteen entries. A shorter list throws IndexOutOfBoundsException
								// partway through filling the labels.
								apptext1.setText(mSearchRecommendBean.mList
										.get(0).name);
								apptext2.setText(mSearchRecommendBean.mList
										.get(1).name);
								apptext3.setText(mSearchRecommendBean.mList
										.get(2).name);
								apptext4.setText(mSearchRecommendBean.mList
										.get(3).name);
								apptext5.setText(mSearchRecommendBean.mList
										.get(4).name);
								apptext6.setText(mSearchRecommendBean.mList
										.get(5).name);
								apptext7.setText(mSearchRecommendBean.mList
										.get(6).name);
								apptext8.setText(mSearchRecommendBean.mList
										.get(7).name);
								gametext1.setText(mSearchRecommendBean.mList
										.get(8).name);
								gametext2.setText(mSearchRecommendBean.mList
										.get(9).name);
								gametext3.setText(mSearchRecommendBean.mList
										.get(10).name);
								gametext4.setText(mSearchRecommendBean.mList
										.get(11).name);
								gametext5.setText(mSearchRecommendBean.mList
										.get(12).name);
								gametext6.setText(mSearchRecommendBean.mList
										.get(13).name);
								gametext7.setText(mSearchRecommendBean.mList
										.get(14).name);
								gametext8.setText(mSearchRecommendBean.mList
										.get(15).name);
							} else if (responseBean instanceof ErrorBean) {
								// Server-reported error: only its message is shown and the labels
								// stay as they were.
								ErrorBean errorBean = (ErrorBean) responseBean;
								Toast.makeText(getApplicationContext(),
										errorBean.error_message,
										Toast.LENGTH_SHORT).show();
							}
							// The raw response is logged whichever bean was parsed.
							LogMessage.i(LOG, response.toString());
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							// Every failure hides the recommendation panel. The toast depends on
							// the error type: ConnectException gives the network message,
							// HttpResponseException the server message, anything else the content
							// text.
							if (error instanceof ConnectException) {
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.tost_message_network_error),
										Toast.LENGTH_SHORT).show();
								search_recommend_view.setVisibility(View.GONE);
							} else if (error instanceof HttpResponseException) {
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.toast_message_server_mothod_error),
										Toast.LENGTH_SHORT).show();
								search_recommend_view.setVisibility(View.GONE);
							} else {
								Toast.makeText(getApplicationContext(),
										content, Toast.LENGTH_SHORT).show();
								search_recommend_view.setVisibility(View.GONE);
							}
						}
					});
		}
	}

	/**
	 * 根据关键搜索到的结果集
	 */
	private void getSearcheResultData(String keyword) {
		// 网络网络状态
		if (NetworkUtils.getNetworkState(SearchActivity.this) == NetworkUtils.TYPE_NO) {
			// Same offline check as the recommendation request. The list and panel are left as
			// they are.
			Toast.makeText(getApplicationContext(),
					getString(R.string.tost_message_network_error),
					Toast.LENGTH_SHORT).show();
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			// The keyword goes out under the "search" parameter to the keyword endpoint resource.
			RequestParams requestParams = RequestParamesUtil.getRequestParams(
					SearchActivity.this, R.string.search_keywords_server_url, // 请求的接口
					"search", keyword); // keywords是请求的参数
			client.get(getString(R.string.icou_server_url), requestParams,
					new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							// called before request is started
							super.onStart();
							openDialog();
							// Drops the current row views as soon as the request starts, before
							// any new data arrives.
							listSearchResult.removeAllViewsInLayout();

						}

						@Override
						public void onFinish() {
							super.onFinish();
							hidePDialog();
							// The panel is hidden after success and after failure alike, so after
							// a failed search neither panel nor fresh rows may be shown.
							search_recommend_view.setVisibility(View.GONE);
						}

						@Override
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
							mSearchHandler = new SearchHandler(
									SearchActivity.this);
							Object responseBean = mSearchHandler
									.parseJSON(response);
							// Each success replaces mSearchBean and builds a new adapter, so
							// receivers and the refresh loop work on the latest results from then
							// on.
							if (responseBean instanceof SearchBean) {
								SearchBean temSearchBean = (SearchBean) responseBean;
								mSearchBean = temSearchBean;
								mSearchAdapter = new SearchAdapter(
										mSearchBean, SearchActivity.this);
								listSearchResult.setAdapter(mSearchAdapter);
								// With at least one result the list is shown. With none, a toast
								// naming the keyword appears and the list is hidden.
								if (mSearchBean.appInfoBeans.size() > 0) {
									listSearchResult.setVisibility(View.VISIBLE);
								} else if (mSearchBean.appInfoBeans.size() == 0) {
									Toast.makeText(getApplicationContext(),
											"没有找到关于" + keyword + "的应用",
											Toast.LENGTH_SHORT).show();
									listSearchResult.setVisibility(View.GONE);
								}
								// The loop starts even for an empty result; refreshAdaper then
								// loops over zero rows.
								startRefreshAdapter();
							} else if (responseBean instanceof ErrorBean) {
								ErrorBean errorBean = (ErrorBean) responseBean;
								Toast.makeText(getApplicationContext(),
										errorBean.error_message,
										Toast.LENGTH_SHORT).show();
							}
							LogMessage.i(LOG, response.toString());
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							// Failures only toast. mSearchBean and the adapter keep the previous
							// results.
							if (error instanceof ConnectException) {
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.tost_message_network_error),
										Toast.LENGTH_SHORT).show();
							} else if (error instanceof HttpResponseException) {
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.toast_message_server_mothod_error),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(),
										content, Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	// 开始下载
	private void startDownloadTask(AppInfoBean appInfoBean, int position) {
		// Copies the row's name, id, url, icon, size and package into a new DownloadInfo for the
		// download manager.
		DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.appName = appInfoBean.name;
		downloadInfo.app_id = appInfoBean.appid;
		downloadInfo.appDownloadUrl = appInfoBean.downloadUrl;
		downloadInfo.app_icon_url = appInfoBean.headPictureSrc;
		// The file name comes from the download url. isCompleteInstall and the install branch of
		// onClick derive the same name to find the APK.
		downloadInfo.fileName = BusinessUtils
				.getFileNameFromUrl(appInfoBean.downloadUrl);
		downloadInfo.fileDir = DownloadUitls.getDownloadPath(this);
		downloadInfo.totalSizeName = appInfoBean.filesize;
		downloadInfo.packageName = appInfoBean.pageckageName;
		DownloadManager downloadManager = new DownloadManager(this, downloadInfo);
		// A result of 0 puts the row into state 0 (downloading). A result of -1 puts it into state
		// -1 (waiting) and repaints the row at once. Any other result leaves app_state unchanged.
		int result = DownloadUitls.addDownloadTask(downloadManager);
		if (result == 0) {
			appInfoBean.app_state = 0;
		} else if (result == -1) {
			appInfoBean.app_state = -1;
			// The row view is the child at position minus the first visible position; for example,
			// position 7 with first visible 5 gives child 2. The row must be on screen, or
			// getChildAt returns null.
			int visiblePosition = listSearchResult.getFirstVisiblePosition();
			TextView down_btn = (TextView) listSearchResult
					.getChildAt(position - visiblePosition).findViewById(
							R.id.down_btn);
			down_btn.setText("等待");
			down_btn.setBackgroundResource(R.drawable.pipadowload_green_gray);
			down_btn.setTextColor(getResources().getColor(R.color.downbtn_black));
		}
	}

	/**
	 * 开启循环计时器，每隔2秒刷新一次列表的下载状态
	 */
	public void startRefreshAdapter() {
		// Cancelling first keeps a single loop alive, since this runs after every search and every
		// row-button click.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		// 2秒
		mCountDownTimer = new CountDownTimer(2000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				// The refresh runs before the restart, so each pass starts after the previous
				// refresh has finished.
				refreshAdaper();
				start();

			}
		};
		mCountDownTimer.start();

	}

	// 刷新adapter
	private void refreshAdaper() {
		// Nothing to sync before the first successful search.
		if (mSearchBean == null) {
			return;
		}
		// The size of the download list is read once per pass; the inner loop uses this count for
		// every row.
		int legnth = DownloadUitls.getInstance().size();
		int appCount = 0;
		if (mSearchBean.appInfoBeans.size() > 0) {
			appCount = mSearchBean.appInfoBeans.size();
		}
		if (appCount > 0) {
			// Every result row is compared with every download task by app id, so a pass costs
			// rows × tasks comparisons.
			for (int i = 0; i < appCount; i++) {
				// 遍历应用列表
				if (i < mSearchBean.appInfoBeans.size()) {
					String app_id = mSearchBean.appInfoBeans.get(i).appid;

					// 遍历下载列表
					for (int j = 0; j < legnth; j++) {
						String item_app_id = DownloadUitls.getInstance()
								.get(j).getAppId();
						// 获得第一个可视范围的条目位置
						int visiblePosition = listSearchResult.getFirstVisiblePosition();
						// getChildAt returns null when i is above or below the visible range. Such
						// rows get only their bean updated and are drawn from it when scrolled
						// into view.
						View conView = listSearchResult.getChildAt(i
								- visiblePosition);

						// On a match, percent, state, downloaded size and total size are copied
						// from the task into the bean before any view is touched.
						if (app_id.equals(item_app_id)) {
							// 设置百分比
							long percent = DownloadUitls.getInstance()
									.get(j).getDownloadPercent();

							// 当前下载状态同步
							int currentState = DownloadUitls.getInstance()
									.get(j).mDownloadInfo.download_state;
							// 更新百分比
							mSearchBean.appInfoBeans.get(i).currentPrecent = (int) percent;
							// 更新状态
							mSearchBean.appInfoBeans.get(i).app_state = currentState;
							// 更新已下载文件大小
							mSearchBean.appInfoBeans.get(i).download_size = DownloadUitls
									.getInstance().get(j).getDownloadSize();
							// 更新总大小
							mSearchBean.appInfoBeans.get(i).total_size = DownloadUitls
									.getInstance().get(j).getTotalSize();
							int currentPrecent = mSearchBean.appInfoBeans
									.get(i).currentPrecent;
							// 绑定数据之前，过滤掉不是可视范围的条目
							if (conView != null) {
								// 绑定条目于下载数据
								TextView down_btn = (TextView) conView
										.findViewById(R.id.down_btn);
								TextView downtext = (TextView) conView
										.findViewById(R.id.down_text);
								int adapterDoanloadState = mSearchBean.appInfoBeans
										.get(i).app_state;
								// A percent of 100 or state 1 means done: the state is set to 1,
								// the task is paused, the button becomes install, and removal of
								// the task with state 1 is scheduled.
								if (currentPrecent == 100
										|| adapterDoanloadState == 1) {
									// 下载完成，显示安装
									mSearchBean.appInfoBeans.get(i).app_state = 1;
									// This branch runs on every 2 s pass while the task is still
									// in the download list, so removal may be scheduled more than
									// once.
									DownloadUitls
											.pauseDownloding(this, item_app_id);
									down_btn.setText("安装");
									down_btn.setBackgroundResource(R.drawable.pipadowload_green);
									down_btn.setTextColor(getResources()
											.getColor(R.color.white));
									deleteTask(item_app_id, 1);

								} else if (adapterDoanloadState == -1) {
									down_btn.setText("等待");
									down_btn.setBackgroundResource(R.drawable.pipadowload_green_gray);
									down_btn.setTextColor(getResources()
											.getColor(R.color.downbtn_black));
								} else if (adapterDoanloadState == 2) {
									down_btn.setText("继续");
									down_btn.setBackgroundResource(R.drawable.pipadowload_green_gray);
									down_btn.setTextColor(getResources()
											.getColor(R.color.downbtn_black));
									// 去掉下载中的tag
									deleteTask(item_app_id, 2);
								} else if (adapterDoanloadState == 4) {
									down_btn.setText("安装");
									down_btn.setBackgroundResource(R.drawable.pipadowload_green);
									down_btn.setTextColor(getResources()
											.getColor(R.color.white));
								} else if (adapterDoanloadState == 5) {
									down_btn.setText("重试");
									deleteTask(item_app_id, 5);
									down_btn.setBackgroundResource(R.drawable.pipadowload_green_gray);
									down_btn.setTextColor(getResources()
											.getColor(R.color.downbtn_black));
								} else {

									// Any other state, such as 0, shows the pause label.
									down_btn.setBackgroundResource(R.drawable.pipadowload_green_gray);
									down_btn.setTextColor(getResources()
											.getColor(R.color.downbtn_black));
									down_btn.setText("暂停");
									// Percent text is written only when both percent and total
									// size are positive. This branch is reached only below 100,
									// and values above 100 are capped: 42 shows "42%", 105 shows
									// "100%".
									if (percent > 0
											&& DownloadUitls.getInstance()
											.get(j).getTotalSize() > 0) {
										downtext.setText(((int) percent >= 100 ? 100
												: (int) percent)
												+ "%");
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
	 * 延时4秒后从缓存中删除对应的下载任务
	 *
	 */
	private void deleteTask(final String app_id, final int state) {
		// One-shot 4 s timer that removes the task through DownloadUitls with the given state. It
		// is not kept or cancelled, so it can fire after the activity has finished.
		new CountDownTimer(4000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				DownloadUitls.deleTaskByDownloadUrl(SearchActivity.this,
						app_id, state);
			}
		}.start();

	}

	/**
	 * 判断更新安装安装包完成
	 *
	 * @param packageName
	 */
	private void isCompleteInstall(String packageName, boolean isInstallOrUnInstall) {
		// Install and removal broadcasts are ignored until a search has produced results.
		if (mSearchBean == null) {
			return;
		}
		int count = 0;
		if (mSearchBean != null) {
			count = mSearchBean.appInfoBeans.size();
		}
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				// 遍历应用列表,得到列表条目的包名
				String listPositionPackageName = mSearchBean.appInfoBeans.get(i).pageckageName
						.trim();

				// 判断应用的包名
				if (packageName.equals(listPositionPackageName)) {
					// 判断安卓接收者接收的安装或者卸载状态更新adapter里的安装数据
					if (isInstallOrUnInstall) {
						// Installed rows get state 3, which onClick treats as launch. Removed rows
						// get state 4, which onClick treats as download again.
						mSearchBean.appInfoBeans.get(i).app_state = 3;
					} else {
						mSearchBean.appInfoBeans.get(i).app_state = 4;
					}

					// Same child-index mapping as in the refresh loop. Rows off screen keep only
					// the new state.
					int visiblePosition = listSearchResult.getFirstVisiblePosition();
					View conView = listSearchResult.getChildAt(i
							- visiblePosition);
					// The break is inside this check, so when a matching row is off screen the
					// loop goes on to later matching rows.
					if (conView != null) {
						TextView down_btn = (TextView) conView
								.findViewById(R.id.down_btn);
						// 安裝完成
						if (isInstallOrUnInstall) {
							down_btn.setText("打开");
							down_btn.setBackgroundResource(R.drawable.pipadowload_green_gray);
							down_btn.setTextColor(getResources().getColor(
									R.color.downbtn_black));
						} else {
							// 卸载应用本地绑定安装
							down_btn.setText("安装");
							down_btn.setBackgroundResource(R.drawable.pipadowload_green);
							down_btn.setTextColor(getResources().getColor(
									R.color.white));
							String fileName = BusinessUtils
									.getFileNameFromUrl(mSearchBean.appInfoBeans
											.get(i).downloadUrl);
							String fileDir = DownloadUitls
									.getDownloadPath(this);
							// fileDir and fileName are joined without a separator, so the download
							// path must end with one. This is the same path that startDownloadTask
							// gives the manager.
							File file = new File(fileDir + fileName);
							// If the APK is still complete on disk after an uninstall, the row
							// becomes state 1, so the next click installs the file instead of
							// downloading it again.
							if (BusinessUtils.isCompleteApk(this,
									file.getAbsolutePath())) {
								mSearchBean.appInfoBeans.get(i).app_state = 1;
							}
						}
						// Called before the adapter redraw.
						BusinessUtils.getInstallApp(this);
						mSearchAdapter.notifyDataSetChanged();

						break;
					}
				}
			}
		}
	}


	// 取消下载后更新对应条目的状态
	public void deleteDownloadTask(String packageName) {
		// Ignored until a search has produced results. packageName must be non-null, since it is
		// compared with equals.
		if (mSearchBean == null) {
			return;
		}
		int count = 0;
		if (mSearchBean != null) {
			count = mSearchBean.appInfoBeans.size();
		}
		if (count > 0) {
			// Unlike isCompleteInstall, the loop has no break, so every row with this package is
			// reset, and the untrimmed package name is compared.
			for (int i = 0; i < count; i++) {
				// 遍历应用列表,得到列表条目的包名
				String listPositionPackageName = mSearchBean.appInfoBeans.get(i).pageckageName;

				// 判断应用的包名
				if (packageName.equals(listPositionPackageName)) {
					// Cancelled downloads get state 4, so the next click starts a new download.
					mSearchBean.appInfoBeans.get(i).app_state = 4;

					int visiblePosition = listSearchResult.getFirstVisiblePosition();
					View conView = listSearchResult.getChildAt(i
							- visiblePosition);
					if (conView != null) {
						TextView down_btn = (TextView) conView
								.findViewById(R.id.down_btn);
						down_btn.setText("安装");
						down_btn.setBackgroundResource(R.drawable.pipadowload_green);
						down_btn.setTextColor(getResources().getColor(
								R.color.white));
					}
					// The adapter is notified once for each matching row, whether the row is
					// visible or not.
					mSearchAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A fresh Intent per click, used only by the recommendation cases.
		mIntent = new Intent();
		switch (v.getId()) {
			case R.id.down_btn:
				// Row buttons carry their list position as an Integer tag; a missing or
				// non-Integer tag throws here.
				int position = (Integer) v.getTag();
				// Restarting the loop on each button click makes the next repaint come 2 s after
				// the click.
				startRefreshAdapter();// 启动定时器，更新adapter

				AppInfoBean appInfoBean = mSearchBean.appInfoBeans.get(position);
				mDbAdapter = DBAdapter.getInstance(this, 0);
				// app_state = 0 时点击暂停下载
				if (appInfoBean.app_state == 0) {
					appInfoBean.app_state = 2;
					// 数据库更新应用状态
					String app_id = appInfoBean.appid;
					mDbAdapter.updateDownloadState(app_id,
							2);

					// 下载manger中操作状态
					DownloadUitls.pauseDownloding(this, app_id);
					DownloadUitls.deleTaskByDownloadUrl(this, app_id,
							2);

					// The tapped row is on screen, so its child index is position minus the first
					// visible position.
					int firstPoint = listSearchResult.getFirstVisiblePosition();
					TextView down_btn = (TextView) listSearchResult
							.getChildAt(position - firstPoint).findViewById(
									R.id.down_btn);
					down_btn.setText("继续");
					down_btn.setBackgroundResource(R.drawable.pipadowload_green_gray);
					down_btn.setTextColor(getResources().getColor(
							R.color.downbtn_black));
				} else if (appInfoBean.app_state == 1) {
					String fileName = BusinessUtils
							.getFileNameFromUrl(appInfoBean.downloadUrl);
					String fileDir = DownloadUitls.getDownloadPath(this);
					BusinessUtils.installApk(this, fileDir + fileName);
				} else if (appInfoBean.app_state == 3) { //打开操作
					PackageManager packageManager = getPackageManager();
					Intent intent = new Intent();
					intent = packageManager
							.getLaunchIntentForPackage(appInfoBean.pageckageName);
					try {
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.download_open_app_error),
								Toast.LENGTH_SHORT).show();
					}
				} else if (appInfoBean.app_state == 4
						|| appInfoBean.app_state == 5
						|| appInfoBean.app_state == 2) {// 需要重新开始下载
					// 判断当前网络是不是3g,如果是显示dialog提示
					// 获取当前网络状态
					int netType = NetworkUtils.getNetworkState(SearchActivity.this);
					// On a network that is connected but not Wi-Fi, the "wifi_warm" preference
					// (default true) decides between the confirmation dialog and an immediate
					// start.
					if (netType != NetworkUtils.TYPE_WIFI
							&& netType != NetworkUtils.TYPE_NO) {
						// 判读是否需要wifi提醒
						if (BusinessUtils.getSharedPreference(SearchActivity.this)
								.getBoolean("wifi_warm", true)) {
							show3GDialog(appInfoBean, position);
						} else {
							// 开始下载
							startDownloadTask(appInfoBean, position);
						}

					} else if (netType == NetworkUtils.TYPE_NO) {
						// 没有网络时提示
						Toast.makeText(SearchActivity.this,
								getString(R.string.toast_message_1),
								Toast.LENGTH_SHORT).show();

					} else {
						// 开始下载
						startDownloadTask(appInfoBean, position);
					}
				}
				break;
			// Close finishes the activity and then hides the keyboard using the focused view's
			// window token.
			case R.id.search_close:
				this.finish();
				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(this.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			// An empty label makes its view unclickable and the click does nothing.
			case R.id.search_apptext1:
				if ("".equals(apptext1.getText().toString())) {
					apptext1.setClickable(false);
					return;
				}
				// An entry with an empty appid is a search term: it is searched and written into
				// the box. The text is non-empty, so the watcher does not bring the panel back. An
				// entry with an appid opens the detail screen directly.
				if ("".equals(mSearchRecommendBean.mList.get(0).appid)) {
					getSearcheResultData(mSearchRecommendBean.mList.get(0).name);
					editSearch.setText(mSearchRecommendBean.mList.get(0).name);
				} else {
					mIntent.putExtra("app_id",
							mSearchRecommendBean.mList.get(0).appid);
					mIntent.putExtra("appname",
							mSearchRecommendBean.mList.get(0).name);
					mIntent.setClass(SearchActivity.this,
							AppDetailActivity.class);
					startActivity(mIntent);
				}
				break;
			// Same flow as apptext1, with mList index 1. Each later label shifts the index by one.
			case R.id.search_apptext2:
				if ("".equals(apptext2.getText().toString())) {
					apptext2.setClickable(false);
					return;
				}
				if ("".equals(mSearchRecommendBean.mList.get(1).appid)) {
					getSearcheResultData(mSearchRecommendBean.mList.get(1).name);
					editSearch.setText(mSearchRecommendBean.mList.get(1).name);
				} else {
					mIntent.putExtra("app_id",
							mSearchRecommendBean.mList.get(1).appid);
					mIntent.putExtra("appname",
							mSearchRecommendBean.mList.get(1).name);
					mIntent.setClass(SearchActivity.this,
							AppDetailActivity.class);
					startActivity(mIntent);
				}
				break;
			case R.id.search_apptext3:
				if ("".equals(apptext3.getText().toString())) {
					apptext3.setClickable(false);
					return;
				}
				if ("".equals(mSearchRecommendBean.mList.get(2).appid)) {
					getSearcheResultData(mSearchRecommendBean.mList.get(2).name);
					editSearch.setText(mSearchRecommendBean.mList.get(2).name);
				} else {
					mIntent.putExtra("app_id",
							mSearchRecommendBean.mList.get(2).appid);
					mIntent.putExtra("appname",
							mSearchRecommendBean.mList.get(2).name);
					mIntent.setClass(SearchActivity.this,
							AppDetailActivity.class);
					startActivity(mIntent);
				}
				break;
			case R.id.search_apptext4:
				if ("".equals(apptext4.getText().toString())) {
					apptext4.setClickable(false);
					return;
				}
				if ("".equals(mSearchRecommendBean.mList.get(3).appid)) {
					getSearcheResultData(mSearchRecommendBean.mList.get(3).name);
					editSearch.setText(mSearchRecommendBean.mList.get(3).name);
				} else {
					mIntent.putExtra("app_id",
							mSearchRecommendBean.mList.get(3).appid);
					mIntent.putExtra("appname",
							mSearchRecommendBean.mList.get(3).name);
					mIntent.setClass(SearchActivity.this,
							AppDetailActivity.class);
					startActivity(mIntent);
				}
				break;
			case R.id.search_apptext5:
				if ("".equals(apptext5.getText().toString())) {
					apptext5.setClickable(false);
					return;
				}
				if ("".equals(mSearchRecommendBean.mList.get(4).appid)) {
					getSearcheResultData(mSearchRecommendBean.mList.get(4).name);
					editSearch.setText(mSearchRecommendBean.mList.get(4).name);
				} else {
					mIntent.putExtra("app_id",
							mSearchRecommendBean.mList.get(4).appid);
					mIntent.putExtra("appname",
							mSearchRecommendBean.mList.get(4).name);
					mIntent.setClass(SearchActivity.this,
							AppDetailActivity.class);
					startActivity(mIntent);
				}
				break;
			case R.id.search_apptext6:
				if ("".equals(apptext6.getText().toString())) {
					apptext6.setClickable(false);
					return;
				}
				if ("".equals(mSearchRecommendBean.mList.get(5).appid)) {
					getSearcheResultData(mSearchRecommendBean.mList.get(5).name);
					editSearch.setText(mSearchRecommendBean.mList.get(5).name);
				} else {
					mIntent.putExtra("app_id",
							mSearchRecommendBean.mList.get(5).appid);
					mIntent.putExtra("appname",
							mSearchRecommendBean.mList.get(5).name);
					mIntent.setClass(SearchActivity.this,
							AppDetailActivity.class);
					startActivity(mIntent);
				}
				break;
			case R.id.search_apptext7:
				if ("".equals(apptext7.getText().toString())) {
					apptext7.setClickable(false);
					return;
				}
				if ("".equals(mSearchRecommendBean.mList.get(6).appid)) {
					getSearcheResultData(mSearchRecommendBean.mList.get(6).name);
					editSearch.setText(mSearchRecommendBean.mList.get(6).name);
				} else {
					mIntent.putExtra("app_id",
							mSearchRecommendBean.mList.get(6).appid);
					mIntent.putExtra("appname",
							mSearchRecommendBean.mList.get(6).name);
					mIntent.setClass(SearchActivity.this,
							AppDetailActivity.class);
					startActivity(mIntent);
				}
				break;
			case R.id.search_apptext8:
				if ("".equals(apptext8.getText().toString())) {
					apptext8.setClickable(false);
					return;
				}
				if ("".equals(mSearchRecommendBean.mList.get(7).appid)) {
					getSearcheResultData(mSearchRecommendBean.mList.get(7).name);
					editSearch.setText(mSearchRecommendBean.mList.get(7).name);
				} else {
					mIntent.putExtra("app_id",
							mSearchRecommendBean.mList.get(7).appid);
					mIntent.putExtra("appname",
							mSearchRecommendBean.mList.get(7).name);
					mIntent.setClass(SearchActivity.this,
							AppDetailActivity.class);
					startActivity(mIntent);
				}
				break;
			// Game labels continue the same flow with mList indexes 8 to 15.
			case R.id.search_gametext1:
				if ("".equals(gametext1.getText().toString())) {
					gametext1.setClickable(false);
					return;
				}
				if ("".equals(mSearchRecommendBean.mList.get(8).appid)) {
					getSearcheResultData(mSearchRecommendBean.mList.get(8).name);
					editSearch.setText(mSearchRecommendBean.mList.get(8).name);
				} else {
					mIntent.putExtra("app_id",
							mSearchRecommendBean.mList.get(8).appid);
					mIntent.putExtra("appname",
							mSearchRecommendBean.mList.get(8).name);
					mIntent.setClass(SearchActivity.this,
							AppDetailActivity.class);
					startActivity(mIntent);
				}
				break;
			case R.id.search_gametext2:
				if ("".equals(gametext2.getText().toString())) {
					gametext2.setClickable(false);
					return;
				}
				if ("".equals(mSearchRecommendBean.mList.get(9).appid)) {
					getSearcheResultData(mSearchRecommendBean.mList.get(9).name);
					editSearch.setText(mSearchRecommendBean.mList.get(9).name);
				} else {
					mIntent.putExtra("app_id",
							mSearchRecommendBean.mList.get(9).appid);
					mIntent.putExtra("appname",
							mSearchRecommendBean.mList.get(9).name);
					mIntent.setClass(SearchActivity.this,
							AppDetailActivity.class);
					startActivity(mIntent);
				}
				break;
			case R.id.search_gametext3:
				if ("".equals(gametext3.getText().toString())) {
					gametext3.setClickable(false);
					return;
				}
				if ("".equals(mSearchRecommendBean.mList.get(10).appid)) {
					getSearcheResultData(mSearchRecommendBean.mList.get(10).name);
					editSearch.setText(mSearchRecommendBean.mList.get(10).name);
				} else {
					mIntent.putExtra("app_id",
							mSearchRecommendBean.mList.get(10).appid);
					mIntent.putExtra("appname",
							mSearchRecommendBean.mList.get(10).name);
					mIntent.setClass(SearchActivity.this,
							AppDetailActivity.class);
					startActivity(mIntent);
				}
				break;
			case R.id.search_gametext4:
				if ("".equals(gametext4.getText().toString())) {
					gametext4.setClickable(false);
					return;
				}
				if ("".equals(mSearchRecommendBean.mList.get(11).appid)) {
					getSearcheResultData(mSearchRecommendBean.mList.get(11).name);
					editSearch.setText(mSearchRecommendBean.mList.get(11).name);
				} else {
					mIntent.putExtra("app_id",
							mSearchRecommendBean.mList.get(11).appid);
					mIntent.putExtra("appname",
							mSearchRecommendBean.mList.get(11).name);
					mIntent.setClass(SearchActivity.this,
							AppDetailActivity.class);
					startActivity(mIntent);
				}
				break;
			case R.id.search_gametext5:
				if ("".equals(gametext5.getText().toString())) {
					gametext5.setClickable(false);
					return;
				}
				if ("".equals(mSearchRecommendBean.mList.get(12).appid)) {
					getSearcheResultData(mSearchRecommendBean.mList.get(12).name);
					editSearch.setText(mSearchRecommendBean.mList.get(12).name);
				} else {
					mIntent.putExtra("app_id",
							mSearchRecommendBean.mList.get(12).appid);
					mIntent.putExtra("appname",
							mSearchRecommendBean.mList.get(12).name);
					mIntent.setClass(SearchActivity.this,
							AppDetailActivity.class);
					startActivity(mIntent);
				}
				break;
			case R.id.search_gametext6:
				if ("".equals(gametext6.getText().toString())) {
					gametext6.setClickable(false);
					return;
				}
				if ("".equals(mSearchRecommendBean.mList.get(13).appid)) {
					getSearcheResultData(mSearchRecommendBean.mList.get(13).name);
					editSearch.setText(mSearchRecommendBean.mList.get(13).name);
				} else {
					mIntent.putExtra("app_id",
							mSearchRecommendBean.mList.get(13).appid);
					mIntent.putExtra("appname",
							mSearchRecommendBean.mList.get(13).name);
					mIntent.setClass(SearchActivity.this,
							AppDetailActivity.class);
					startActivity(mIntent);
				}
				break;
			case R.id.search_gametext7:
				if ("".equals(gametext7.getText().toString())) {
					gametext7.setClickable(false);
					return;
				}
				if ("".equals(mSearchRecommendBean.mList.get(14).appid)) {
					getSearcheResultData(mSearchRecommendBean.mList.get(14).name);
					editSearch.setText(mSearchRecommendBean.mList.get(14).name);
				} else {
					mIntent.putExtra("app_id",
							mSearchRecommendBean.mList.get(14).appid);
					mIntent.putExtra("appname",
							mSearchRecommendBean.mList.get(14).name);
					mIntent.setClass(SearchActivity.this,
							AppDetailActivity.class);
					startActivity(mIntent);
				}
				break;
			// Last of the sixteen copies, at index 15. Any change to the recommendation flow has
			// to be repeated in every case.
			case R.id.search_gametext8:
				if ("".equals(gametext8.getText().toString())) {
					gametext8.setClickable(false);
					return;
				}
				if ("".equals(mSearchRecommendBean.mList.get(15).appid)) {
					getSearcheResultData(mSearchRecommendBean.mList.get(15).name);
					editSearch.setText(mSearchRecommendBean.mList.get(15).name);
				} else {
					mIntent.putExtra("app_id",
							mSearchRecommendBean.mList.get(15).appid);
					mIntent.putExtra("appname",
							mSearchRecommendBean.mList.get(15).name);
					mIntent.setClass(SearchActivity.this,
							AppDetailActivity.class);
					startActivity(mIntent);
				}
				break;

		}
	}

	/**
	 * Asks before downloading on a network that is not Wi-Fi. Confirm dismisses and starts the
	 * download for the same row; cancel only dismisses.
	 */
	private void show3GDialog(final AppInfoBean mAppInfoBean, final int position) {
		DefaultDialogBuilder ib = new DefaultDialogBuilder(this, 0);
		ib.setTitle(R.string.dialog_title);
		ib.setMessage(R.string.nowifi_dialog_message);
		ib.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 开始下载
				startDownloadTask(mAppInfoBean, position);
			}
		});
		ib.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ib.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity. Every key, back included, returns false without calling the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 按下后退键结束活动
			finish();
		}
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Passes every key event to the base class unchanged.
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onRestart() {
		// Nothing extra on restart; results and the refresh loop carry on as they were.
		super.onRestart();
	}

	/*
	 * 开启进度条
	 */
	private void openDialog() {
		// A new dialog is created each call. If two requests overlap, pDialog points only at the
		// latest one, and that is the one hidePDialog dismisses.
		pDialog = new ProgressDialog(SearchActivity.this);
		pDialog.setMessage("\u8bf7\u6414\u7b49...");
		// Touches outside the dialog do not close it while a request runs.
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.show();
	}

	/*
	 * 隐藏进度条
	 */
	private void hidePDialog() {
		// The null check and reset let onFinish and onDestroy both call this without dismissing
		// the same dialog twice.
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
	}

}
