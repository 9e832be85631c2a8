/*
 * Opens the passed address in a WebView with JavaScript on, shows the passed title in the head
 * bar, and wires the head bar's back, search and download buttons. The back key first walks back
 * through the page history and only then leaves the screen.
 */
package com.le4.customview;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.le4.base.BaseActivity;
import com.le4.constant.AppConstant;
import com.le4.features.downloadmanager.DownloadManagerActivity;
import com.le4.features.search.SearchActivity;
import com.le4.market.R;

/**
 * Shows a web page: the address comes in the app-id extra (AppConstant.APP_DETAIL_APP_ID_KEY),
 * the title bar's text in "title".
 */
public class WebviewActivity extends BaseActivity {

    private WebView webView;

    @Override
    public void setContentView() {
        setContentView(R.layout.webview_activity);
    }

    @Override
    public void initView() {
        webView = (WebView) findViewById(R.id.webview);
        ((TextView) findViewById(R.id.head_title_tv)).setText(getIntent().getStringExtra("title"));
    }

    @Override
    public void initData() {
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links that the page follows load inside this WebView instead
        // of being handed to a browser.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void initLogic() {
        // The Kotlin object exposes its val through INSTANCE and a getter. webView must already be
        // set by initView, and when the extra is missing nothing is loaded.
        String url = getIntent().getStringExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY());
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void initListener() {
        findViewById(R.id.head_back_ib).setOnClickListener(this);
        findViewById(R.id.head_search_ib).setOnClickListener(this);
        findViewById(R.id.head_download_ib).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view fall through and do nothing.
        switch (v.getId()) {
            case R.id.head_back_ib:
                finish();
                break;
            case R.id.head_search_ib:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.head_download_ib:
                startActivity(new Intent(this, DownloadManagerActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
