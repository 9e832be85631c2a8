/*
 * Shows a web page for one app inside an in-app WebView, with a bar under it giving that app's
 * icon, name and size and a download button whose label follows the app's download state. onCreate
 * reads every app field from Intent extras and then hands control to DetailWebViewPresenter, whose
 * start() calls back into initViews, showTitle, showWebViewData and showAppData in that order. The
 * presenter sets the button label through the show* methods, both at start and whenever EventBus
 * delivers a queue, state or progress message for this appId. Taps on the download button go to
 * the presenter, which decides whether to download, pause, resume, install or open.
 */
package com.le4.features.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.le4.constant.AppConstant;
import com.le4.customview.AppearanceText;
import com.le4.download.newdownload.TKAppInfo;
import com.le4.download.newdownload.TKDownloadMessages.TKDownloadMessageTaskProgress;
import com.le4.download.newdownload.TKDownloadMessages.TKDownloadMessageTaskQueueChanged;
import com.le4.download.newdownload.TKDownloadMessages.TKDownloadMessageTaskStateChanged;
import com.le4.download.newdownload.TKDownloadTask;
import com.le4.features.downloadmanager.DownloadManagerActivity;
import com.le4.features.search.SearchActivity;
import com.le4.market.R;
import com.le4.net.SetNetIcon;
import com.le4.util.AppInfoUtils;
import com.le4.util.DownloadNetHint;
import com.le4.util.TKPM;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DetailWebView extends AppCompatActivity implements DetailWebViewContract.View, View.OnClickListener {
    private ImageView imgAppIconLeft;
    private TextView txtAppNameLeft, txtAppSizeLeft;
    private AppearanceText downLoadBtn;
    RelativeLayout appView;
    private ImageButton backIB, downIB, searchIB;
    private android.webkit.WebView mWebView;
    private TextView toolbarName;
    /**
     * Each is set once from an Intent extra in onCreate and is null if the caller left that extra
     * out. appId is the key used to match download messages and manager tasks to this screen.
     */
    private String getLink, picDownLoadurl, appName, appSize, versionCode, downloadUrl, appId, packageX, downloadStatisticsState;
    /**
     * Status code from AppInfoUtils.checkAppStatus. The presenter treats a value above zero as the
     * update case, -2 as the download case and any other value as open. The current value is
     * passed on each click, so a change made in OnQueueChangedEvent affects the next click.
     */
    private int gameVersion;
    private DetailWebViewContract.Presenter mPresenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.app_webview_layout);
        getLink = getIntent().getStringExtra("link");
        picDownLoadurl = getIntent().getStringExtra("picDownLoadurl");
        appName = getIntent().getStringExtra("appName");
        appSize = getIntent().getStringExtra("appSize");
        packageX = getIntent().getStringExtra("packageX");
        appId = getIntent().getStringExtra("appId");
        versionCode = getIntent().getStringExtra("versionCode");
        downloadUrl = getIntent().getStringExtra("downloadUrl");
        downloadStatisticsState = getIntent().getStringExtra("downloadStatisticsState");
        // The constructor calls setPresenter with itself, and start() goes straight to initViews.
        // setContentView must therefore run first, or every findViewById there would return null.
        mPresenter = new DetailWebViewPresenter(this);
        mPresenter.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setPresenter(DetailWebViewContract.Presenter presenter) {
        // The null check keeps the presenter already held if a null is ever passed in.
        if (presenter != null) {
            this.mPresenter = presenter;
        }

    }

    @Override
    public void initViews(View view) {
        // The view argument is not used, because every lookup goes through the activity's own
        // content view; this is why the presenter can pass null.
        mWebView = (android.webkit.WebView)findViewById(R.id.web_view);
        backIB = (ImageButton)findViewById(R.id.head_back_ib);
        downIB = (ImageButton)findViewById(R.id.head_download_ib);
        searchIB = (ImageButton)findViewById(R.id.head_search_ib);
        toolbarName = (TextView)findViewById(R.id.base_boolbar_name);
        appView = (RelativeLayout)findViewById(R.id.multi_app_view);
        imgAppIconLeft = (ImageView) findViewById(R.id.imgAppIcon);
        txtAppNameLeft = (TextView) findViewById(R.id.app_name);
        txtAppSizeLeft = (TextView) findViewById(R.id.app_size);
        downLoadBtn = (AppearanceText) findViewById(R.id.down_btn);
        backIB.setOnClickListener(this);
        downIB.setOnClickListener(this);
        searchIB.setOnClickListener(this);
        appView.setOnClickListener(this);
    }

    @Override
    public void showTitle(String title) {
        toolbarName.setText(title);
    }

    @Override
    public void showWebViewData() {
        mWebView.setScrollbarFadingEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);//支持js
        mWebView.getSettings().setBuiltInZoomControls(false);
        // Caching is off and DOM storage is on, so each visit fetches the page fresh while scripts
        // can still keep page state.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                String shouldUrl = mWebView.getOriginalUrl();
                String webviewUrl = mWebView.getUrl();
                // Loads every link inside this same WebView and returns true, so the page is never
                // handed to an external browser.
                view.loadUrl(url);
                return true;
            }
        });
        WebChromeClient webChromeClient = new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Replaces the placeholder title set by the presenter with the title of the page
                // as loaded.
                showTitle(title);
            }
        };
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.loadUrl(getLink);
    }

    @Override
    public void showAppData() {
        SetNetIcon.setNetIcon(DetailWebView.this, picDownLoadurl, imgAppIconLeft);
        txtAppNameLeft.setText(appName);
        txtAppSizeLeft.setText(appSize);
        downLoadBtn.setOnClickListener(this);
        downLoadBtn.setTag(R.id.down_btn);
        downLoadBtn.setFocusable(true);
        // Computed once here. It is read by loadAppStatus on the next line and by every later
        // click until a queue event changes it.
        gameVersion = AppInfoUtils.checkAppStatus(packageX, versionCode);
        //更新状态
        mPresenter.loadAppStatus(appId, gameVersion);
        // Replaces the listener set above, so taps on the button reach the presenter rather than
        // onClick, which has no case for this button.
        downLoadBtn.setOnClickListener(new View.OnClickListener(){//下载按钮
            @Override
            public void onClick(View view) {
                mPresenter.clickAppStatus(appId, gameVersion, appName, picDownLoadurl, downloadUrl, packageX, downloadStatisticsState);
            }
        });

    }

    @Override
    public void showAppDownload() {
            downLoadBtn.setText(R.string.download);
            txtAppSizeLeft.setText(appSize);
    }

    @Override
    public void showAppUpdate() {
        downLoadBtn.setText(R.string.update);
        txtAppSizeLeft.setText(appSize);
    }

    @Override
    public void showAppContinue(long downloadSize) {
        downLoadBtn.setText(R.string._continue);
        // The label reads as bytes completed, formatted for display, then " / " and the appSize
        // text taken from the Intent.
        txtAppSizeLeft.setText(Formatter.formatFileSize(DetailWebView.this, downloadSize) + " / " + appSize);
    }

    @Override
    public void showAppPause(long downloadSize) {
        downLoadBtn.setText(R.string.pause);
        // Same size text as showAppContinue; only the button label differs.
        txtAppSizeLeft.setText(Formatter.formatFileSize(DetailWebView.this, downloadSize) + " / " + appSize);
    }

    @Override
    public void showAppInstall() {
        downLoadBtn.setText(R.string.install);
        txtAppSizeLeft.setText(appSize);
    }

    @Override
    public void showAppOpen() {
        downLoadBtn.setText(R.string.open);
        txtAppSizeLeft.setText(appSize);
    }

    @Override
    public void showAppWait() {
        downLoadBtn.setText(R.string.wait);
        txtAppSizeLeft.setText(appSize);
    }

    @Override
    public void showAppRetry() {
        downLoadBtn.setText(R.string.retry);
        txtAppSizeLeft.setText(appSize);
    }

    @Override
    public boolean isWifi() {
        return DownloadNetHint.getInstance(this).isWifi(this);
    }

    @Override
    public void noWifiDialog(TKAppInfo app) {
        DownloadNetHint.getInstance(this).initDialog(this, app);
    }

    @Override
    public void installApkForFile(String fileUrl) {
        AppInfoUtils.installApp(this, fileUrl);
    }

    @Override
    public void openApp(String appPackageName) {
        TKPM.TryStartApplication(appPackageName, this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_back_ib:
                finish();
                break;
            case R.id.head_download_ib:
                Intent Intent_d = new Intent();
                Intent_d.setClass(this, DownloadManagerActivity.class);
                startActivity(Intent_d);
                break;
            case R.id.head_search_ib:
                Intent Intent_s = new Intent();
                Intent_s.setClass(this, SearchActivity.class);
                startActivity(Intent_s);
                break;
            case R.id.multi_app_view:
                Intent mIntent = new Intent();
                // Opens the native detail screen for the same app, passing appId under the shared
                // detail key.
                mIntent.putExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY(), appId);
                mIntent.setClass(this, DetailActivity.class);
                startActivity(mIntent);
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnQueueChangedEvent(final TKDownloadMessageTaskQueueChanged msg) {
        // The appId match is null-safe: a null appId matches only a message whose Id is also null.
        // When this app's task is removed, the label falls back to the installed-app check: open
        // if checkAppStatus returns 0, download otherwise.
        if (msg.isRemoved && (appId == null ? msg.Id == null : appId.equals(msg.Id))) {//删除
            int getState = AppInfoUtils.checkAppStatus(packageX, versionCode);
            if (getState == 0){
                showAppOpen();
            }else {
                showAppDownload();
            }
        }else{
            // The same check runs when this app's task is added. On 0, gameVersion is also reset
            // to 0, so the next click takes the presenter's open branch; otherwise gameVersion
            // keeps its earlier value.
            if (appId == null ? msg.Id == null : appId.equals(msg.Id)){//增加
                int getState = AppInfoUtils.checkAppStatus(packageX, versionCode);
                if (getState == 0){
                    gameVersion = 0;
                    showAppOpen();
                }else {
                    showAppDownload();
                }

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnStateChangedEvent(TKDownloadMessageTaskStateChanged msg) {
        // Only a change to this app's task is forwarded, and the presenter maps its state to a
        // label.
        if (appId == null ? msg.Id == null : appId.equals(msg.Id)) {
            mPresenter.updateAppStatus(msg.task);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnStateChangedEvent(TKDownloadMessageTaskProgress msg) {
        // Progress messages carry a map of tasks keyed by app id, so one message can serve several
        // screens. This screen looks up only its own appId.
        if (msg.tasks.containsKey(appId)) {
            TKDownloadTask task = msg.tasks.get(appId);
            mPresenter.updateAppStatus(task);
        }
    }
}
