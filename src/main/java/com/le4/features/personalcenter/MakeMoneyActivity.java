/*
 * Shows an earnings web page in a WebView, built from a user id and key passed in the launching
 * intent plus an MD5 auth token. If the intent carries a "url" extra, that page is loaded instead.
 * Every link the page follows opens a new instance of this activity with the link as its "url"
 * extra. When the loaded page is on the same host as the built URL, its JavaScript can call
 * toDetail or bindingPhone, which start other screens for a result. On return, onActivityResult
 * reloads the page.
 */
package com.le4.features.personalcenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.le4.crash.NetworkUtils;
import com.le4.features.downloadmanager.DownloadManagerActivity;
import com.le4.features.search.SearchActivity;
import com.le4.market.R;
import com.le4.util.AppUtil;
import com.le4.util.PreferencesUtils;

import java.util.Stack;

public class MakeMoneyActivity extends AppCompatActivity implements View.OnClickListener {

    private String userId;
    private String userKey;
    private WebView webview;
    private ProgressBar mProgressBar;
    private String loadeUrl;
    private TextView textView;
    private ImageButton backIB, searchIB, downIB,shareIB;

    private Stack<MakeMoneyActivity> mStack;

    private int show = 1;
    private String url;
    private String auth;
    private static int PHONE = 26;
    private static int REFRESH_MONEY = 27;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mStack is an instance field, so it is null on each new activity and each instance's
        // stack holds only itself.
        if (mStack == null) {
            mStack = new Stack<>();
        }
        mStack.push(this);
        // This is null on a first launch, which then loads the built url; child instances get it
        // from shouldOverrideUrlLoading.
        loadeUrl = getIntent().getStringExtra("url");
        userId = getIntent().getStringExtra("userid");
        userKey = getIntent().getStringExtra("userkey");
        // Java string concatenation turns a missing id or key into the text "null" before hashing.
        auth = AppUtil.getInstance().md5(userId + userKey + "AUTH_SALT_PLACEHOLDER");
        setContentView(R.layout.activity_make_money);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        webview = (WebView) findViewById(R.id.money_webview);
        // Example: userid 7 and userkey abc give
        // "...game.php?userid=7&userkey=abc&auth=<hash>&show=1"; the values are not URL-encoded.
        url = "http://zhushou.market.example/game.php?userid="+ userId+"&userkey="+userKey+"&auth="+auth+"&show="+show;
        // Without a network, initView is skipped: nothing loads, the header buttons get no
        // listeners and textView stays null.
        int netType = NetworkUtils.getNetworkState(this);
        if (netType != NetworkUtils.TYPE_NO) {
            initView();
        }
    }

    private void initView() {
        textView = ((TextView) findViewById(R.id.base_boolbar_name));
        backIB = ((ImageButton) findViewById(R.id.head_back_ib));
        downIB = ((ImageButton) findViewById(R.id.head_download_ib));
        searchIB = ((ImageButton) findViewById(R.id.head_search_ib));
        shareIB = ((ImageButton) findViewById(R.id.head_share_ib));
        backIB.setOnClickListener(this);
        downIB.setOnClickListener(this);
        searchIB.setOnClickListener(this);
        shareIB.setOnClickListener(this);
        initWebView();
    }

    private void initWebView() {
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setSupportZoom(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The host check uses the URL actually being loaded. Both bridge names point to this
        // object, so the page can call either method through either name.
        if (isOwnPage(loadeUrl != null ? loadeUrl : url)) {
            webview.addJavascriptInterface(this, "moneyitem");//h5调用app Android接口toDetail（跳转详情）
            webview.addJavascriptInterface(this, "startbinding");//h5调用app Android bindingPhone（跳转手机号绑定）
        }
        if (loadeUrl != null) {
            webview.loadUrl(loadeUrl);
        } else {
            webview.loadUrl(url);
            // This title is only a fallback; onReceivedTitle replaces it once the page reports its
            // own title.
            textView.setText(R.string.make_money);
        }
        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                textView.setText(title);
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is hidden at 100 and nothing in this class makes it visible again.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                }
                mProgressBar.setProgress(newProgress);
            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("url", url);
                Intent intent = new Intent(MakeMoneyActivity.this, MakeMoneyActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            }
        });
    }

    private boolean isOwnPage(String pageUrl) {
        if (pageUrl == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri own = Uri.parse(url);
        String scheme = page.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && own.getHost() != null && own.getHost().equalsIgnoreCase(page.getHost());
    }

    /**
     * WebView calls JavascriptInterface methods on a background thread, not the UI thread. The
     * REFRESH_MONEY request code makes onActivityResult reload the page on return.
     */
    @JavascriptInterface
    public void toDetail(int id, int appId) { //跳转详情
        Intent moneyIntent = new Intent();
        moneyIntent.setClass(this, MoneyDetailActivity.class);
        moneyIntent.putExtra("id", id);
        moneyIntent.putExtra("appId",appId);
        startActivityForResult(moneyIntent,REFRESH_MONEY);
    }

    @JavascriptInterface
    public void bindingPhone() {
        Intent in_money = new Intent();
        in_money.setClass(this, BindingPhoneActivity.class);
        // The id and key come from stored preferences, not from the userId and userKey fields read
        // from the intent.
        in_money.putExtra("userid", PreferencesUtils.getString(this, "userid"));
        in_money.putExtra("userkey", PreferencesUtils.getString(this, "userkey"));
        startActivityForResult(in_money, PHONE);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history first. Only when no history is left does super
        // handle the key, which leads to onBackPressed and popActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webview != null) {
            // The WebView is blanked and its history cleared, then it is detached from its parent
            // and destroyed. The cast expects it to still be in a ViewGroup.
            webview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webview.clearHistory();
            ((ViewGroup) webview.getParent()).removeView(webview);
            webview.destroy();
            webview = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_ib:
                finish();
                break;
            case R.id.head_search_ib:
                Intent Intent_s = new Intent();
                Intent_s.setClass(this, SearchActivity.class);
                startActivity(Intent_s);
                break;
            case R.id.head_download_ib:
                Intent Intent_d = new Intent();
                Intent_d.setClass(this, DownloadManagerActivity.class);
                startActivity(Intent_d);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        popActivity();
    }

    private void popActivity() {
        // onCreate pushed this instance, so the stack is non-empty here and finish runs.
        if (mStack.size() > 0) {
            mStack.remove(this);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes reload the current page without checking resultCode or data. Only the
        // PHONE result also sets show to 2.
        if (requestCode == PHONE) {
            //用来知道目前是否绑定手机号。
            show = 2;
            webview.reload();
        }else if (requestCode == REFRESH_MONEY){
            webview.reload();
        }
    }
}
