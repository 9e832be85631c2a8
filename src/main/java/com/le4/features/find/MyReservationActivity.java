/*
 * Shows the reservations returned for the current session in a vertical RecyclerView, under a
 * header with back, search and download buttons. The list is requested once, from init during
 * onCreate. onResume only redraws the rows already held, and onClick handles the header buttons.
 * Each successful response builds a new adapter through setAdapter.
 */
package com.le4.features.find;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.le4.features.downloadmanager.DownloadManagerActivity;
import com.le4.features.game.ReservationBean;
import com.le4.features.search.SearchActivity;
import com.le4.market.R;
import com.le4.net.RetrofitUtils;
import com.le4.util.AppUtil;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class MyReservationActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton backIB;
    private ImageButton searchIB;
    private ImageButton downIB;

    private TextView nameTV;

    Intent mIntent;
    private MyReservationadapter reservationAdapter;
    private RecyclerView listHomeApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_reservation_layout);
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only redraws existing rows; it does not fetch the reservations again.
        if (reservationAdapter != null)
            reservationAdapter.notifyDataSetChanged();
    }

    public void init() {
        // Views and listeners are set up before the request is sent, so the response can fill
        // listHomeApp.
        listHomeApp = (RecyclerView) findViewById(R.id.content_view);

        backIB = (ImageButton) findViewById(R.id.head_back_ib);
        searchIB = (ImageButton) findViewById(R.id.head_search_ib);
        downIB = (ImageButton) findViewById(R.id.head_download_ib);
        nameTV = (TextView) findViewById(R.id.head_title_tv);

        backIB.setOnClickListener(this);
        searchIB.setOnClickListener(this);
        downIB.setOnClickListener(this);
        nameTV.setText("我的新游预约");


        getNetData();
    }

    private void getNetData() {
        newGameReservationData();
    }

    /**
     * 新游预约
     */
    private void newGameReservationData() {
        // Sends the current session from AppUtil as the request's only argument.
        Call<ReservationBean> call = RetrofitUtils.getInstance().myReservation(AppUtil.getInstance().getSession());
        call.enqueue(new retrofit2.Callback<ReservationBean>() {
            @Override
            public void onResponse(Call<ReservationBean> call, Response<ReservationBean> response) {
                ReservationBean mBean = response.body();
                // Only a body with status 1 builds the adapter. Any other body, or a failed call,
                // leaves the list without an adapter, so no rows appear and no error view is
                // shown.
                if (mBean != null && mBean.getStatus() == 1) {
                    // The cast requires getData to return an ArrayList.
                    ArrayList<ReservationBean.DataBean> responseListData = (ArrayList<ReservationBean.DataBean>) mBean.getData();
                    setAdapter(responseListData);
                }
            }

            @Override
            public void onFailure(Call<ReservationBean> call, Throwable t) {

            }
        });
    }

    private void setAdapter(ArrayList<ReservationBean.DataBean> dataList) {
        // The layout manager is set on every call together with a new adapter, so each response
        // replaces what the list shows.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listHomeApp.setLayoutManager(linearLayoutManager);
        reservationAdapter = new MyReservationadapter(dataList, this);
        reservationAdapter.setLoadState(1);
        listHomeApp.setAdapter(reservationAdapter);
    }

    @Override
    public void onClick(View view) {
        // Back closes this screen; search and download open their activities on top of it.
        switch (view.getId()) {
            case R.id.head_back_ib:
                finish();
                break;
            case R.id.head_search_ib:
                Intent mIntent = new Intent();
                mIntent.setClass(this, SearchActivity.class);
                startActivity(mIntent);
                break;
            case R.id.head_download_ib:
                Intent Intent_d = new Intent();
                Intent_d.setClass(this, DownloadManagerActivity.class);
                startActivity(Intent_d);
                break;
        }
    }
}
