/*
 * Shows one game's reservation web page in an in-app WebView and lets the user reserve it from a
 * bottom button. The list screen supplies the link, name, app id and current reservation state
 * through intent extras. showReserved is the single place that sets the button's text and enabled
 * state, both from the extra at start and after a successful reservation reply.
 */
package com.le4.features.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.le4.features.downloadmanager.DownloadManagerActivity;
import com.le4.features.home.StatBean;
import com.le4.features.search.SearchActivity;
import com.le4.market.R;
import com.le4.net.RetrofitUtils;
import com.le4.util.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 新游预约页：打开游戏的预约网页（extra "link"），底部按钮预约该游戏（extra "appId"）；
 * extra "btnStatus" 为 1 时已预约，按钮不可点。
 */
public class ReservationDetailWebView extends AppCompatActivity implements View.OnClickListener {
    private WebView mWebView;
    private TextView reservationBtn;
    private String appId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reservation_webview_layout);
        // Kept in a field because the reservation request is sent later, from a click.
        appId = getIntent().getStringExtra("appId");
        ImageButton backIB = (ImageButton) findViewById(R.id.head_back_ib);
        ImageButton searchIB = (ImageButton) findViewById(R.id.head_search_ib);
        ImageButton downIB = (ImageButton) findViewById(R.id.head_download_ib);
        TextView nameTV = (TextView) findViewById(R.id.head_title_tv);
        mWebView = (WebView) findViewById(R.id.web_view);
        reservationBtn = (TextView) findViewById(R.id.reservation_btn);
        backIB.setOnClickListener(this);
        searchIB.setOnClickListener(this);
        downIB.setOnClickListener(this);
        reservationBtn.setOnClickListener(this);

        nameTV.setText(getIntent().getStringExtra("game_name"));
        // A missing extra defaults to 0, so the button starts as reservable.
        showReserved(getIntent().getIntExtra("btnStatus", 0) == 1);

        mWebView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, link clicks inside the page would open in an external browser;
        // the default client keeps them in this WebView.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("link"));
    }

    /**
     * Disabling the button once reserved stops the same game being reserved twice from this page.
     */
    private void showReserved(boolean reserved) {
        reservationBtn.setText(reserved ? R.string.appgame_reserved : R.string.appgame_reserve);
        reservationBtn.setEnabled(!reserved);
    }

    /**
     * 预约：成功后按钮变为已预约
     */
    private void postReservation() {
        // The session goes with the app id so the server records the reservation for this user.
        Call<StatBean> call = RetrofitUtils.getInstance().postReservation(appId, AppUtil.getInstance().getSession());
        call.enqueue(new Callback<StatBean>() {
            @Override
            public void onResponse(Call<StatBean> call, Response<StatBean> response) {
                StatBean mBean = response.body();
                // Only status 1 changes the button; any other status shows the server's reason as
                // a toast, and a null body does nothing.
                if (mBean != null && mBean.getStatus() == 1) {
                    showReserved(true);
                } else if (mBean != null) {
                    Toast.makeText(ReservationDetailWebView.this, mBean.getReason(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<StatBean> call, Throwable t) {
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
            default:
                break;
        }
    }
}
