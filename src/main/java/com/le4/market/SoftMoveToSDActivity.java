/*
 * Lists the apps in the local FinalDb "installed_app" whose isUserApp column is 0, sorted by
 * appName, through SoftMoveToSDAdapter. The list is reloaded on create and again on every restart,
 * so it reflects the database each time the screen returns. The back button finishes the screen,
 * and the search button opens SearchActivity.
 */
package com.le4.market;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.le4.adapter.SoftMoveToSDAdapter;
import com.le4.adapter.SoftUninstallAdapter;
import com.le4.application.KBaseActivity;
import com.le4.bean.AppInfo;

import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

public class SoftMoveToSDActivity extends KBaseActivity {
    private ListView SoftMoveToSDListView;
    SoftUninstallAdapter.HolderView holder;
    private LinearLayout back;
    private Button search; 
    private ArrayList<AppInfo> SoftMoveToSDAppList;
    FinalDb db;
    private SoftMoveToSDAdapter SoftMoveToSDListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts as an empty list, which getDataFromServer then replaces with the query result.
        SoftMoveToSDAppList=new ArrayList<AppInfo>();
        getDataFromServer();
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.soft_movetosd_layout);
    }
    protected void onRestart() {
        super.onRestart();
        // Re-queries on each return to this screen, so changes recorded while it was hidden
        // appear.
        getDataFromServer();
    }
    @Override
    public void findViewById() {
        SoftMoveToSDListView=(ListView) findViewById(R.id.soft_movetosd_listview);
        back=(LinearLayout)findViewById(R.id.appupdate_imgBack);
        search=(Button)findViewById(R.id.appupdate_imgSearch);
        back.setOnClickListener(this);
        search.setOnClickListener(this);
    }

    @Override
    public void getDataFromServer() {
        db = FinalDb.create(this, "installed_app",true);
        SoftMoveToSDAppList=(ArrayList<AppInfo>)db.findAllByWhere(AppInfo.class,"isUserApp = 0","appName asc");
        SoftMoveToSDListAdapter=new SoftMoveToSDAdapter(SoftMoveToSDAppList, this);
        SoftMoveToSDListView.setAdapter(SoftMoveToSDListAdapter);
        
    }
    private void dataChanged(){
        SoftMoveToSDListAdapter.notifyDataSetChanged();
    }

    /**
     * 判断应用是否在sd卡上
     * 
     */
    private boolean isInstallOnSDCard(String packagename) {
        boolean isInstallOnSdcard = false;
        PackageManager packagemanager = this.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packagemanager.getApplicationInfo(packagename, 0);
            if (Build.VERSION.SDK_INT >= 8
                    && (applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                isInstallOnSdcard = true;

            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return isInstallOnSdcard;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.appupdate_imgBack:
            finish();
            break;
        case R.id.appupdate_imgSearch:
            Intent mIntent=new Intent();
            mIntent.setClass(this, SearchActivity.class);
            startActivity(mIntent);
            break;
        default:
            break;
        }
        // The base class's onClick runs after this screen's own handling, for every view.
        super.onClick(v);
    }

}
