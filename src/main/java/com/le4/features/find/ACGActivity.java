/*
 * Shows a category list fetched from the server inside a status view that switches between
 * loading, content and no-network states. initView looks up the views that initData and
 * getDataFromServer use, so it has to run before them. initData sets the title and starts the
 * request unless the device reports no network. The asynchronous callback builds an ACGAdapter
 * from the returned list and attaches it below a header view, while the three header buttons go
 * through onClick to close the screen, open search or open the download manager.
 */
package com.le4.features.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.classic.common.MultipleStatusView;
import com.le4.base.BaseActivity;
import com.le4.crash.NetworkUtils;
import com.le4.features.downloadmanager.DownloadManagerActivity;
import com.le4.features.search.SearchActivity;
import com.le4.market.R;
import com.le4.net.RetrofitUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ACGActivity extends BaseActivity implements View.OnClickListener {

    private MultipleStatusView multipleStatusView;
    private ListView mListView;
    private View headView;
    private ImageButton backIB, searchIB, downIB;
    private TextView nameTV;
    private ACGAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


    //从服务器请求数据
    public void getDataFromServer() {
        // Loading stays on screen until one of the callbacks below replaces it.
        multipleStatusView.showLoading();
        Call<ACGBean> call = RetrofitUtils.getInstance().getACGData("1");
        call.enqueue(new Callback<ACGBean>() {
            @Override
            public void onResponse(Call<ACGBean> call, Response<ACGBean> response) {

                // Retrofit gives a null body for a non-2xx response, so this check covers that
                // case as well as a status other than 1; in neither case is the view changed.
                ACGBean mBean = response.body();
                if (mBean != null && mBean.getStatus() == 1) {
                    multipleStatusView.showContent();
                    ArrayList<ACGItemDataBean> dataBean = mBean.getData();
                    mAdapter = new ACGAdapter(ACGActivity.this, dataBean);
                    // The header is added before setAdapter; on older Android versions ListView
                    // accepts header views only before an adapter is set.
                    mListView.addHeaderView(headView);
                    mListView.setAdapter(mAdapter);
                }
            }

            @Override
            public void onFailure(Call<ACGBean> call, Throwable t) {
                // Every transport failure, not only a missing connection, is shown as the
                // no-network state.
                multipleStatusView.showNoNetwork();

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
                Intent mIntent = new Intent();
                mIntent.setClass(ACGActivity.this, SearchActivity.class);
                startActivity(mIntent);
                break;
            case R.id.head_download_ib:
                Intent Intent_d = new Intent();
                Intent_d.setClass(ACGActivity.this, DownloadManagerActivity.class);
                startActivity(Intent_d);
                break;
            default:
                break;
        }
    }


    @Override
    public void setContentView() {
        setContentView(R.layout.nijigen_multiple_status_layout);
    }

    @Override
    public void initView() {
        multipleStatusView = (MultipleStatusView) findViewById(R.id.main_multiplestatusview);
        mListView = (ListView) findViewById(R.id.individuality_listview);
        // Inflated with no parent; it joins the list only when a successful response adds it as
        // the header.
        headView = getLayoutInflater().inflate(R.layout.twomensionhead_layout, null);
        backIB = (ImageButton) findViewById(R.id.head_back_ib);
        searchIB = (ImageButton) findViewById(R.id.head_search_ib);
        downIB = (ImageButton) findViewById(R.id.head_download_ib);
        nameTV= (TextView) findViewById(R.id.head_title_tv);
    }

    @Override
    public void initListener() {
        backIB.setOnClickListener(this);
        searchIB.setOnClickListener(this);
        downIB.setOnClickListener(this);
    }

    @Override
    public void initData() {
        nameTV.setText(R.string.twoimension);
        // With no network the request is not made at all, so neither callback runs.
        if (NetworkUtils.getNetworkState(getApplicationContext()) != NetworkUtils.TYPE_NO) {
            getDataFromServer();
        }
    }

    @Override
    public void initLogic() {

    }


}
