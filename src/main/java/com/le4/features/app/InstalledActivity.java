/*
 * Shows a two-tab screen of FineFragment lists under a header with back, search and download
 * buttons. The BaseActivity hooks set the layout, find the header widgets, register this activity
 * as their click listener and create both fragments with fixed arguments. onCreate then adds the
 * fragments to a ViewPager and binds a TabLayout to it. onClick routes header taps by view id to
 * finish, the search screen or the download manager.
 */
package com.le4.features.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.le4.base.BaseActivity;
import com.le4.features.adapter.ViewPagerAdapter;
import com.le4.features.downloadmanager.DownloadManagerActivity;
import com.le4.features.find.FineFragment;
import com.le4.features.search.SearchActivity;
import com.le4.market.R;

public class InstalledActivity extends BaseActivity {
    private TextView nameTV;
    private ImageButton backIB,searchIB,downIB;
    private FineFragment mFineFragment;
    private FineFragment mNewHotFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mFineFragment and mNewHotFragment are assigned only in initData, so both must be set
        // before this point for the pager to hold real fragments. Page order matches the tab order
        // below.
        ViewPager mViewPager = (ViewPager) findViewById(R.id.viewpager);
        ViewPagerAdapter viewPagerAdapter=new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.addFragment(mFineFragment, (String) getText(R.string.essence));
        viewPagerAdapter.addFragment(mNewHotFragment, (String) getText(R.string.new_hot));
        mViewPager.setAdapter(viewPagerAdapter);
        TabLayout mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.essence));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.new_hot));
        // setupWithViewPager replaces the two tabs added above with tabs built from the pager
        // adapter's page titles.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onClick(View v) {
        // All three header buttons share this listener and are told apart by view id. Other ids
        // are ignored.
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
    public void setContentView() {
        setContentView(R.layout.essential_layout);
    }

    @Override
    public void initView() {
        backIB=findViewById(R.id.head_back_ib);
        searchIB=findViewById(R.id.head_search_ib);
        downIB=findViewById(R.id.head_download_ib);
        nameTV=findViewById(R.id.head_title_tv);
    }

    @Override
    public void initListener() {
        backIB.setOnClickListener(this);
        searchIB.setOnClickListener(this);
        downIB.setOnClickListener(this);
    }

    @Override
    public void initData() {
        nameTV.setText(R.string.installed);
        // Both fragments share the leading arguments and "32". They differ only in the fifth
        // argument: "270" for the first tab and "271" for the second.
        mFineFragment= FineFragment.newInstance(2, "","", "32","270","","");
        mNewHotFragment= FineFragment.newInstance(2, "","", "32","271","","");
    }

    @Override
    public void initLogic() {

    }
}
