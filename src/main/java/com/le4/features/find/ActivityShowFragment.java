/*
 * Hosts a FineFragment under a header bar and configures it from intent extras. initView must run
 * before initListener and initData, which use the header views, and initData must run before
 * initLogic, which needs the fragment manager and the extras it reads. initLogic reuses a
 * FineFragment already in the container and otherwise creates one and adds it. Header taps close
 * the screen or open search or the download manager.
 */
package com.le4.features.find;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.le4.base.BaseActivity;
import com.le4.features.downloadmanager.DownloadManagerActivity;
import com.le4.features.search.SearchActivity;
import com.le4.market.R;

public class ActivityShowFragment extends BaseActivity {
    private ImageButton backIB, searchIB, downIB;
    private TextView nameTV;
    private String module,cate,bigid,smallid,classid;
    private String classtype,name;
    private int apiTag;
    private FineFragment mFragment;
    private FragmentManager fm ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_show_fragment);
    }

    @Override
    public void initView() {
        backIB= (ImageButton) findViewById(R.id.head_back_ib);
        searchIB = (ImageButton) findViewById(R.id.head_search_ib);
        downIB = (ImageButton) findViewById(R.id.head_download_ib);
        nameTV= (TextView) findViewById(R.id.head_title_tv);
    }

    @Override
    public void initListener() {
        // Clicks on the three header buttons are handled by the onClick override below.
        backIB.setOnClickListener(this);
        searchIB.setOnClickListener(this);
        downIB.setOnClickListener(this);
    }

    @Override
    public void initData() {
         fm = getSupportFragmentManager();
         module=getIntent().getStringExtra("module");
         cate=getIntent().getStringExtra("cate");
         // Read as strings; ACGAdapter sends bigid and smallid as the category's String values, so
         // getStringExtra finds them.
         bigid=getIntent().getStringExtra("bigid");
         smallid=getIntent().getStringExtra("smallid");
         name=getIntent().getStringExtra("name");
         // Falls back to 0 when no apitag extra is present; ACGAdapter sends 2.
         apiTag=getIntent().getIntExtra("apitag",0);
         // Extras that are absent read as null and reach newInstance as null, as classid and
         // classtype do when this screen is opened from ACGAdapter.
         classid=getIntent().getStringExtra("classid");
         classtype=getIntent().getStringExtra("classtype");
        nameTV.setText(name);
    }

    @Override
    public void initLogic() {
         // After recreation the fragment manager restores the fragment itself, so reusing it here
         // prevents a second FineFragment from being added on top of it.
         if (fm.findFragmentById(R.id.fragment_container) instanceof FineFragment) {
             mFragment = (FineFragment) fm.findFragmentById(R.id.fragment_container);
             return;
         }
         mFragment = FineFragment.newInstance(apiTag,module,cate,bigid,smallid,classid,classtype);
        mFragment.setUserVisibleHint(true);
        // Uses add, not replace; a fragment already restored into the container is reused instead.
        fm.beginTransaction().add(R.id.fragment_container, mFragment).commit();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_ib:
                finish();
                break;
            case R.id.head_search_ib:
                Intent mIntent = new Intent();
                mIntent.setClass(ActivityShowFragment.this, SearchActivity.class);
                startActivity(mIntent);
                break;
            case R.id.head_download_ib:
                Intent Intent_d = new Intent();
                Intent_d.setClass(ActivityShowFragment.this, DownloadManagerActivity.class);
                startActivity(Intent_d);
                break;
            default:
                break;
        }
    }
}
