package com.le4.features.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.le4.features.downloadmanager.DownloadManagerActivity;
import com.le4.features.home.StatBean;
import com.le4.features.search.SearchActivity;
import com.le4.market.R;
import com.le4.net.RetrofitUtils;
import com.le4.util.AppUtil;
import com.le4.util.OneTimeToast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 新游预约详情页：打开游戏的预约网页 (link)，标题为游戏名 (game_name)；
 * 底部按钮 btnStatus 为 1 时显示已预约，否则点击为本用户预约该游戏 (appId)。
 */
public class ReservationDetailWebView extends AppCompatActivity implements View.OnClickListener {

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private TextView reservationBtn;
    private String appId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reservation_detail_webview);
        String link = getIntent().getStringExtra("link");
        appId = getIntent().getStringExtra("appId");
        int btnStatus = getIntent().getIntExtra("btnStatus", 0);

        ((TextView) findViewById(R.id.head_title_tv)).setText(getIntent().getStringExtra("game_name"));
        ImageButton backIB = (ImageButton) findViewById(R.id.head_back_ib);
        ImageButton searchIB = (ImageButton) findViewById(R.id.head_search_ib);
        ImageButton downIB = (ImageButton) findViewById(R.id.head_download_ib);
        backIB.setOnClickListener(this);
        searchIB.setOnClickListener(this);
        downIB.setOnClickListener(this);

        reservationBtn = (TextView) findViewById(R.id.reservation_btn);
        reservationBtn.setOnClickListener(this);
        setReserved(btnStatus == 1);

        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mWebView = (WebView) findViewById(R.id.reservation_webview);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                }
                mProgressBar.setProgress(newProgress);
            }
        });
        if (link != null) {
            mWebView.loadUrl(link);
        }
    }

    private void setReserved(boolean reserved) {
        reservationBtn.setEnabled(!reserved);
        reservationBtn.setText(reserved ? "已预约" : "预约");
    }

    private void postReservation() {
        Call<StatBean> call = RetrofitUtils.getInstance().postReservation(appId, AppUtil.getInstance().getSession());
        call.enqueue(new Callback<StatBean>() {
            @Override
            public void onResponse(Call<StatBean> call, Response<StatBean> response) {
                StatBean mBean = response.body();
                if (mBean != null && mBean.getStatus() == 1) {
                    setReserved(true);
                } else {
                    OneTimeToast.getSingleton().show("预约失败");
                }
            }

            @Override
            public void onFailure(Call<StatBean> call, Throwable t) {
                OneTimeToast.getSingleton().show(R.string.tost_message_network_error);
            }
        });
    }

    @Override
    public void onClick(View v) {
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
            case R.id.reservation_btn:
                postReservation();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
