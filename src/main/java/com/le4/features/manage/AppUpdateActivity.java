/*
 * Shows apps that have updates available, taken from the shared MainActivity.updateList. onCreate
 * registers a PACKAGE_ADDED receiver and, when a network is present and the list exists, binds it
 * to the list or shows the empty view. When a package finishes installing, the receiver removes
 * its entry from the shared list and refreshes the adapter, which holds that same list; onResume
 * also refreshes it because the list may have changed while paused. The receiver is unregistered
 * in onDestroy.
 */
package com.le4.features.manage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.le4.base.BaseActivity;
import com.le4.crash.NetworkUtils;
import com.le4.features.downloadmanager.DownloadManagerActivity;
import com.le4.features.home.AllAppUpdateBean;
import com.le4.features.home.MainActivity;
import com.le4.features.search.SearchActivity;
import com.le4.market.R;

import java.util.ArrayList;

public class AppUpdateActivity extends BaseActivity {

    private ImageButton backIB, searchIB, downIB;
    private TextView nameTV, all_update_btn;
    private ListView mListView;
    private AppUpdateAdapter mAppUpdateAdapter;
    private RelativeLayout all_update_view;
    private LinearLayout appupdateNull;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before any early return, so onDestroy always has a receiver to unregister.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("android.intent.action.PACKAGE_ADDED");
        mFilter.addDataScheme("package");
        this.registerReceiver(installBroadcastReceiver, mFilter);
        // With no network nothing is bound and the views stay as the layout inflated them.
        if (NetworkUtils.getNetworkState(this) != NetworkUtils.TYPE_NO) {

            // Leaves the screen unbound when the update list was never built; the install receiver
            // stays registered.
            if (MainActivity.updateList == null) {

                return;
            }
            if (MainActivity.updateList != null) {
                updateAppInfos = MainActivity.updateList;
                // A non-empty list is shown and the all-update bar hidden; an empty list instead
                // hides both and shows the empty-state view.
                if (updateAppInfos.size() > 0) {
                    if (null != updateAppInfos) {
                        mAppUpdateAdapter = new AppUpdateAdapter(updateAppInfos,
                                this);
                        // Uses mListView and the other views, so initView must have assigned them
                        // by the time super.onCreate returns.
                        mListView.setAdapter(mAppUpdateAdapter);
                        all_update_view.setVisibility(View.GONE);
                    } else {
                        mListView.setVisibility(View.GONE);
                        all_update_view.setVisibility(View.GONE);
                        appupdateNull.setVisibility(View.VISIBLE);


                    }
                } else {
                    mListView.setVisibility(View.GONE);
                    all_update_view.setVisibility(View.GONE);
                    appupdateNull.setVisibility(View.VISIBLE);

                }
            } else {
                mListView.setVisibility(View.GONE);
                all_update_view.setVisibility(View.GONE);
                appupdateNull.setVisibility(View.VISIBLE);
            }

        }

    }

    public void onClick(View v) {
        super.onClick(v);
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
            case R.id.all_update_btn:
                if (null != updateAppInfos) {
                }
                break;
        }

    }

    public void setContentView() {
        setContentView(R.layout.app_update_activity);

    }

    protected void onResume() {
        super.onResume();
        // The adapter exists only when onCreate bound a non-empty list.
        if (null != mAppUpdateAdapter) {
            mAppUpdateAdapter.notifyDataSetChanged();
        }
    }

    public void initView() {

        backIB = (ImageButton) findViewById(R.id.head_back_ib);
        searchIB = (ImageButton) findViewById(R.id.head_search_ib);
        downIB = (ImageButton) findViewById(R.id.head_download_ib);
        nameTV = (TextView) findViewById(R.id.head_title_tv);
        mListView = (ListView) findViewById(R.id.appupdate_ListView);
        all_update_btn = (TextView) findViewById(R.id.all_update_btn);
        all_update_view = (RelativeLayout) findViewById(R.id.all_update_view);
        appupdateNull = (LinearLayout) findViewById(R.id.appupdate_null);

    }

    public void initListener() {

        backIB.setOnClickListener(this);
        searchIB.setOnClickListener(this);
        downIB.setOnClickListener(this);
        all_update_btn.setOnClickListener(this);

    }

    public void initData() {

        nameTV.setText("软件更新");

    }

    public void initLogic() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; the receiver is released on every teardown.
        this.unregisterReceiver(installBroadcastReceiver);
    }

    private BroadcastReceiver installBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                // data string has the form "package:<name>"
                String packageName = intent.getDataString().substring(8);
                // Needs the shared list to exist, since an install may arrive when it was never
                // built.
                if (packageName != null && packageName.length() > 0 && MainActivity.updateList != null) {
                    for (int i = 0; i < MainActivity.updateList.size(); i++) {
                        // An entry is dropped from the shared MainActivity.updateList when its
                        // package is the one just installed.
                        if (MainActivity.updateList.get(i).getPackageX()
                                .equals(packageName)) {
                            // Removing from the shared list also removes the row, because the
                            // adapter was built on this same object.
                            MainActivity.updateList.remove(i);
                            // Reassigns the same shared reference, keeping the field pointing at
                            // MainActivity.updateList.
                            updateAppInfos = MainActivity.updateList;
                            if (null != mAppUpdateAdapter) {
                                mAppUpdateAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * When set, refers to the same object as MainActivity.updateList, not a copy.
     */
    private ArrayList<AllAppUpdateBean.DataBean> updateAppInfos;
}
