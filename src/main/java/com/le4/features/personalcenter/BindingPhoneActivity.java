/*
 * Shows a phone-number binding web page inside a WebView, with a toolbar of back, download and
 * search buttons. onCreate reads the user id and key from the launching intent, derives an auth
 * value and builds the page URL. initView then wires the toolbar, and initWebView loads the page.
 * The page reports a bound number by calling the JavaScript object registered as "binding", which
 * saves the number, hands it back to the caller and closes the screen. The page title and load
 * progress drive the toolbar text and the progress bar.
 */
package com.le4.features.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.le4.features.downloadmanager.DownloadManagerActivity;
import com.le4.features.search.SearchActivity;
import com.le4.market.R;
import com.le4.util.AppUtil;
import com.le4.util.PreferencesUtils;

/**
 * 绑定手机
 */

public class BindingPhoneActivity extends AppCompatActivity implements View.OnClickListener {


    private ImageButton backIB;
    private ImageButton downIB;
    private ImageButton searchIB;
    private ImageButton shareIB;
    /**
     * Both come from the intent's "userid" and "userkey" extras; if one is missing, Java string
     * concatenation puts the text "null" into the auth input and the URL.
     */
    private String userId;
    private String userKey;
    private String auth;
    private WebView moneyWebView;
    private String url;
    private ProgressBar mProgressBar;
    private TextView toolbarName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取个人信息
        userId = getIntent().getStringExtra("userid");
        userKey = getIntent().getStringExtra("userkey");
        // auth is the MD5 of id, key and a fixed string joined in that order, and it is sent
        // alongside them as a URL parameter.
        auth = AppUtil.getInstance().md5(userId + userKey + "AUTH_SALT_PLACEHOLDER");
        setContentView(R.layout.activity_binding_phone);
        mProgressBar = (ProgressBar) this.findViewById(R.id.progress);
        moneyWebView = (WebView) this.findViewById(R.id.money_webview);
        url = "http://zhushou.appstore.example/bind_phone.php?userid=" + userId + "&userkey=" + userKey + "&auth=" + auth + "&andriod=1";
        initView();
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout; it calls
     * initWebView last, so the page loads only after the listeners are set.
     */
    private void initView() {
        toolbarName = (TextView) this.findViewById(R.id.base_boolbar_name);
        backIB = (ImageButton) this.findViewById(R.id.head_back_ib);
        downIB = (ImageButton) this.findViewById(R.id.head_download_ib);
        searchIB = (ImageButton) this.findViewById(R.id.head_search_ib);
        shareIB = (ImageButton) this.findViewById(R.id.head_share_ib);
        backIB.setOnClickListener(this);
        downIB.setOnClickListener(this);
        searchIB.setOnClickListener(this);
        shareIB.setOnClickListener(this);

        initWebView();
    }
    private void initWebView() {
        WebSettings settings = moneyWebView.getSettings();
        //支持js
        settings.setJavaScriptEnabled(true);
        //支持内容重新布局
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(false);
        //支持缩放
        settings.setSupportZoom(true);
        settings.setLoadsImagesAutomatically(true);

        // The page is fetched from the network on each load rather than served from the WebView
        // cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //给WebView添加JavascriptInterface,
        moneyWebView.addJavascriptInterface(this,"binding");
        moneyWebView.loadUrl(url);
        moneyWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                toolbarName.setText(title);
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is hidden; setProgress below still runs, so the hidden bar keeps
                // the last value.
                if (newProgress==100){
                    mProgressBar.setVisibility(View.GONE);
                }
                mProgressBar.setProgress(newProgress);
            }
        });
    }
    @JavascriptInterface
    public void bindingPhone(String phone) {
        PreferencesUtils.putString(this, "phone", phone);
        Intent data = new Intent();
        data.putExtra("phone", phone);
        this.setResult(26, data);
        this.finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first steps back through the WebView's page history; only when there is no
        // earlier page does the default handling close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && moneyWebView.canGoBack()) {
            moneyWebView.goBack();
            return  true;
        }
        return super.onKeyDown(keyCode, event);

    }
    @Override
    protected void onDestroy() {
        if (moneyWebView !=null){
            // Teardown order: clear the content and history, detach the WebView from its parent,
            // destroy it, then null the field so the check above skips a second teardown.
            moneyWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            moneyWebView.clearHistory();

            ((ViewGroup)moneyWebView.getParent()).removeView(moneyWebView);
            moneyWebView.destroy();

            moneyWebView = null;

        }
        super.onDestroy();
    }
    @Override
    public void onClick(View view) {
        // Back closes this screen, while download and search open their activities on top of it;
        // any other id does nothing.
        switch (view.getId()) {
            case R.id.head_back_ib:
                this.finish();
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
        }
    }
}
