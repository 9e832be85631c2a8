/*
 * Shows a three-tab app ranking screen under a header with back, search and download buttons. Each
 * tab is a FineFragment created with fixed list arguments. The BaseActivity hooks set the layout,
 * find the header widgets, register this activity as their click listener and create the three
 * fragments in initData. onCreate then adds those fragments to a ViewPager and links the pager to
 * a TabLayout. All header taps arrive at onClick, which closes the screen or opens the search or
 * download manager screen.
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

public class AppRankingActivity extends BaseActivity{
    private TextView nameTV;
    private ImageButton backIB,searchIB,downIB;
    private FineFragment popularFragment;
    private FineFragment sellWellFragment;
    private FineFragment monthlyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three fragment fields are assigned only in initData, so they must be set before this
        // point for the adapter to hold real fragments. Pages are added in the same order as the
        // tabs below.
        ViewPager mViewPager = (ViewPager) findViewById(R.id.viewpager);
        ViewPagerAdapter viewPagerAdapter=new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.addFragment(popularFragment, (String) getText(R.string.popular_list));
        viewPagerAdapter.addFragment(sellWellFragment, (String) getText(R.string.sellwell_list));
        viewPagerAdapter.addFragment(monthlyFragment, (String) getText(R.string.monthly_list));
        mViewPager.setAdapter(viewPagerAdapter);
        TabLayout mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.popular_list));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.sellwell_list));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.monthly_list));
        // setupWithViewPager replaces the tabs added above with tabs built from the pager
        // adapter's page titles.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onClick(View v) {
        // All three header buttons share this listener and are told apart by view id. Any other id
        // is ignored.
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
        nameTV.setText(R.string.list);
        // Every fragment gets the same leading arguments and "133". Only the fifth argument
        // differs between tabs: "264", "265" and "266".
        popularFragment= FineFragment.newInstance(2, "","", "133","264","","");
        sellWellFragment= FineFragment.newInstance(2, "","", "133","265","","");
        monthlyFragment= FineFragment.newInstance(2, "","","133","266","","");
    }

    @Override
    public void initLogic() {

    }
}
