/*
 * Shows the settings screen: a title bar with back, search and download buttons above a vertical
 * RecyclerView of fixed rows. initView looks up every view, and initListener, initData and
 * initLogic then use those fields, so it must run before them. getDataFromServer builds the rows
 * in code, seeds each switch row from its stored preference, and hands the list to SettingAdapter.
 * From then on the adapter handles row taps: it flips switch state in the shared beans and saves
 * it, and it opens links.
 */
package com.le4.features.manage.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.le4.base.BaseActivity;
import com.le4.constant.AppConstant;
import com.le4.features.downloadmanager.DownloadManagerActivity;
import com.le4.features.search.SearchActivity;
import com.le4.market.R;
import com.le4.util.PreferencesUtils;

import java.util.ArrayList;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Row model, passed by reference to SettingAdapter, which reads it by position and flips
     * checkState in place; each getDataFromServer call appends ten rows without clearing it.
     */
    private ArrayList<SetBean> allArrayList = new ArrayList<SetBean>();
    private ImageButton backIB,searchIB,downIB;
    private TextView nameTV;
    private  SettingAdapter mSetExpandableListAdapter;
    private RecyclerView recyclerViewSet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Handles the three title-bar buttons registered in initListener; search and download start
     * their screens with explicit intents and leave this activity on the back stack.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_ib:
                this.finish();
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
    public void setContentView() {
        setContentView(R.layout.setting_activity);
    }

    /**
     * Caches the header views and the list; the later init methods dereference these fields, so
     * they stay null until this runs.
     */
    @Override
    public void initView() {
        backIB = (ImageButton) findViewById(R.id.head_back_ib);
        searchIB = (ImageButton) findViewById(R.id.head_search_ib);
        downIB = (ImageButton) findViewById(R.id.head_download_ib);
        nameTV = (TextView) findViewById(R.id.head_title_tv);
        recyclerViewSet = (RecyclerView)findViewById(R.id.setting_recyclerView);
    }

    @Override
    public void initListener() {
        backIB.setOnClickListener(this);
        searchIB.setOnClickListener(this);
        downIB.setOnClickListener(this);
    }

    @Override
    public void initData() {
        nameTV.setText("设置");
        // The RecyclerView itself takes no clicks; taps are handled by listeners the adapter sets
        // on each row's inner layout.
        recyclerViewSet.setClickable(false);
    }

    @Override
    public void initLogic() {
        getDataFromServer();
    }

    /**
     * Builds all rows locally; their add order below is the display order: header, three switches,
     * header, two switches, three links.
     */
    public void getDataFromServer() {
        SetBean downTypeBean = new SetBean();
        downTypeBean.tabMessage = "下载设置";
        downTypeBean.mesage = "";
        downTypeBean.type = 0;

        SetBean neizhi = new SetBean();
        neizhi.tabMessage = "省流量模式";
        neizhi.mesage = "开启后不加载列表图片";
        // Defaults to false when the key has never been written, so the row starts unchecked;
        // share_key is set to the same key, so the adapter's toggle writes back where this reads.
        neizhi.checkState = PreferencesUtils.getBoolean(SettingActivity.this,AppConstant.INSTANCE.getSET_NETWORK_NO_DOWNLOAD_IMAGE(),false);
        neizhi.share_key = AppConstant.INSTANCE.getSET_NETWORK_NO_DOWNLOAD_IMAGE();
        neizhi.type = 1;

        //下载完成后提示安装
        SetBean openGps = new SetBean();
        openGps.tabMessage = "下载完成后提示安装";
        openGps.mesage = "";
        openGps.checkState = PreferencesUtils.getBoolean(SettingActivity.this,AppConstant.INSTANCE.getSET_NOTIFICATION_INSTALL(),false);
        openGps.share_key = AppConstant.INSTANCE.getSET_NOTIFICATION_INSTALL();
        openGps.type = 1;

        //自动下载未完成的任务
        SetBean homeAuto = new SetBean();
        homeAuto.tabMessage = "自动下载未完成的任务";
        homeAuto.mesage = "";
        homeAuto.checkState = PreferencesUtils.getBoolean(SettingActivity.this,AppConstant.INSTANCE.getSET_DOWNLOAD_AUTO_NO_OVER(),false);
        homeAuto.share_key = AppConstant.INSTANCE.getSET_DOWNLOAD_AUTO_NO_OVER();
        homeAuto.type = 1;


        SetBean otherTypeBean = new SetBean();
        otherTypeBean.tabMessage = "其他设置";
        otherTypeBean.mesage = "";
        otherTypeBean.type = 0;

        SetBean wifiAuto = new SetBean();
        wifiAuto.tabMessage = "非WIFI网络下载提示";
        wifiAuto.mesage = "";
        // Unlike the three download switches, this one and the update-notification switch default
        // to true when nothing is stored.
        wifiAuto.checkState =PreferencesUtils.getBoolean(SettingActivity.this, AppConstant.INSTANCE.getSET_NETWORK_WIFI_KEY(), true);
        wifiAuto.share_key = AppConstant.INSTANCE.getSET_NETWORK_WIFI_KEY();
        wifiAuto.type = 1;

        SetBean updatanotification = new SetBean();
        updatanotification.tabMessage = "通知栏更新提醒";
        updatanotification.mesage = "";
        updatanotification.checkState = PreferencesUtils.getBoolean(SettingActivity.this,AppConstant.INSTANCE.getSET_NOTIFICATION_UPDATE(),true);
        updatanotification.share_key = AppConstant.INSTANCE.getSET_NOTIFICATION_UPDATE();
        updatanotification.type = 1;

        SetBean backdata = new SetBean();
        backdata.tabMessage = "用户许可协议";
        backdata.mesage = "";
        // The adapter opens this url in the web view through its fallback branch, which catches
        // any link row not titled 版本更新 or 官方网站.
        backdata.url="http://help.market.example/agreement.html";
        backdata.type = 2;

        SetBean wendu = new SetBean();
        wendu.tabMessage = "版本更新";
        wendu.mesage = "";
        // The adapter's handler for this row reads the installed package's versionName rather than
        // url.
        wendu.url="v1.1.6";
        wendu.type = 2;

        SetBean mesage = new SetBean();
        mesage.tabMessage = "官方网站";
        // Resolved through the com.wang.avi R class; the adapter passes mesage as the web view
        // title for this row.
        mesage.mesage = getResources().getString(com.wang.avi.R.string.app_name);
        mesage.url="http://www.market.example/";
        mesage.type = 2;

        // Row kinds depend on each bean's type, and link actions on the exact tabMessage text, so
        // relabelling a link row changes what tapping it does.
        allArrayList.add(downTypeBean);
        allArrayList.add(neizhi);
        allArrayList.add(openGps);
        allArrayList.add(homeAuto);
        allArrayList.add(otherTypeBean);
        allArrayList.add(wifiAuto);
        allArrayList.add(updatanotification);
        allArrayList.add(backdata);

        allArrayList.add(wendu);
        allArrayList.add(mesage);

        // The layout manager gives a single vertical column; without one the RecyclerView lays out
        // no children.
        recyclerViewSet.setLayoutManager(new LinearLayoutManager(getBaseContext()));

        // The adapter keeps this same list, so switch changes it makes to checkState are visible
        // in allArrayList.
        mSetExpandableListAdapter = new SettingAdapter(allArrayList,SettingActivity.this);
        recyclerViewSet.setAdapter(mSetExpandableListAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        boolean state = allArrayList.get(position).checkState;
        String key = allArrayList.get(position).share_key;
        if (state) {
            allArrayList.get(position).checkState = false;
            PreferencesUtils.putBoolean(SettingActivity.this, key, false);
        } else {
            allArrayList.get(position).checkState = true;
            PreferencesUtils.putBoolean(SettingActivity.this, key, true);
        }
        mSetExpandableListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
