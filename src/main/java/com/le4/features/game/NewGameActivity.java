/*
 * Screen with a header bar and four pager tabs: featured, first release, reservation and alpha
 * test. initView finds the header views, initListener routes their clicks to onClick, and initData
 * sets the title and creates the four fragments. onCreate places those fragments in a ViewPager
 * and links it to a TabLayout. The four fragments share bigid "35" and differ by smallid.
 */
package com.le4.features.game;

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

public class NewGameActivity extends BaseActivity {

    private ImageButton backIB;
    private ImageButton searchIB;
    private ImageButton downIB;
    private TextView nameTV;

    private FineFragment mFineFragment;//精选
    private FineFragment mNewHotFragment;//首发
    private ReservationFragment reservationFragment;//预约
    private AlphaFragment alphaFragment;//内测

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //viewpager
        ViewPager mViewPager = (ViewPager) findViewById(R.id.viewpager);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The pager takes the fragment objects held in the four fields at this moment; they are
        // created in initData.
        viewPagerAdapter.addFragment(mFineFragment, (String) getText(R.string.essence));
        viewPagerAdapter.addFragment(mNewHotFragment, "首发");
        viewPagerAdapter.addFragment(reservationFragment, "预约");
        viewPagerAdapter.addFragment(alphaFragment, "内测");
        mViewPager.setAdapter(viewPagerAdapter);//viewpager初始化
        //tabLayout
        TabLayout mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.essence));
        mTabLayout.addTab(mTabLayout.newTab().setText("首发"));
        mTabLayout.addTab(mTabLayout.newTab().setText("预约"));
        mTabLayout.addTab(mTabLayout.newTab().setText("内测"));
        // Links the tab strip to the pager so that selecting a tab and swiping pages stay in step.
        mTabLayout.setupWithViewPager(mViewPager);

    }

    @Override
    public void onClick(View v) {
        // Handles only the three header buttons registered in initListener.
        switch (v.getId()) {
            case R.id.head_search_ib://搜索
                Intent mIntent = new Intent();
                mIntent.setClass(this, SearchActivity.class);
                startActivity(mIntent);
                break;
            case R.id.head_download_ib://下载
                Intent Intent_d = new Intent();
                Intent_d.setClass(this, DownloadManagerActivity.class);
                startActivity(Intent_d);
                break;
            case R.id.head_back_ib://返回
                finish();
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
        nameTV.setText(R.string.new_game);
        // apiTag 2 selects the bigid/smallid request route in AlphaFragment's scheme, with empty
        // strings for the unused module, cate, classid and classtype.
        mFineFragment = FineFragment.newInstance(2, "", "", "35", "257", "", "");
        mNewHotFragment = FineFragment.newInstance(2, "", "", "35", "258", "", "");
        reservationFragment = ReservationFragment.newInstance("35", "259");
        // In AlphaFragment, tag 2 routes to tagTwoOrThreeNetData, so this tab requests bigId "35"
        // and smallId "260".
        alphaFragment = AlphaFragment.newInstance(2, "", "", "35", "260", "", "");
    }

    @Override
    public void initLogic() {

    }
}
