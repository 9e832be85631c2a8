/*
 * Hosts three app-ranking tabs in a ViewPager, each a FineFragment using apiTag 2 with big id 133
 * and small ids 261, 262 and 263. A header above them has back, search and download buttons that
 * onClick handles. initData creates the fragments and sets the title. onCreate puts the fragments
 * into the pager and links the tab bar to it, so the fragments must exist before that code runs.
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

public class ListActivity extends BaseActivity {

    private ImageButton backIB;
    private ImageButton searchIB;
    private ImageButton downIB;

    private TextView nameTV;

    private FineFragment popularFragment;
    private FineFragment sellWellFragment;
    private FineFragment monthlyFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The pager gets whatever the three fragment fields hold at this point, so initData must
        // already have set them.
        ViewPager mViewPager = (ViewPager) findViewById(R.id.viewpager);
        ViewPagerAdapter mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPagerAdapter.addFragment(popularFragment, (String) getText(R.string.popular_list));
        mViewPagerAdapter.addFragment(sellWellFragment, (String) getText(R.string.sellwell_list));
        mViewPagerAdapter.addFragment(monthlyFragment, (String) getText(R.string.monthly_list));
        mViewPager.setAdapter(mViewPagerAdapter);

        TabLayout mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.popular_list));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.sellwell_list));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.monthly_list));

        // Linking the tab bar to the pager makes a swipe select the matching tab and a tab tap
        // change the page.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onClick(View view) {
        // The three header buttons register this activity as their listener in initListener; any
        // other id does nothing.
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
    public void initLogic() {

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
        // All three use the endpoint for apiTag 2 with the same big id; only the small id differs,
        // one per tab. Empty strings fill the parameters this apiTag does not send.
        popularFragment = FineFragment.newInstance(2, "", "", "133", "261", "", "");
        sellWellFragment = FineFragment.newInstance(2, "", "", "133", "262", "", "");
        monthlyFragment = FineFragment.newInstance(2, "", "", "133", "263", "", "");
    }
}
