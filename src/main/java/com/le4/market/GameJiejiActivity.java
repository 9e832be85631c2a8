/*
 * Shows a paged list of arcade games fetched from the server and keeps each row's download button
 * in step with download tasks and package installs. getDataFromServer(page) asks for 15 items per
 * page: the first page replaces the list and builds the adapter, and later pages are appended when
 * the list is scrolled to its footer. After each successful load, a repeating two-second timer
 * runs refreshAdaper, which copies progress and state from the shared download task list into the
 * beans and repaints the visible rows. A broadcast receiver updates the matching beans when a
 * package is added or removed and when a download is deleted or paused. Row states are integers: 0
 * downloading, -1 waiting, 1 downloaded, 2 paused and 3 installed, while 2, 4 and 5 all let the
 * button start a download.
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
 * 游戏街机
 */
public class GameJiejiActivity extends KBaseActivity {

    /**
     * Tag passed to LogMessage when the raw server response is logged after a successful load.
     */
    private final String LOG="ClassAppListActivity";

    /** TextView of the no network message. */
    private TextView imgRefresh;

    /** Adapter of the app list. */
    private ClassAppListAdapter mClassAppListAdapter;

    /**
     * Header buttons: onClick finishes the activity on back and opens the search or download
     * manager screen for the other two.
     */
    private ImageButton backIB;

    private ImageButton searchIB;
    private ImageButton downIB;

    /**
     * Header title, filled in onCreate once findViewById() has bound it.
     */
    private TextView nameTV;

    private String module;
    /**
     * Flag whether the next page may be loaded.
     */
    private boolean isRefresh = false;

    /**
     * Home news handler reference object.
     */
    private HomeNewsHandler homeNewsHandler;

    /**
     * Progress dialog shown only while page 1 loads; hidePDialog dismisses it and clears this
     * field, so a second hide does nothing.
     */
    private ProgressDialog pDialog;

    /**
     * Retry button, shown together with imgRefresh when no network is found; clicking it requests
     * data and brings the list back.
     */
    private TextView notNetTryBtn;

    /**
     * Obtained in onClick just before a download is paused, so that state 2 is also stored for
     * that app.
     */
    private static DBAdapter mDbAdapter;

    /**
     * Footer text inside loadingView; removeLoadingView changes it to an end-of-list message once
     * a page returns fewer than 15 items.
     */
    private TextView textListViewLoading;

    /**
     * AppInfoBean reference object.
     */
    private AppInfoBean mAppInfoBean;

    /**
     * Highest page loaded so far. It is raised only in onSuccess for pages above 1, so the scroll
     * listener always asks for currentPage + 1 and a failed page is asked for again.
     */
    private int currentPage = 1;

    /**
     * View of loading.
     */
    private View loadingView;

    /**
     * List holding an empty header view and the loading footer, so data item i sits at adapter
     * position i + 1; every child index computed below adds this one-row offset.
     */
    private ListView listClassApp;

    /**
     * Repeating refresh timer made by startRefreshAdapter and cancelled in onDestroy, so the
     * refresh loop stops touching this activity's views.
     */
    private CountDownTimer mCountDownTimer;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listens for package added or removed, whose data uses the package scheme, and for two
        // app-defined actions that report a deleted or paused download; one receiver serves both
        // filters.
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        registerReceiver(mBroadcastReceiver, intentFilter);
        IntentFilter download_delete = new IntentFilter();
        download_delete.addAction("android.intent.action.DownloadDelete");
        download_delete.addAction("android.intent.action.pause");
        registerReceiver(mBroadcastReceiver, download_delete);
        // nameTV is assigned only in findViewById(), so that method must already have run by this
        // point.
        nameTV.setText("街机游戏");
        // Page 1 is requested only when a network is present; without one, onResume shows the
        // retry view through setNoNetWorkMessage.
        if (NetworkUtils.getNetworkState(getApplicationContext()) != NetworkUtils.TYPE_NO)
            getDataFromServer(currentPage);
    }

    @Override
    public void setContentLayout() {
        // The layout must contain the header buttons, the list and the no-network views that
        // findViewById() looks up.
        setContentView(R.layout.classapplistview);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks connectivity each time the screen comes back, so the retry view appears if the
        // network dropped in the meantime.
        setNoNetWorkMessage();
    }

    /**
     * @see Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // The timer and dialog are closed before the receiver is removed and the base class is
        // torn down.
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        hidePDialog();
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Left empty; all loading goes through the page-numbered overload below.
     */
    @Override
    public void getDataFromServer() {

    }

    @Override
    public void findViewById() {
        // The retry button and the no-network text both route to onClick, which handles them only
        // through the not_net_trybtn case.
        notNetTryBtn = (TextView) findViewById(R.id.not_net_trybtn);
        notNetTryBtn.setOnClickListener(this);
        imgRefresh = (TextView) findViewById(R.id.classapplist_txtRefreshAdapter);

        listClassApp = (ListView) findViewById(R.id.listClassApp);

        // The footer is added before any adapter is set; removeLoadingView changes only its text,
        // so it stays at the end of the list.
        loadingView = getLayoutInflater().inflate(R.layout.loading, null);
        textListViewLoading = (TextView) loadingView.findViewById(R.id.textListViewLoading);
        listClassApp.addFooterView(loadingView);
        
        imgRefresh.setOnClickListener(this);
        backIB = (ImageButton) findViewById(R.id.head_back_ib);
        
        searchIB=(ImageButton) findViewById(R.id.head_search_ib);
        
        downIB=(ImageButton) findViewById(R.id.head_download_ib);
        
        nameTV = (TextView) findViewById(R.id.head_title_tv);

        backIB.setOnClickListener(this);
        searchIB.setOnClickListener(this);
        downIB.setOnClickListener(this);
        
        listClassApp.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last item, footer included, is on screen and paging is allowed.
                // isRefresh is cleared first, so later scroll events send no duplicate request
                // until onSuccess or onFailure sets it again.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount && isRefresh) {
                    isRefresh = false;
                    getDataFromServer(currentPage + 1);
                }
            }
        });
        listClassApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the footer does nothing. Other positions are shifted by one for the
                // header view, so position 3 opens appInfoBeans item 2.
                if (view != loadingView) {
                    String appid = mAppInfoBean.appInfoBeans.get(position - 1).appid;
                    // Passes the row's current download state, progress and sizes, so the detail
                    // screen starts from the same state the list shows.
                    mIntent.putExtra("app_id", appid);
                    mIntent.putExtra("detail_downlaod_state", mAppInfoBean.appInfoBeans.get(position - 1).app_state);
                    mIntent.putExtra("detail_download_percent", mAppInfoBean.appInfoBeans.get(position - 1).currentPrecent);
                    mIntent.putExtra("detail_downloaded_app_size", mAppInfoBean.appInfoBeans.get(position - 1).download_size);
                    mIntent.putExtra("detail_downlaod_app_total_size", mAppInfoBean.appInfoBeans.get(position - 1).filesize);
                    mIntent.putExtra("appname", mAppInfoBean.appInfoBeans.get(position - 1).name);
                    mIntent.setClass(GameJiejiActivity.this, AppDetailActivity.class);
                    startActivity(mIntent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Row download buttons share the down_btn id, so one case handles every row and tells rows
        // apart by the view tag.
        int viewId = v.getId();
        switch (viewId) {
        case R.id.not_net_trybtn:
            // While no page has loaded, currentPage is still 1 and is asked for again; otherwise
            // the next page is fetched.
            getDataFromServer(mAppInfoBean == null ? currentPage : currentPage + 1);
            imgRefresh.setVisibility(View.GONE);
            notNetTryBtn.setVisibility(View.GONE);
            listClassApp.setVisibility(View.VISIBLE);
            break;
        case R.id.down_btn:
            // The tag holds the row's index in appInfoBeans, without the header offset.
            int position = (Integer) v.getTag();
            AppInfoBean appInfoBean = mAppInfoBean.appInfoBeans.get(position);
            mDbAdapter = DBAdapter.getInstance(this, 0);
            if (appInfoBean.app_state == 0) {// Pause downloading
                // State 2 is written to the bean, the database and the download task, and then the
                // visible row is repainted directly.
                appInfoBean.app_state = 2;
                mDbAdapter.updateDownloadState(appInfoBean.appid, 2);
                DownloadUitls.pauseDownloding(this, appInfoBean.appid);
                DownloadUitls.deleTaskByDownloadUrl(this, appInfoBean.appid, 2);
                int visiblePosition = listClassApp.getFirstVisiblePosition();
                // The child index is the adapter position minus the first visible position: item 4
                // at adapter position 5, with the first visible position at 2, gives 4 + 1 - 2 =
                // child 3.
                View conView = listClassApp.getChildAt(position - visiblePosition + 1);
                TextView down_btn = (TextView) conView.findViewById(R.id.down_btn);
                TextView down_text = (TextView) conView.findViewById(R.id.down_text);
                down_text.setText("");
                down_btn.setText("继续");
                down_btn.setBackgroundResource(R.drawable.pipadowload_green_gray);
                down_btn.setTextColor(getResources().getColor(R.color.downbtn_black));
            } else if (appInfoBean.app_state == -1) {// Waiting, nothing to do.

            } else if (appInfoBean.app_state == 1) {// Download completed, install it.
                // The APK path is the download directory plus the file name taken from the
                // download URL, the same path startDownloadTask gives the task.
                String fileName = BusinessUtils.getFileNameFromUrl(appInfoBean.downloadUrl);
                String fileDir = DownloadUitls.getDownloadPath(this);
                BusinessUtils.installApk(GameJiejiActivity.this, fileDir + fileName);
            } else if (appInfoBean.app_state == 3) {// Open the installed app.
                if (appInfoBean.pageckageName != null) {
                    PackageManager packageManager = null;
                    Intent intent = null;
                    packageManager = GameJiejiActivity.this.getPackageManager();
                    intent = new Intent();
                    intent = packageManager.getLaunchIntentForPackage(appInfoBean.pageckageName);
                    try {
                        // Any failure to start the app's launch intent is reported with a toast
                        // instead of ending the activity.
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), getString(R.string.download_open_app_error), Toast.LENGTH_SHORT).show();
                    }
                }

            } else if (appInfoBean.app_state == 4 || appInfoBean.app_state == 5
                    || appInfoBean.app_state == 2) {// Start up or errorStart up.

                // Wi-Fi starts the download at once, and no network only shows a toast; on any
                // other network type, the wifi_warm preference, true by default, decides whether a
                // confirmation dialog comes first.
                int netType = NetworkUtils.getNetworkState(this);
                if (netType == NetworkUtils.TYPE_WIFI || netType == NetworkUtils.TYPE_NO) {
                    if (netType == NetworkUtils.TYPE_NO) {
                        Toast.makeText(GameJiejiActivity.this, getString(R.string.toast_message_1), Toast.LENGTH_SHORT).show();
                    } else {
                        startDownloadTask(appInfoBean, position);
                    }

                } else {
                    boolean wifiOnly = BusinessUtils.getSharedPreference(GameJiejiActivity.this).getBoolean("wifi_warm", true);
                    if (wifiOnly) {
                        show3GDialog(appInfoBean, position);
                    } else {
                        startDownloadTask(appInfoBean, position);
                    }

                }
            }
            break;
        case R.id.head_back_ib:
            finish();
            break;
        case R.id.head_download_ib:
        	Intent Intent_d=new Intent();
        	Intent_d.setClass(this, DownloadManagerActivity.class);
        	startActivity(Intent_d);
        	break;
        case R.id.head_search_ib:
        	Intent mIntent=new Intent();
        	mIntent.setClass(this, SearchActivity.class);
        	startActivity(mIntent);
        	break;
        default:
            break;
        }
    }

    /**
     * Start down load app task.
     * 
     * @param appInfoBean
     * @param position
     */
    private void startDownloadTask(AppInfoBean appInfoBean, int position) {
        // Copies the bean into a new DownloadInfo whose file name and directory match the path
        // later used for installing.
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.appName = appInfoBean.name;
        downloadInfo.app_id = appInfoBean.appid;
        downloadInfo.appDownloadUrl = appInfoBean.downloadUrl;
        downloadInfo.app_icon_url = appInfoBean.headPictureSrc;
        downloadInfo.fileName = BusinessUtils.getFileNameFromUrl(appInfoBean.downloadUrl);
        downloadInfo.fileDir = DownloadUitls.getDownloadPath(GameJiejiActivity.this);
        downloadInfo.totalSizeName = appInfoBean.filesize;
        downloadInfo.packageName = appInfoBean.pageckageName;
        DownloadManager downloadManager = new DownloadManager(this, downloadInfo);
        // Result 0 marks the row as downloading and leaves repainting to the refresh timer. Result
        // -1 marks it waiting and repaints the visible row now. Any other result leaves the state
        // unchanged.
        int result = DownloadUitls.addDownloadTask(downloadManager);
        if (result == 0) {
            appInfoBean.app_state = 0;
        } else if (result == -1) {
            appInfoBean.app_state = -1;

            int visiblePosition = listClassApp.getFirstVisiblePosition();
            // Same child arithmetic as in onClick, where the +1 skips the header view.
            View conView = listClassApp.getChildAt(position - visiblePosition + 1);
            TextView down_btn = (TextView) conView.findViewById(R.id.down_btn);
            TextView down_text = (TextView) conView.findViewById(R.id.down_text);
            down_text.setText("");
            down_btn.setText("等待");
            down_btn.setBackgroundResource(R.drawable.pipadowload_green_gray);
            down_btn.setTextColor(getResources().getColor(R.color.downbtn_black));
        }
    }

    /**
     * Get data from server.
     */
    public void getDataFromServer(final int page) {

        // A new client is made for each request, and the callbacks below capture page to decide
        // whether to show the dialog, replace or append, and advance currentPage.
        AsyncHttpClient client = new AsyncHttpClient();
        // The page size of 15 sent here is the same threshold onSuccess uses to decide whether
        // more pages exist.
        RequestParams requestParams = RequestParamesUtil.getRequestParams(this, R.string.game_jieji_url, "15", String.valueOf(page), "category_app_list", "15");
        client.get(getString(R.string.icou_server_url), requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // Only page 1 shows the blocking dialog; later pages rely on the list footer.
                if (page == 1)
                    openDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the dialog however the request ended.
                hidePDialog();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                homeNewsHandler = new HomeNewsHandler(GameJiejiActivity.this);
                // The parser yields either an AppInfoBean with the items or an ErrorBean with a
                // message; in both cases the response is logged afterwards.
                Object responseBean = homeNewsHandler.parseJSON(response);

                if (responseBean instanceof AppInfoBean) {
                    AppInfoBean temAppInfoBean = (AppInfoBean) responseBean;
                    // A short page, such as 9 items, means the end of the list: paging stops and
                    // the footer shows the end message. A full page of 15 turns the scroll trigger
                    // back on.
                    if (temAppInfoBean.appInfoBeans.size() < 15) {
                        isRefresh = false;
                        removeLoadingView();
                    } else {
                        isRefresh = true;
                    }
                    // Page 1 replaces the whole list. A later page is appended only when a first
                    // page exists, and the adapter is then told to redraw.
                    if (page == 1)
                        mAppInfoBean = temAppInfoBean;
                    else if (page != 1 && mAppInfoBean != null) {
                        mAppInfoBean.appInfoBeans.addAll(temAppInfoBean.appInfoBeans);
                        listClassApp.requestLayout();
                        mClassAppListAdapter.notifyDataSetChanged();
                    }
                    // The adapter is rebuilt on page 1, or when none exists yet. The empty header
                    // is added only once, so the one-row offset used everywhere stays exactly one.
                    if (page == 1 || mClassAppListAdapter == null) {
                    	if (listClassApp.getHeaderViewsCount() == 0) {
                    		View view=new View(GameJiejiActivity.this);
                    		listClassApp.addHeaderView(view);
                    	}
                        mClassAppListAdapter = new ClassAppListAdapter(mAppInfoBean,GameJiejiActivity.this);
                        listClassApp.setAdapter(mClassAppListAdapter);
                        // Also checked here because the first page may be short, even though the
                        // size test above already caught it.
                        if (mClassAppListAdapter.getCount() < 15) {
                            removeLoadingView();
                        }
                    }
                    // Restarts the two-second refresh loop over the new or grown list.
                    startRefreshAdapter();
                    // currentPage stays 1 after the first page, so the first scroll request asks
                    // for page 2.
                    if (page != 1)
                        currentPage++;
                } else if (responseBean instanceof ErrorBean) {
                    ErrorBean errorBean = (ErrorBean) responseBean;
                    // Duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(GameJiejiActivity.this, errorBean.error_message, 0).show();
                }
                LogMessage.i(LOG, response.toString());
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Allows paging again after a later page fails; because currentPage was not
                // raised, the next scroll retries the same page.
                if (page != 1)
                    isRefresh = true;
                // A connection failure also shows the retry view, but only when the device reports
                // no network at all.
                if (error instanceof ConnectException) {
                    Toast.makeText(GameJiejiActivity.this.getApplicationContext(), GameJiejiActivity.this.getString(R.string.tost_message_network_error), Toast.LENGTH_SHORT).show();
                    setNoNetWorkMessage();
                } else if (error instanceof HttpResponseException) {
                    Toast.makeText(GameJiejiActivity.this.getApplicationContext(), GameJiejiActivity.this.getString(R.string.toast_message_server_mothod_error), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(GameJiejiActivity.this.getApplicationContext(), content, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * This method is used to remove the load view and display some messages of
     * loading.
     * 
     * @param content
     */
    private void removeLoadingView(String content) {
        // Changes only the footer text; the footer view itself stays in the list.
        textListViewLoading.setText(content);
    }

    /**
     * This method is used to remove the load view and display some messages of
     * loading.
     */
    private void removeLoadingView() {
        // Same as the overload above with a fixed end-of-list message, used when a page returns
        // fewer than 15 items.
        textListViewLoading.setText("到底了～～～");
    }

    /**
     * Set no network connection message.
     */
    private void setNoNetWorkMessage() {
        // Without a network, it shows the message and retry button, hides the list and dialog, and
        // sets isRefresh so that scrolling can load again once the list returns.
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
     * start refresh Adapter timer for download;
     */
    private void startRefreshAdapter() {
        // Cancels the previous loop first, so only one timer refreshes the list.
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        // onTick does nothing; onFinish refreshes and calls start() again, so a refresh runs about
        // every two seconds until the timer is cancelled.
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
     * //刷新数据...
     */
    private void refreshAdaper() {
        // Compares every list item with every task in the shared download list, so the work grows
        // with items times tasks.
        if (mAppInfoBean != null) {
            int legnth = DownloadUitls.getInstance().size();
            int appCount = 0;
            if (mAppInfoBean.appInfoBeans.size() > 0) {
                appCount = mAppInfoBean.appInfoBeans.size();
            }
            if (appCount > 0) {
                for (int i = 0; i < appCount; i++) {
                    if (i < mAppInfoBean.appInfoBeans.size()) {
                        String app_id = mAppInfoBean.appInfoBeans.get(i).appid;
                        for (int j = 0; j < legnth; j++) {
                            String item_app_id = DownloadUitls.getInstance().get(j).getAppId();
                            int visiblePosition = listClassApp.getFirstVisiblePosition();
                            // Child view for item i, or null when the item is off screen; the bean
                            // is updated either way, but views only when the row is shown.
                            View conView = listClassApp.getChildAt(i - visiblePosition + 1);
                            if (app_id.equals(item_app_id)) {
                                long percent = DownloadUitls.getInstance().get(j).getDownloadPercent();
                                int currentState = DownloadUitls.getInstance().get(j).mDownloadInfo.download_state;
                                // Progress, state and sizes from the task overwrite the bean's
                                // values, so the adapter and the detail screen see the latest
                                // numbers.
                                mAppInfoBean.appInfoBeans.get(i).currentPrecent = (int) percent;
                                mAppInfoBean.appInfoBeans.get(i).app_state = currentState;
                                mAppInfoBean.appInfoBeans.get(i).download_size = DownloadUitls.getInstance().get(j).getDownloadSize();
                                mAppInfoBean.appInfoBeans.get(i).total_size = DownloadUitls.getInstance().get(j).getTotalSize();
                                int currentPrecent = mAppInfoBean.appInfoBeans.get(i).currentPrecent;
                                if (conView != null) {
                                    TextView down_btn = (TextView) conView.findViewById(R.id.down_btn);
                                    TextView downtext = (TextView) conView.findViewById(R.id.down_text);
                                    int adapterDoanloadState = mAppInfoBean.appInfoBeans.get(i).app_state;
                                    // A task at 100 percent or in state 1 counts as finished: the
                                    // bean becomes 1, the task is paused, and deleteTask schedules
                                    // its deletion four seconds later.
                                    if ((currentPrecent == 100) || adapterDoanloadState == 1) {// downlaod Completed
                                        mAppInfoBean.appInfoBeans.get(i).app_state = 1;
                                        DownloadUitls.pauseDownloding(this, item_app_id);
                                        down_btn.setText("安装");
                                        downtext.setText("");
                                        down_btn.setBackgroundResource(R.drawable.pipadowload_green);
                                        down_btn.setTextColor(getResources().getColor(R.color.white));
                                        deleteTask(item_app_id, 1);
                                    } else if (adapterDoanloadState == -1) {
                                        // Waiting and paused tasks show no percentage, only a grey
                                        // button with the matching label.
                                        down_btn.setText("等待");
                                        downtext.setText("");
                                        down_btn.setBackgroundResource(R.drawable.pipadowload_green_gray);
                                        down_btn.setTextColor(getResources().getColor(R.color.downbtn_black));
                                    } else if (adapterDoanloadState == 2) {
                                        down_btn.setText("继续");
                                        downtext.setText("");
                                        down_btn.setBackgroundResource(R.drawable.pipadowload_green_gray);
                                        down_btn.setTextColor(getResources().getColor(R.color.downbtn_black));
                                    } else if (adapterDoanloadState == 4) {
                                        down_btn.setText("安装");
                                        downtext.setText("");
                                        down_btn.setBackgroundResource(R.drawable.pipadowload_green);
                                        down_btn.setTextColor(getResources().getColor(R.color.white));
                                    } else if (adapterDoanloadState == 5) {
                                        // A failed task is shown as retry, and its deletion is
                                        // scheduled with state 5.
                                        down_btn.setText("重试");
                                        downtext.setText("");
                                        deleteTask(item_app_id, 5);
                                        down_btn.setBackgroundResource(R.drawable.pipadowload_green_gray);
                                        down_btn.setTextColor(getResources().getColor(R.color.downbtn_black));
                                    } else {//downloading
                                        down_btn.setBackgroundResource(R.drawable.pipadowload_green_gray);
                                        down_btn.setTextColor(getResources().getColor(R.color.downbtn_black));
                                        down_btn.setText("暂停");
                                        // The percentage appears only once bytes are counted and
                                        // the total size is known; a value of 37 shows 37%, and
                                        // anything above 100 shows 100%.
                                        if (percent > 0 && DownloadUitls.getInstance().get(j).getTotalSize() > 0) {
                                            downtext.setText(((int) percent >= 100 ? 100 : (int) percent) + "%");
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
     * Delete download task.
     * 
     * @param app_id
     */
    private void deleteTask(final String app_id, final int state) {
        // Separate from the refresh timer field; after four seconds it deletes the task, passing
        // the given state through.
        CountDownTimer mCountDownTimer = new CountDownTimer(4000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                DownloadUitls.deleTaskByDownloadUrl(GameJiejiActivity.this, app_id, state);
            }
        };
        mCountDownTimer.start();
    }

    /**
     * Init DefaultDialogBuilder.
     */
    private void show3GDialog(final AppInfoBean mAppInfoBean, final int position) {
        // The bean parameter shadows the list field and holds only the tapped row's bean; the
        // download starts only from the positive button.
        DefaultDialogBuilder ib = new DefaultDialogBuilder(this, 0);
        ib.setTitle(R.string.dialog_title);
        ib.setMessage(R.string.nowifi_dialog_message);
        ib.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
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

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                // Package broadcast data reads package:<name>, so dropping the eight-character
                // prefix leaves the package name.
                String packageName = intent.getDataString().substring(8);
                isCompleteInstall(packageName, true);
            }

            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                String packageName = intent.getDataString().substring(8);
                isCompleteInstall(packageName, false);
            }
            if (intent.getAction().equals("android.intent.action.DownloadDelete")) {
                // Download delete events identify the app by package name in the package extra.
                String packageName = intent.getStringExtra("package");
                deleteDownloadTask(packageName);
            }

            if (intent.getAction().equals("android.intent.action.pause")) {
                String id = intent.getStringExtra("id");
                // Pause events carry the app id in the id extra; every matching bean becomes
                // paused (2) and the adapter redraws.
                if (mAppInfoBean != null && mAppInfoBean.appInfoBeans != null && id != null && mClassAppListAdapter != null) {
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
     * Check has installed successful.
     * 
     * @param packageName
     * @param isInstallOrUnInstall
     *            if true represent install success, else represent uninstall successful.
     */
    private void isCompleteInstall(String packageName, boolean isInstallOrUnInstall) {
        // Sets a matching item to installed (3) or not installed (4); the list's package name is
        // trimmed before the comparison.
        int count = 0;
        if (mAppInfoBean != null) {
            count = mAppInfoBean.appInfoBeans.size();
        }
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                String listPositionPackageName = mAppInfoBean.appInfoBeans.get(i).pageckageName;
                if (listPositionPackageName != null && packageName.equals(listPositionPackageName.trim())) {
                    if (isInstallOrUnInstall)// Install successful.
                        mAppInfoBean.appInfoBeans.get(i).app_state = 3;
                    else
                        // Uninstall successful.
                        mAppInfoBean.appInfoBeans.get(i).app_state = 4;
                    int visiblePosition = listClassApp.getFirstVisiblePosition();
                    View conView = listClassApp.getChildAt(i - visiblePosition + 1);
                    // The views and adapter are updated, and the method returns, only when the
                    // matching row is on screen; an off-screen match keeps just the new state
                    // while the loop goes on.
                    if (conView != null) {
                        TextView down_btn = (TextView) conView.findViewById(R.id.down_btn);
                        TextView down_text = (TextView) conView.findViewById(R.id.down_text);
                        if (isInstallOrUnInstall) {
                            down_btn.setText("打开");
                            down_text.setText("");
                            down_btn.setBackgroundResource(R.drawable.pipadowload_green_gray);
                            down_btn.setTextColor(getResources().getColor(R.color.downbtn_black));
                        } else {
                            down_btn.setText("安装");
                            down_text.setText("");
                            down_btn.setBackgroundResource(R.drawable.pipadowload_green);
                            down_btn.setTextColor(getResources().getColor(R.color.white));
                            // Check whether the app has been downloaded completely and is not installed.
                            String fileName = BusinessUtils.getFileNameFromUrl(mAppInfoBean.appInfoBeans.get(i).downloadUrl);
                            String fileDir = DownloadUitls.getDownloadPath(GameJiejiActivity.this);
                            File file = new File(fileDir + fileName);
                            // If a complete APK is still on disk after an uninstall, the item goes
                            // back to downloaded (1), so tapping it installs again.
                            if (BusinessUtils.isCompleteApk(GameJiejiActivity.this, file.getAbsolutePath())) {
                                mAppInfoBean.appInfoBeans.get(i).app_state = 1;
                            }
                        }
                        BusinessUtils.getInstallApp(GameJiejiActivity.this);
                        mClassAppListAdapter.notifyDataSetChanged();
                        return;
                    }

                }
            }
        }
    }

    /**
     * Delete download task.
     * 
     * @param packageName
     */
    public void deleteDownloadTask(String packageName) {
        // Every item with the given package name goes back to state 4, and its visible row shows
        // the install label; unlike isCompleteInstall, the loop does not stop at the first match.
        int count = 0;
        if (mAppInfoBean != null) {
            count = mAppInfoBean.appInfoBeans.size();
        }
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                String listPositionPackageName = mAppInfoBean.appInfoBeans.get(i).pageckageName;
                if (packageName.equals(listPositionPackageName)) {
                    mAppInfoBean.appInfoBeans.get(i).app_state = 4;
                    int visiblePosition = listClassApp.getFirstVisiblePosition();
                    View conView = listClassApp.getChildAt(i - visiblePosition + 1);
                    if (conView != null) {
                        TextView down_btn = (TextView) conView.findViewById(R.id.down_btn);
                        TextView down_text = (TextView) conView.findViewById(R.id.down_text);
                        down_text.setText("");
                        down_btn.setText("安装");
                        down_btn.setBackgroundResource(R.drawable.pipadowload_green);
                        down_btn.setTextColor(getResources().getColor(R.color.white));
                    }
                    // The adapter redraw runs for each match, whether or not its row is visible.
                    mClassAppListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Open progress dialog.
     */
    private void openDialog() {
        // A new dialog replaces the field on each call, and touching outside it does not cancel
        // it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("请捎等...");
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
    }

    /**
     * Hide progress dialog.
     */
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }
}
