/*
 * Shows five categories as swipeable tabs under a header with back, search and download buttons.
 * initData builds one FineFragment per category, and onCreate puts those fragments, with their
 * titles, into a ViewPager adapter and ties a TabLayout to it. Header clicks go through onClick.
 */
package com.le4.features.find;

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
import com.le4.features.search.SearchActivity;
import com.le4.market.R;

public class StandAloneActivity extends BaseActivity {
    //返回、下载、搜索
    private ImageButton backIB,searchIB,downIB;
    private TextView nameTV;

    /**
     * Page fragments in tab order. They are assigned only in initData, so they stay null until it
     * runs.
     */
    private FineFragment       featuredFragment; //精选
    private FineFragment       chessFragment;//棋牌
    private FineFragment       leisureFragment;//休闲
    private FineFragment       arcadeFragment;//街机
    private FineFragment       strategyFragment;//策略

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These lookups and the fragment fields read below only hold real values if the layout and
        // initData are already in place when super.onCreate returns.
        ViewPager mViewPager = (ViewPager) findViewById(R.id.viewpager);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Pages are added in the same order as the tabs, so page index and tab index match: 0 is
        // featured and 4 is strategy.
        viewPagerAdapter.addFragment(featuredFragment, (String) getText(R.string.featured));
        viewPagerAdapter.addFragment(chessFragment, (String) getText(R.string.chess));
        viewPagerAdapter.addFragment(leisureFragment, (String) getText(R.string.leisure));
        viewPagerAdapter.addFragment(arcadeFragment,(String)getText(R.string.arcade));
        viewPagerAdapter.addFragment(strategyFragment,(String)getText(R.string.strategy));
        mViewPager.setAdapter(viewPagerAdapter);

        TabLayout mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.featured));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.chess));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.leisure));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.arcade));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.strategy));

        // setupWithViewPager rebuilds the tab strip from the adapter's pages and page titles,
        // replacing the tabs added above. After that, swipes and tab selection stay in sync.
        mTabLayout.setupWithViewPager(mViewPager);
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the ids of the three header buttons registered in initListener. Any other
        // id is ignored.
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
    @Override
    public void setContentView() {
        setContentView(R.layout.essential_layout);
    }
    @Override
    public void initView() {
        backIB = (ImageButton) findViewById(R.id.head_back_ib);
        searchIB = (ImageButton) findViewById(R.id.head_search_ib);
        downIB = (ImageButton) findViewById(R.id.head_download_ib);
        nameTV = (TextView) findViewById(R.id.head_title_tv);
    }
    @Override
    public void initListener() {
        // These calls need initView to have filled the button fields first, or they fail on null.
        backIB.setOnClickListener(this);
        searchIB.setOnClickListener(this);
        downIB.setOnClickListener(this);
    }
    @Override
    public void initData() {
        nameTV.setText(R.string.standalone);

        // All five share their first four arguments and differ only in the fifth, 264 through 268,
        // one for each tab in tab order.
        featuredFragment = FineFragment.newInstance(2, "", "", "133", "264", "", "");
        chessFragment = FineFragment.newInstance(2, "", "", "133", "265", "", "");
        leisureFragment = FineFragment.newInstance(2, "", "", "133", "266", "", "");
        arcadeFragment = FineFragment.newInstance(2, "", "", "133", "267", "", "");
        strategyFragment = FineFragment.newInstance(2, "", "", "133", "268", "", "");
    }
    @Override
    public void initLogic() {

    }

}
