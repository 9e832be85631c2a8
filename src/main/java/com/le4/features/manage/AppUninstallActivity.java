/*
 * Lists installed apps so the user can uninstall them one at a time or all checked ones at once,
 * with a check-all box. The list is the shared LocalAppUtil.localAppList itself, not a copy, so
 * any change here also changes it for the rest of the app. Uninstall clicks only ask the system to
 * remove a package; the row disappears later, when the PACKAGE_REMOVED broadcast reaches the
 * receiver and uninstallPackage drops the matching entry and refreshes the adapter. The receiver
 * is registered in setContentView and unregistered in onDestroy, and initData must assign appList
 * before any click or check-all handler runs.
 */
package com.le4.features.manage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.le4.base.BaseActivity;
import com.le4.features.downloadmanager.DownloadManagerActivity;
import com.le4.features.home.LocalAppBean;
import com.le4.features.search.SearchActivity;
import com.le4.market.R;
import com.le4.util.AppInfoUtils;
import com.le4.util.LocalAppUtil;

import java.util.ArrayList;

/**
 * 软件卸载
 */
public class AppUninstallActivity extends BaseActivity {

    private ImageButton backIB, searchIB, downIB;
    private TextView nameTV, managerSoftUninstallAll;
    private ListView ListViewSoft;
    /**
     * Holds the same object as LocalAppUtil.localAppList once initData has run, so removals here
     * also shrink that shared list.
     */
    public ArrayList<LocalAppBean> appList;
    private AppUninstallAdapter managerSoftListAdapter;

    private CheckBox managerSoftCheckAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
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
            // Requests an uninstall for each checked entry without touching the list; rows go away
            // only as PACKAGE_REMOVED broadcasts arrive.
            case R.id.manage_uninstall_all_btn:
                for (int i = 0; i < appList.size(); i++) {
                    if (appList.get(i).isChecked()) {
                        AppInfoUtils.uninstallApp(this, appList.get(i).getPackageName());
                    }
                }
                break;

            case R.id.softuninstall_unistallbtn:
                // The adapter stores the row position as the button's tag in getView, so it
                // indexes straight into appList.
                int position = (Integer) v.getTag();
                AppInfoUtils.uninstallApp(this, appList.get(position).getPackageName());
                // Clears the check so a later uninstall-all does not ask again for this package.
                appList.get(position).setChecked(false);
                break;
        }
    }

    public void setContentView() {
        setContentView(R.layout.uninstall_layout);
        IntentFilter mFilter = new IntentFilter();
        // Filtering on the "package" data scheme is needed because package broadcasts carry a
        // package: URI, and without the scheme the filter would not match them.
        mFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        mFilter.addDataScheme("package");
        this.registerReceiver(mUninstallBroadcastReceiver, mFilter);
    }

    public void initView() {
        backIB = (ImageButton) findViewById(R.id.head_back_ib);
        searchIB = (ImageButton) findViewById(R.id.head_search_ib);
        downIB = (ImageButton) findViewById(R.id.head_download_ib);
        nameTV = (TextView) findViewById(R.id.head_title_tv);
        ListViewSoft = (ListView) findViewById(R.id.manage_listViewSoft);
        managerSoftCheckAll = (CheckBox) findViewById(R.id.manage_all_checked);
        managerSoftUninstallAll = (TextView) findViewById(R.id.manage_uninstall_all_btn);
        setUnintallAppButtonState(true, R.color.white, R.color.royalblue);
    }

    public void initListener() {
        backIB.setOnClickListener(this);
        searchIB.setOnClickListener(this);
        downIB.setOnClickListener(this);
        managerSoftUninstallAll.setOnClickListener(this);
        managerSoftCheckAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Both branches set every bean's flag to the box's new state, then redraw so each
                // row checkbox shows it.
                if (managerSoftCheckAll.isChecked()) {
                    for (int i = 0; i < appList.size(); i++) {
                        appList.get(i).setChecked(true);
                    }
                    dataChanged();
                } else {
                    for (int i = 0; i < appList.size(); i++) {
                        appList.get(i).setChecked(false);
                    }
                    dataChanged();
                }
            }
        });
    }

    public void initData() {
        nameTV.setText("软件卸载");
        // Assigns the reference, not a copy, so the adapter, this activity and LocalAppUtil all
        // share one list.
        appList = LocalAppUtil.localAppList;
        managerSoftListAdapter = new AppUninstallAdapter(appList, AppUninstallActivity.this);
        ListViewSoft.setAdapter(managerSoftListAdapter);
    }

    public void initLogic() {

    }

    private void dataChanged() {
        managerSoftListAdapter.notifyDataSetChanged();
    }

    private void uninstallPackage(String packageName) {
        // Nothing to remove when no list has been loaded yet or it is already empty.
        if (appList == null || appList.size() == 0) {
            return;
        }
        int appListLength = appList.size();
        for (int i = 0; i < appListLength; i++) {
            // Only the first matching entry is removed, and its version code is dropped from the
            // shared map too; the early return keeps the loop from reading past the shortened
            // list.
            if (packageName.equals(appList.get(i).getPackageName())) {
                appList.remove(i);
                LocalAppUtil.versionCodeMap.remove(packageName);
                managerSoftListAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    private BroadcastReceiver mUninstallBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Stripping the 8 characters of "package:" turns "package:com.example.app" into
            // "com.example.app".
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // data string has the form "package:<name>"
                String packageName = intent.getDataString().substring(8);
                if (packageName != null && packageName.length() > 0) {
                    uninstallPackage(packageName);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters the receiver that setContentView registered, so no removal callback reaches
        // this destroyed activity.
        this.unregisterReceiver(mUninstallBroadcastReceiver);
        super.onDestroy();
    }

    // 设置卸载按键状态
    private void setUnintallAppButtonState(boolean isClick, int TextColor, int Drawable) {
        // Clickability, text color and background resource are applied together, so one call
        // switches the uninstall-all button's whole look.
        managerSoftUninstallAll.setClickable(isClick);
        managerSoftUninstallAll.setTextColor(getResources().getColor(TextColor, null));
        managerSoftUninstallAll.setBackgroundResource(Drawable);
    }
}
