/*
 * Hosts two FineFragment lists in tabs under a header with back, search and download-manager
 * buttons. initView, initListener and initData set up the header and create both fragments, and
 * onCreate then places them into a ViewPager linked to a TabLayout.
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

public class NecessaryActivity extends BaseActivity {

    private ImageButton backIB, searchIB, downIB;
    private TextView nameTV;
    /**
     * Both are FineFragment instances that differ only in the third argument passed to
     * newInstance.
     */
    private FineFragment mFineFragment,mNewHotFragment;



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
        backIB.setOnClickListener(this);
        searchIB.setOnClickListener(this);
        downIB.setOnClickListener(this);
    }

    @Override
    public void initData() {
        nameTV.setText(R.string.necessary);

        // Same arguments except the list key, so each tab loads a different list from one fragment
        // class.
        mFineFragment = FineFragment.newInstance(0,"home", "mandatoryjp", "", "", "","");
        mNewHotFragment = FineFragment.newInstance(0,"home", "mandatory", "", "", "","");
    }

    @Override
    public void initLogic() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both fragments must already exist from initData here, or the adapter receives null
        // pages.
        ViewPager mViewPager = (ViewPager) findViewById(R.id.viewpager);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.addFragment(mFineFragment, (String) getText(R.string.essence));
        viewPagerAdapter.addFragment(mNewHotFragment, (String) getText(R.string.new_hot));

        mViewPager.setAdapter(viewPagerAdapter);
        // A limit of 2 covers both pages, so neither tab's page is torn down when switching.
        mViewPager.setOffscreenPageLimit(2);

        TabLayout mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.essence));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.new_hot));
        // setupWithViewPager rebuilds the tab list from the pager adapter, replacing the two tabs
        // added just above.
        mTabLayout.setupWithViewPager(mViewPager);

    }

    @Override
    public void onClick(View view) {
        // Back closes the activity; search and download each open their screen with an explicit
        // intent.
        switch (view.getId()) {
            case R.id.head_back_ib:
                finish();
                break;

            case R.id.head_search_ib:
                Intent mIntent = new Intent();
                mIntent.setClass(NecessaryActivity.this, SearchActivity.class);
                startActivity(mIntent);
                break;

            case R.id.head_download_ib:
                Intent Intent_d = new Intent();
                Intent_d.setClass(NecessaryActivity.this, DownloadManagerActivity.class);
                startActivity(Intent_d);
                break;

            default:
                break;
        }
    }
}
