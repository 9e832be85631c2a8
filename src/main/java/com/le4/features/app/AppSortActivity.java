/*
 * Shows one level of app categories in a vertical list fetched from the network. setContentView
 * reads the module and classtype from the launching Intent. initView then sets up the RecyclerView
 * and starts the Retrofit request with those values. The asynchronous callback builds an
 * AppSortAdapter from the response data and attaches it. Header buttons close the screen or open
 * search or the download manager.
 */
package com.le4.features.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.le4.base.BaseActivity;
import com.le4.features.downloadmanager.DownloadManagerActivity;
import com.le4.features.search.SearchActivity;
import com.le4.market.R;
import com.le4.net.RetrofitUtils;

import retrofit2.Call;
import retrofit2.Response;

public class AppSortActivity extends BaseActivity{
    private TextView nameTV;
    private ImageButton backIB,searchIB,downIB;
    private RecyclerView recyclerViewApp;
    private AppSortBean mBean;
    private AppSortDataBean dataBean;
    private AppSortAdapter appSortAdapter;
    private String module;
    private String classtype;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView() {
        // Either extra is null when the launching Intent did not supply it. Both values go
        // straight into the request, and classtype also goes into the adapter.
        module=getIntent().getStringExtra("module");
        classtype=getIntent().getStringExtra("classtype");
        setContentView(R.layout.app_category_layout);
    }

    @Override
    public void initView() {
        backIB=findViewById(R.id.head_back_ib);
        searchIB=findViewById(R.id.head_search_ib);
        downIB=findViewById(R.id.head_download_ib);
        nameTV=findViewById(R.id.head_title_tv);
        recyclerViewApp=findViewById(R.id.content_view);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewApp.setLayoutManager(linearLayoutManager);
        // The request starts only after the layout manager is set. It depends on module and
        // classtype having been read in setContentView, which runs first.
        getNetData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        super.onClick(v);
        switch (v.getId()) {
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
            default:
                break;
        }
    }

    @Override
    public void initListener() {
        backIB.setOnClickListener(this);
        searchIB.setOnClickListener(this);
        downIB.setOnClickListener(this);
    }

    @Override
    public void initData() {
        nameTV.setText(R.string.sort);

    }

    @Override
    public void initLogic() {

    }
    private void getNetData(){
        //二级分类联网获取数据
        Call<AppSortBean> call=RetrofitUtils.getInstance().getAppClassificationData(module,classtype);
        call.enqueue(new retrofit2.Callback<AppSortBean>() {
            @Override
            public void onResponse(Call<AppSortBean> call, Response<AppSortBean> response) {
                // Retrofit's body() is null for an unsuccessful HTTP response. Together with the
                // status check, this means only a non-null body with status 1 builds and attaches
                // the adapter.
                mBean=response.body();
                if(mBean!=null && mBean.getStatus()==1){
                    dataBean=mBean.getData();
                    // classtype is handed to the adapter so each row can forward it when a
                    // category is opened.
                    String sortType=classtype;
                    appSortAdapter=new AppSortAdapter(dataBean,AppSortActivity.this,sortType);
                    // The adapter is attached only when the list view was found in initView.
                    if(recyclerViewApp!=null){
                        recyclerViewApp.setAdapter(appSortAdapter);
                    }
                }

            }

            @Override
            public void onFailure(Call<AppSortBean> call, Throwable t) {

            }
        });
    }
}
