/*
 * Shows a list of closed-beta games that is loaded from the server. onCreate sets the title and,
 * if a network connection exists, calls getDataFromServer. When the response arrives, the returned
 * list is stored in dataBean and handed to a new NewGameTestAdapter on the ListView. Tapping a row
 * looks up the same dataBean entry by position and opens DetailActivity with its app id. The
 * header buttons all route through onClick, which either closes this screen or opens search or the
 * download manager.
 */
package com.le4.features.personalcenter;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.le4.base.BaseActivity;
import com.le4.constant.AppConstant;
import com.le4.crash.NetworkUtils;
import com.le4.features.detail.DetailActivity;
import com.le4.features.downloadmanager.DownloadManagerActivity;
import com.le4.features.search.SearchActivity;
import com.le4.market.R;
import com.le4.net.RetrofitUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 新游测试（封测游戏）界面
 */

public class NewGameTestActivity extends BaseActivity {

    private ListView listClassApp;
    private NewGameTestAdapter mClassAppListAdapter;
    /**
     * Stays null until a successful response arrives; it is also the list the adapter displays, so
     * row positions match its indexes.
     */
    private ArrayList<NewGameTestBean.DataBean> dataBean;
    // 标题栏
    private ImageButton backIB, searchIB, downIB;
    private TextView nameTV;
    private String toolBarName;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_new_game_test);
    }

    @Override
    public void initView() {
        listClassApp = (ListView) findViewById(R.id.game_test_listview);
        // 标题栏
        backIB = (ImageButton) findViewById(R.id.head_back_ib);
        searchIB = (ImageButton) findViewById(R.id.head_search_ib);
        downIB = (ImageButton) findViewById(R.id.head_download_ib);
        nameTV = (TextView) findViewById(R.id.head_title_tv);

    }

    @Override
    public void initData() {

    }

    @Override
    public void initLogic() {

    }

    @Override
    public void initListener() {
        // 标题栏监听事件
        backIB.setOnClickListener(this);
        searchIB.setOnClickListener(this);
        downIB.setOnClickListener(this);
        // 单个item的点击监听事件
        listClassApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Listview和DetailActivity传值
                Intent mIntent = new Intent();
                // The position indexes dataBean directly, which works because the adapter was
                // built from this same list; before any data loads the list has no rows, so this
                // cannot run early.
                String appId = dataBean.get(position).getAppid();
                mIntent.putExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY(),appId);
                mIntent.setClass(NewGameTestActivity.this, DetailActivity.class);
                startActivity(mIntent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //标题栏名称
        Resources rs = getResources();
        toolBarName = rs.getString(R.string.new_game_service);
        // nameTV is assigned only in initView, so initView must already have run by the time
        // super.onCreate returns.
        nameTV.setText(toolBarName);
        int net = NetworkUtils.getNetworkState(getApplicationContext());
        // With no network the request is never sent and nothing here retries later, so the list
        // stays empty.
        if (net != NetworkUtils.TYPE_NO){
            getDataFromServer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the three header button ids are handled; clicks from any other view do nothing.
        switch (v.getId()){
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

    // 获取封测游戏网络数据的方法
    public void getDataFromServer(){
        //链式调用
        Call<NewGameTestBean> call = RetrofitUtils.getInstance().getNewGameTestData();
        //发送网络请求
        call.enqueue(new Callback<NewGameTestBean>() {
            @Override
            public void onResponse(Call<NewGameTestBean> call, Response<NewGameTestBean> response) {
                NewGameTestBean mBean = response.body();
                // A null body (for example, from an unsuccessful HTTP response) or a status other
                // than 1 leaves the list unchanged.
                if (mBean != null && mBean.getStatus() == 1){
                    // The cast requires getData() to return an ArrayList instance.
                    dataBean = (ArrayList<NewGameTestBean.DataBean>) mBean.getData();
                    mClassAppListAdapter = new NewGameTestAdapter(dataBean,NewGameTestActivity.this);
                    listClassApp.setAdapter(mClassAppListAdapter);
                    // The adapter is also given the ListView, not just its data.
                    mClassAppListAdapter.setListView(listClassApp);
                }
            }

            @Override
            public void onFailure(Call<NewGameTestBean> call, Throwable t) {

            }
        });
    }
}
