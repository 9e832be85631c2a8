/*
 * Shows a web page for an earning task tied to one app, and drives a bottom button that takes the
 * user through downloading, installing and opening that app. After enough play time it reports a
 * finished step to the server. onCreate registers one receiver for package and download
 * broadcasts, loads the page with an MD5 auth, and exposes the activity to page script as
 * "moneyitem". The page calls getInfo, which fetches app details so showData can pick an app state
 * and button label. Clicks and broadcasts then move that state; launching the app starts a timer
 * that onResume checks before postStepId submits the step.
 */
package com.le4.features.personalcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.le4.constant.AppConstant;
import com.le4.download.newdownload.TKAppInfo;
import com.le4.download.newdownload.TKDownloadManager;
import com.le4.download.newdownload.TKDownloadTask;
import com.le4.features.detail.DetailBean;
import com.le4.features.downloadmanager.DownloadManagerActivity;
import com.le4.features.search.SearchActivity;
import com.le4.market.R;
import com.le4.net.RetrofitRequestInterface;
import com.le4.net.RetrofitUtils;
import com.le4.util.AppInfoUtils;
import com.le4.util.AppUtil;
import com.le4.util.NougatTools;
import com.le4.util.OneTimeToast;
import com.le4.util.PreferencesUtils;
import com.le4.util.TimeUtils;

import java.io.File;
import java.util.ArrayList;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MoneyDetailActivity extends AppCompatActivity implements View.OnClickListener {
    // 标题栏控件
    private TextView toolbarName;
    private ImageButton backIB;
    private ImageButton downIB;
    private ImageButton searchIB;
    private ImageButton shareIB;
    private WebView moneyWebView;

    /**
     * Details of the task's app, set only by a status-1 response in getNetData. Its appstate code
     * selects the action in onClick: -1 finished, 0 downloading, 1 package ready to install, 3
     * installed and openable, 4 needs download.
     */
    private DetailBean.DataBean dataBean;
    private String tempName;
    /**
     * Task id from the intent extras, defaulting to 0; used with appId in the page URL, both auth
     * hashes and the step post.
     */
    private int id;
    private int appId;
    private RelativeLayout startTaskView;
    private TextView startTaskText;
    /**
     * Copied from dataBean when details arrive. The receiver compares every broadcast against it,
     * so broadcasts before that are ignored while it is still null.
     */
    private String packageName;
    /**
     * Milliseconds when the app was last launched from here; read by onResume only while timeFlag
     * is true.
     */
    private long openTime;
    /**
     * Set on each launch and cleared by the next onResume, so each play session is judged once.
     */
    private boolean timeFlag;
    /**
     * Minutes of play that onResume requires before it posts the step.
     */
    private int gameTime = 5;
    private ProgressBar mProgressBar;
    private String okUrl;
    /**
     * Task type passed in by page script through getInfo; showData handles -1, -2 and 0 and leaves
     * the state alone for any other value.
     */
    private int typeId;
    private int stepId = 0;

    /**
     * Result code set after a successful step post, so the calling screen can tell a reward was
     * recorded.
     */
    private static int REFRESH_MONEY = 27;

    /*应用安装、卸载以及下载删除、下载完成的广播接收器*/
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The first switch turns the action into a code so the second can share the package
            // check: 0 installed, 1 removed, 2 download deleted, 3 download complete.
            String action = intent.getAction();
            String appPackage;
            int num = -1;
            switch (action) {
                //监听应用安装广播
                case Intent.ACTION_PACKAGE_ADDED:
                    num = 0;
                    break;
                //监听应用删除广播
                case Intent.ACTION_PACKAGE_REMOVED:
                    num = 1;
                    break;
                //下载列表的删除
                case "android.intent.action.DownloadDelete":
                    num = 2;
                    break;
                //下载完成
                case "android.intent.action.DownloadComplete":
                    num = 3;
                    break;
                default:
                    break;
            }
            switch (num) {
                case 0:
                    // Package broadcasts carry a data string of the form "package:<name>".
                    // "package:" is eight characters, so substring(8) leaves the bare package
                    // name.
                    appPackage = intent.getDataString().substring(8);
                    if (packageName != null && packageName.equals(appPackage)) {
                        // Installing the task's app launches it at once and starts the timer, as
                        // state 3 in onClick does. Resetting "today" to 0 lets the next long
                        // enough session earn a reward, and "money_first" sends showData down its
                        // installed-app branch later.
                        dataBean.setAppstate(3);
                        startTaskText.setText(R.string.open_game);
                        AppInfoUtils.openAppByPackageName(MoneyDetailActivity.this, packageName);
                        openTime = TimeUtils.getNowMills();
                        timeFlag = true;
                        PreferencesUtils.putInt(MoneyDetailActivity.this, "today", 0);
                        PreferencesUtils.putBoolean(MoneyDetailActivity.this, "money_first", true);
                    }
                    break;
                case 1:
                    appPackage = intent.getDataString().substring(8);
                    if (packageName != null && packageName.equals(appPackage)) {
                        dataBean.setAppstate(4);
                        startTaskText.setText(R.string.start_task);
                    }
                    break;
                case 2:
                    // Download broadcasts name the package in a "package" extra rather than in a
                    // data URI.
                    String deleteDown = intent.getStringExtra("package");
                    if (packageName != null && packageName.equals(deleteDown)) {
                        dataBean.setAppstate(4);
                        startTaskText.setText(R.string.start_task);
                    }
                    break;
                case 3:
                    String appPPackage = intent.getStringExtra("package");
                    if (packageName != null && packageName.equals(appPPackage)) {
                        // The APK path is built the same way here, in onClick, in showData and in
                        // AddNewTask, so all four must stay in step; checkApkFile decides between
                        // install state 1 and download state 4.
                        String savePath = AppInfoUtils.path + dataBean.getName() + dataBean.getAppid() + ".apk";
                        final File file = new File(savePath);
                        if (AppInfoUtils.checkApkFile(MoneyDetailActivity.this, file.getAbsolutePath())) {
                            dataBean.setAppstate(1);
                            startTaskText.setText(R.string.install_game);
                        } else {
                            dataBean.setAppstate(4);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //应用安装、卸载广播接收器
        IntentFilter mIntentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        mIntentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        mIntentFilter.addDataScheme("package");
        registerReceiver(mBroadcastReceiver, mIntentFilter);
        //下载删除、下载完成广播接收器
        IntentFilter download_delete = new IntentFilter();
        download_delete.addAction(AppConstant.INSTANCE.getDETIAL_DOWNLAOD_ACTION());
        download_delete.addAction(AppConstant.INSTANCE.getCOMPLETE_DOWNLAOD_ACTION());
        // The single unregisterReceiver in onDestroy undoes both registrations.
        registerReceiver(mBroadcastReceiver, download_delete);

        setContentView(R.layout.activity_money_detail);
        findView();

        id = getIntent().getIntExtra("id", 0);
        appId = getIntent().getIntExtra("appId", 0);

        // Read after id and appId because the URL and the auth appended on load both depend on
        // them.
        okUrl = "http://appstore.example/" + "cons.php?id=" + id + "&appid=" + appId + "&userid=" + AppUtil.getInstance().getUserId() + "&imei=" + AppUtil.getDeviceIMEI(this);
        WebSettings mWebSettings = moneyWebView.getSettings();
        mWebSettings.setSupportZoom(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setDefaultTextEncodingName("utf-8");
        mWebSettings.setLoadsImagesAutomatically(true);
        // 设定缓存模式
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 支持js脚本
        mWebSettings.setJavaScriptEnabled(true);
        // Lets page script call this activity's @JavascriptInterface methods, here getInfo,
        // through the name "moneyitem".
        moneyWebView.addJavascriptInterface(this, "moneyitem");
        moneyWebView.loadUrl(okUrl + "&auth=" + getAuths());


        moneyWebView.setWebChromeClient(new WebChromeClient() {
            @Override//监听网页的title
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override//监听网页的加载进度
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is hidden once loading reaches 100 but still gets the final value.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);//加载完网页进度条消失
                }
                mProgressBar.setProgress(newProgress);//设置进度值
            }
        });
    }

    private void findView() {
        toolbarName = (TextView) findViewById(R.id.base_boolbar_name);
        backIB = (ImageButton) findViewById(R.id.head_back_ib);
        downIB = (ImageButton) findViewById(R.id.head_download_ib);
        searchIB = (ImageButton) findViewById(R.id.head_search_ib);
        shareIB = (ImageButton) findViewById(R.id.head_share_ib);

        backIB.setOnClickListener(this);
        downIB.setOnClickListener(this);
        searchIB.setOnClickListener(this);
        shareIB.setOnClickListener(this);

        moneyWebView = (WebView) findViewById(R.id.money_detail_webview);
        startTaskView = (RelativeLayout) findViewById(R.id.start_task_view);
        startTaskView.setOnClickListener(this);
        startTaskText = (TextView) findViewById(R.id.start_task_text);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
    }

    /**
     * Called by page script, which is how the page hands over the task type and step. It starts
     * the detail request for the activity's appId; showData later reads typeId, and postStepId
     * sends the stored stepId.
     */
    @JavascriptInterface
    public void getInfo(int newId, int stepId, String appid) {
        getNetData("" + appId);
        typeId = newId;
        this.stepId = stepId;
    }

    /**
     * Back first walks the page's own history and leaves the activity only when there is nothing
     * to go back to.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && moneyWebView.canGoBack()) {
            moneyWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Runs on return from the launched app. getTimeSpan with a 60000 ms unit gives whole
        // minutes: a 7-minute session meets gameTime 5 and goes on to the reward check, while a
        // 3-minute one only shows a toast with 3.
        if (timeFlag) {
            timeFlag = false;
            long getTimeLong = TimeUtils.getTimeSpan(TimeUtils.getNowMills(), openTime, 60 * 1000);
            if (getTimeLong >= gameTime) {
                int today = 0;
                // "today" is 0 after a fresh install, or the day of the year of the last
                // successful post; -1 gives neither toast nor post. For example, a post on day 120
                // makes a return the same day show "play again tomorrow", while day 121 posts
                // again.
                today = PreferencesUtils.getInt(this, "today");
                if (today == 0) {
                    OneTimeToast.getSingleton().show("完成任务,获得奖励");
                    postStepId(stepId);
                } else if (today == -1) {

                } else if (today != DateTime.now().getDayOfYear()) {
                    OneTimeToast.getSingleton().show("完成任务,获得奖励");
                    postStepId(stepId);
                } else {
                    OneTimeToast.getSingleton().show("明天再来玩吧");
                }

            } else {
                OneTimeToast.getSingleton().show("未完成任务,游戏时间:" + getTimeLong + "分钟");
            }
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        Intent Intent_d, Intent_s;
        switch (view.getId()) {
            case R.id.start_task_view:
                // State 0 only relabels the button, and -1 and 2 do nothing. Further state changes
                // come from broadcasts and showData, not from this switch.
                int appstate = dataBean.getAppstate();
                switch (appstate) {
                    case -1:
                        break;
                    case 0:
                        startTaskText.setText(R.string.downloading);
                        break;
                    case 1: {
                        String savePath = AppInfoUtils.path + dataBean.getName() + dataBean.getAppid() + ".apk";
                        final File file = new File(savePath);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        if (file.exists()) {
                            // The APK file and a view intent go through
                            // NougatTools.formatFileProviderIntent with the package-archive MIME
                            // type before the installer starts.
                            startActivity(NougatTools.formatFileProviderIntent(this, file, intent, "application/vnd.android.package-archive"));
                        } else {
                            Toast.makeText(this, "安装包不存在，你可以重新下载安装包", Toast.LENGTH_LONG).show();
                        }
                        break;
                    }
                    case 2:
                        break;
                    case 3:
                        // The timer starts before the launch so the onResume on return can measure
                        // the session.
                        openTime = TimeUtils.getNowMills();
                        timeFlag = true;
                        AppInfoUtils.openAppByPackageName(MoneyDetailActivity.this, packageName);
                        break;
                    case 4:
                        // Only queues the download; the button label changes later when the delete
                        // or complete broadcast arrives.
                        AddNewTask();
                        break;
                }

                break;
            case R.id.head_back_ib:
                finish();
                break;
            case R.id.head_download_ib:
                Intent_d = new Intent();
                Intent_d.setClass(this, DownloadManagerActivity.class);
                startActivity(Intent_d);
                break;
            case R.id.head_search_ib:
                Intent_s = new Intent();
                Intent_s.setClass(this, SearchActivity.class);
                startActivity(Intent_s);
                break;
        }
    }

    private void getNetData(String appId) {
        // Only a body with status 1 replaces dataBean and packageName and refreshes the view. Any
        // other body, or a null one, is dropped without notice, and a network failure shows a
        // toast.
        Call<DetailBean> call = RetrofitUtils.getInstance().getAppDetailData(appId);
        call.enqueue(new Callback<DetailBean>() {
            @Override
            public void onResponse(Call<DetailBean> call, Response<DetailBean> response) {
                DetailBean mBean = response.body();
                if (mBean != null && mBean.getStatus() == 1) {
                    dataBean = mBean.getData();
                    packageName = dataBean.getPackname();
                    showData(dataBean);
                }
            }

            @Override
            public void onFailure(Call<DetailBean> call, Throwable t) {
                OneTimeToast.getSingleton().show("网络异常");
            }
        });
    }

    private void postStepId(int mStepId) {
        // 创建Retrofit对象
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://appstore.example/")//  服务器API前缀
                .addConverterFactory(GsonConverterFactory.create())//  设置GSON支持
                .build();
        // 创建服务
        RetrofitRequestInterface retrofitRequestInterface = retrofit.create(RetrofitRequestInterface.class);
        //链式调用
        Call<MoneyDetailStepIdBean> call = retrofitRequestInterface.getMakeMoneyDetailData(
                id + "",
                appId + "",
                AppUtil.getInstance().getUserId(),
                AppUtil.getDeviceIMEI(this),
                mStepId + "",
                getAuths(mStepId + ""));
        //发送网络请求
        call.enqueue(new Callback<MoneyDetailStepIdBean>() {

            @Override
            public void onResponse(Call<MoneyDetailStepIdBean> call, Response<MoneyDetailStepIdBean> response) {
                MoneyDetailStepIdBean mBean = response.body();
                // A null body counts as status 0, so only an explicit status of 1 has any effect.
                final int status = mBean != null ? mBean.getStatus() : 0;
                switch (status) {
                    case 1:
                        // On success the page reloads to show the new state. Today's day of the
                        // year goes into "today" so onResume refuses a second reward the same day,
                        // and REFRESH_MONEY is set as the result with an empty intent.
                        moneyWebView.reload();
                        PreferencesUtils.putInt(MoneyDetailActivity.this, "today", DateTime.now().getDayOfYear());
                        Intent Intent_edit = new Intent();
                        MoneyDetailActivity.this.setResult(REFRESH_MONEY, Intent_edit);
                        break;
                }
            }

            @Override
            public void onFailure(Call<MoneyDetailStepIdBean> call, Throwable t) {
                OneTimeToast.getSingleton().show("网络异常");
            }
        });
    }

    private void showData(DetailBean.DataBean mDataBean) {
        // "money_first" is set only when the app is installed while this screen's receiver is
        // registered, and it changes how type -1 reads the install state.
        boolean moneyTag = PreferencesUtils.getBoolean(this, "money_first", false);
        startTaskView.setVisibility(View.VISIBLE);
        tempName = mDataBean.getName();
        toolbarName.setText(tempName);
        switch (typeId) {
            // Type -1 without the flag: an app that is already installed counts as finished (-1);
            // otherwise the state comes from the download check. With the flag, an installed app
            // is openable (3), then a valid APK is installable (1), and anything else needs a
            // download (4).
            case -1:
                if (!moneyTag) {
                    if (AppInfoUtils.isInstallApp(this, packageName)) {
                        startTaskText.setText(R.string.finish_task);
                        dataBean.setAppstate(-1);
                    } else {
                        ArrayList<TKDownloadTask> loadingData = new ArrayList<TKDownloadTask>();
                        if (loadingData.size() > 0) {
                            for (int i = 0; i < loadingData.size(); i++) {
                                TKDownloadTask task = loadingData.get(i);
                                if (task.Id.equals(appId + "")) {
                                    dataBean.setAppstate(0);
                                    startTaskText.setText(R.string.downloading);
                                }
                            }
                        } else {
                            String savePath = AppInfoUtils.path + dataBean.getName() + dataBean.getAppid() + ".apk";
                            final File file = new File(savePath);
                            if (AppInfoUtils.checkApkFile(this, file.getAbsolutePath())) {
                                dataBean.setAppstate(1);
                                startTaskText.setText(R.string.install_game);
                            } else {
                                dataBean.setAppstate(4);
                            }
                        }
                    }
                } else {
                    ArrayList<TKDownloadTask> loadingData = new ArrayList<TKDownloadTask>();
                    if (loadingData.size() > 0) {
                        for (int i = 0; i < loadingData.size(); i++) {
                            TKDownloadTask task = loadingData.get(i);
                            if (task.Id.equals(appId + "")) {
                                dataBean.setAppstate(0);
                                startTaskText.setText(R.string.downloading);
                            }
                        }
                    } else {
                        String savePath = AppInfoUtils.path + dataBean.getName() + dataBean.getAppid() + ".apk";
                        final File file = new File(savePath);
                        if (AppInfoUtils.isInstallApp(this, packageName)) {
                            dataBean.setAppstate(3);
                            startTaskText.setText(R.string.open_game);
                        } else if (AppInfoUtils.checkApkFile(this, file.getAbsolutePath())) {
                            dataBean.setAppstate(1);
                            startTaskText.setText(R.string.install_game);
                        } else {
                            dataBean.setAppstate(4);
                        }
                    }
                }
                break;
            // Type -2 always shows the task as finished.
            case -2:
                startTaskText.setText(R.string.finish_task);
                dataBean.setAppstate(-1);
                break;
            // Type 0 offers to open the app if it is installed and shows finished otherwise.
            // mDataBean is the same object as dataBean here, since getNetData passes dataBean in.
            case 0:
                if (AppInfoUtils.isInstallApp(this, packageName)) {
                    mDataBean.setAppstate(3);
                    startTaskText.setText(R.string.open_game);
                } else {
                    startTaskText.setText(R.string.finish_task);
                    dataBean.setAppstate(-1);
                }
                break;
        }
    }

    private void AddNewTask() {
        // The save path is the one the other methods check, so the complete broadcast and showData
        // find the file this task is given.
        TKAppInfo app = TKAppInfo.createTestApp(
                dataBean.getName(),
                dataBean.getHeadPictureSrc(),
                dataBean.getDownloadUrl(),
                packageName,
                dataBean.getAppid());
        String savePath = AppInfoUtils.path + dataBean.getName() + dataBean.getAppid() + ".apk";
        TKDownloadTask nTask = new TKDownloadTask(app.Id, app.ApkUrl, savePath, app,
                dataBean.getIs_down());

        TKDownloadManager.Instance().AddTask(nTask);
    }

    /**
     * MD5 of id, appId, user id, IMEI, the step id and a fixed suffix, joined with no separators.
     * For id 3 and appId 45 the input starts with "345", followed by the user id.
     */
    private String getAuths(String stepId) {
        return AppUtil.getInstance().md5(Integer.toString(id) + Integer.toString(appId) + AppUtil.getInstance().getUserId() + AppUtil.getDeviceIMEI(this) + stepId + "AUTH_SALT_PLACEHOLDER");
    }

    /**
     * The same hash without the step id; it is only appended to the page URL in onCreate.
     */
    private String getAuths() {
        return AppUtil.getInstance().md5(Integer.toString(id) + Integer.toString(appId) + AppUtil.getInstance().getUserId() + AppUtil.getDeviceIMEI(this) + "AUTH_SALT_PLACEHOLDER");
    }
}
