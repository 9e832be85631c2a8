/*
 * Shows the signed-in user's collected apps in a list fetched from the server with the stored
 * session, and lets each row open the detail screen. onCreate requests the list once if a network
 * is present. The response callback builds a CollectListAdapter over the returned ArrayList and
 * also keeps that list in dataBean. Removals made by the adapter's cancel button and by
 * onActivityResult therefore act on one shared list. Header buttons go back, to search or to the
 * download manager, and the retry view requests the data again.
 */
package com.le4.features.personalcenter;

import android.content.Intent;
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
import com.le4.features.find.FineAppListBean;
import com.le4.features.search.SearchActivity;
import com.le4.market.R;
import com.le4.net.RetrofitUtils;
import com.le4.util.AppUtil;
import com.le4.util.OneTimeToast;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * description:
 * 我的收藏
 */
public class CollectListActivity extends BaseActivity {

    private ImageButton backIB;
    private ImageButton downIB;
    private ImageButton searchIB;
    private TextView nameTV;
    private TextView notNetTryBtn;
    private TextView imgRefresh;
    /**
     * Stays at 1 in this class; it is handed to getDataFromServer on create and on retry.
     */
    private int currentPage = 1;
    private ListView listClassApp;
    /**
     * Set only from a successful response and null until then. It is the same object the adapter
     * holds, so replacing it without rebuilding the adapter would make the two disagree.
     */
    private ArrayList<FineAppListBean.DataBean.ResultBean> dataBean;
    private CollectListAdapter collectListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // nameTV is dereferenced here, so initView must already have assigned it by the time
        // super.onCreate returns.
        nameTV.setText("我的收藏");
        // With no network nothing is requested here, and the list stays empty until a later
        // request.
        if (NetworkUtils.getNetworkState(getApplicationContext()) != NetworkUtils.TYPE_NO) {
            getDataFromServer(currentPage);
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
        switch (v.getId()) {
            case R.id.not_net_trybtn:
                //加载数据
                getDataFromServer(currentPage);
                // The views are switched before the asynchronous response arrives, so the list is
                // shown even if that request later fails.
                imgRefresh.setVisibility(View.GONE);
                notNetTryBtn.setVisibility(View.GONE);
                listClassApp.setVisibility(View.VISIBLE);
                break;
            case R.id.head_back_ib:
                //返回上一个activity
                this.finish();
                break;
            case R.id.head_search_ib:
                //跳转到搜索界面
                Intent mIntent = new Intent();
                mIntent.setClass(this, SearchActivity.class);
                startActivity(mIntent);
                break;
            case R.id.head_download_ib:
                //跳转到下载界面
                Intent Intent_d = new Intent();
                Intent_d.setClass(this, DownloadManagerActivity.class);
                startActivity(Intent_d);
                break;
        }
    }
    @Override
    public void setContentView() {
        setContentView(R.layout.classapplistview);
    }
    @Override
    public void initView() {
        backIB = (ImageButton) findViewById(R.id.head_back_ib);
        searchIB = (ImageButton) findViewById(R.id.head_search_ib);
        downIB = (ImageButton) findViewById(R.id.head_download_ib);
        nameTV = (TextView) findViewById(R.id.head_title_tv);
        //没网络时的View
        notNetTryBtn = (TextView) findViewById(R.id.not_net_trybtn);
        //点击刷新的动画
        imgRefresh = (TextView) findViewById(R.id.classapplist_txtRefreshAdapter);
        listClassApp = (ListView) findViewById(R.id.listClassApp);
    }

    @Override
    public void initListener() {
        notNetTryBtn.setOnClickListener(this);
        imgRefresh.setOnClickListener(this);
        backIB.setOnClickListener(this);
        searchIB.setOnClickListener(this);
        downIB.setOnClickListener(this);

        listClassApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes dataBean directly, which matches the rows shown because the
                // adapter reads the same list.
                String appid=dataBean.get(position).getAppid();
                Intent mIntent = new Intent();
                mIntent.putExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY(), appid);
                mIntent.setClass(CollectListActivity.this, DetailActivity.class);
                // The request code is not checked when the detail screen returns; onActivityResult
                // acts on the result code alone.
                startActivityForResult(mIntent, 179);
            }
        });
    }
    @Override
    public void initData() {

    }
    @Override
    public void initLogic() {

    }
    /**
     * Fetches the collected apps for the stored session, and Retrofit delivers the callback on
     * Android's main thread, so it may touch views directly. Status 1 replaces both the list and
     * the adapter, and status 2 shows the server's message. A null body or any other status leaves
     * the screen unchanged.
     */
    public void getDataFromServer(int page) {
        Call<CollectListBean> call = RetrofitUtils.getInstance().
                getCollectListData(AppUtil.getInstance().getSession());
        call.enqueue(new Callback<CollectListBean>() {
            @Override
            public void onResponse(Call<CollectListBean> call, Response<CollectListBean> response) {
                CollectListBean mBean = response.body();
                if (mBean == null) {
                    return;
                }
                if (mBean.getStatus() == 1) {

                    dataBean = mBean.getData();
                    collectListAdapter=new CollectListAdapter(dataBean,CollectListActivity.this);
                    listClassApp.setAdapter(collectListAdapter);
                } else if (mBean.getStatus() == 2) {
                    OneTimeToast.getSingleton().show(mBean.getMessage());
                }
            }

            @Override
            public void onFailure(Call<CollectListBean> call, Throwable t) {
                OneTimeToast.getSingleton().show("网络异常");
            }
        });

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 0 returns before super.onActivityResult is reached.
        if (resultCode == 0) {
            /**回传值为0，没有改变收藏状态*/
            return;
        }
        // For result 179, the returned "appid" extra selects which entries to drop from the shared
        // list, and the adapter is told after each removal.
        if (resultCode == 179) {
            /**回传值为179，改变收藏状态，刷新列表*/
            String getAppid = data.getStringExtra("appid");
            for (int i=0;i<dataBean.size();i++){
                if (dataBean.get(i).getAppid().equals(getAppid)){
                    dataBean.remove(i);
                    collectListAdapter.notifyDataSetChanged();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
