/*
 * Shows a three-tab ranking screen for a category chosen by the caller, which passes bigId and
 * smallId as int extras. setContentView reads those ids before the layout is set. initData turns
 * them into three FineFragments. onCreate places the fragments into a ViewPager linked to a
 * TabLayout. Header buttons use the same view-id routing as the other tabbed screens.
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

public class RankingActivity extends BaseActivity{
    private TextView nameTV;
    private ImageButton backIB,searchIB,downIB;
    private FineFragment populatListFragment;
    private FineFragment newProductsListFragment;
    private FineFragment monthlyListFragment;
    /**
     * Both ids default to 0 when the launching Intent lacks the extra.
     */
    private int smallId=0;
    private int bigId=0;
    /**
     * Because the field is static, one value is shared by every RankingActivity. It is passed to
     * each fragment as the extra last argument of newInstance.
     */
    public static boolean SHOWNUM=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment fields are assigned in initData from the ids read in setContentView, so
        // both must have run before the pager is filled here.
        ViewPager mViewPager = (ViewPager) findViewById(R.id.viewpager);
        ViewPagerAdapter viewPagerAdapter=new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.addFragment(populatListFragment, (String) getText(R.string.popular_list));
        viewPagerAdapter.addFragment(newProductsListFragment, (String) getText(R.string.new_products_list));
        viewPagerAdapter.addFragment(monthlyListFragment, (String) getText(R.string.monthly_list));
        mViewPager.setAdapter(viewPagerAdapter);
        TabLayout mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.popular_list));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.new_products_list));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.monthly_list));
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onClick(View v) {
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
        // The ids are read here, ahead of initData, because initData builds the fragments from
        // them.
        smallId=getIntent().getIntExtra("smallId",0);
        bigId=getIntent().getIntExtra("bigId",0);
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
        nameTV.setText(R.string.ranking);
        // The three tabs use consecutive small ids. With bigId 5 and smallId 10 they get "10",
        // "11" and "12" under "5". With no extras they get "0", "1" and "2" under "0".
        populatListFragment= FineFragment.newInstance(2, "","", Integer.toString(bigId), Integer.toString(smallId),"","",SHOWNUM);
        newProductsListFragment= FineFragment.newInstance(2, "","", Integer.toString(bigId), Integer.toString(smallId+1),"","",SHOWNUM);
        monthlyListFragment= FineFragment.newInstance(2, "","", Integer.toString(bigId), Integer.toString(smallId+2),"","",SHOWNUM);
    }

    @Override
    public void initLogic() {

    }
}
