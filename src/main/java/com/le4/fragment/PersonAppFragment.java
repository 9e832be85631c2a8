/*
 * Lists apps from the installed_app database whose isUserApp column is 0, sorted by appName, and
 * lets the user uninstall one app or every checked app through the system uninstall screen. Two
 * receivers are registered in onCreateView and unregistered in onDestroy. One, on a custom
 * appinstall action, reloads the whole list with a new adapter. The other, on a package-removed
 * broadcast, drops the matching entry and deletes the file at its downloadUrl. appList is shared
 * by the adapter, the check-all box and the click handler, which reads row positions from view
 * tags.
 */
package com.le4.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.le4.adapter.SoftUninstallAdapter;
import com.le4.bean.AppInfo;
import com.le4.market.R;

import java.io.File;
import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

public class PersonAppFragment extends Fragment implements View.OnClickListener {
    private ListView ListViewSoft;
    /**
     * Backing list for the adapter; it is replaced wholesale on reload, so the adapter has to be
     * rebuilt whenever the list is reassigned.
     */
    public ArrayList<AppInfo> appList;
    private SoftUninstallAdapter managerSoftListAdapter;
    SoftUninstallAdapter.HolderView holder;
    private CheckBox managerSoftCheckAll;
    private TextView managerSoftUninstallAll;
    FinalDb db;
    private LinearLayout warn_root_view;
    private ProgressDialog pDialog;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-runs the same query as initDate and installs a fresh adapter, because the old
            // adapter was built around the previous list object.
            if(intent.getAction().equals("android.intent.action.appinstall")) {
                appList = (ArrayList<AppInfo>) db.findAllByWhere(AppInfo.class, "isUserApp = 0","appName asc");
                managerSoftListAdapter = new SoftUninstallAdapter(appList, PersonAppFragment.this);
                ListViewSoft.setAdapter(managerSoftListAdapter);
                dataChanged();
            }
        }
    };

    private BroadcastReceiver mUninstallBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // The data string has the form package:<name>; dropping its first 8 characters,
                // the length of package:, leaves the name, so package:com.example.app gives
                // com.example.app.
                String packageName = intent.getDataString().substring(8);
                if ((packageName != null) && (packageName.length() > 0)) {
                    uninstallPackage(packageName);
                    dataChanged();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The database is opened first because initDate and both receivers query it.
        db = FinalDb.create(getActivity(), "installed_app", true);
        View view = inflater.inflate(R.layout.person_app_layout, null);
        init(view);
        // initDate below replaces this list with the query result.
        appList = new ArrayList<>();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.appinstall");
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so the filter needs this data scheme to match
        // them.
        mFilter.addDataScheme("package");
        getActivity().registerReceiver(mUninstallBroadcastReceiver, mFilter);
        initDate();

        managerSoftCheckAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Sets every item's checked flag to match the box and refreshes the rows; with an
                // empty list only the refresh happens.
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
        return view;
    }
    
    public void init(View view) {
        warn_root_view = (LinearLayout) view.findViewById(R.id.warn_root_view);
        warn_root_view.setVisibility(View.GONE);
        ListViewSoft = (ListView) view.findViewById(R.id.manage_listViewSoft);
        managerSoftCheckAll = (CheckBox) view.findViewById(R.id.manage_all_checked);
        managerSoftUninstallAll = (TextView) view.findViewById(R.id.manage_uninstall_all_btn);
        managerSoftUninstallAll.setOnClickListener(this);
    }
    
    /**
     * Removes the first entry whose packageName matches, after deleting the file at its
     * downloadUrl path; if nothing matches, the list is unchanged.
     */
    private void uninstallPackage(String packageName) {
        if ((appList == null) || (appList.size() == 0)) {
            return;
        }

        int count = appList.size();
        for (int i = 0; i < count; i++) {
            if (packageName.equals(appList.get(i).packageName)) {
                File file = new File(appList.get(i).downloadUrl);
                RemoveIcon(file);
                appList.remove(i);
                // 更新差异数据
                managerSoftListAdapter.notifyDataSetChanged();
                // Stops after the removal, because later indices have shifted and count no longer
                // matches the list size.
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // The receivers were registered on the host activity, so they are unregistered there
        // before the fragment is destroyed.
        getActivity().unregisterReceiver(mBroadcastReceiver);
        getActivity().unregisterReceiver(mUninstallBroadcastReceiver);
        super.onDestroy();
    }
    
    /**
     * Runs the query synchronously on the calling thread, so the progress dialog is shown and
     * dismissed within the same call.
     */
    private void initDate() {
        openDialog();
        appList = (ArrayList<AppInfo>) db.findAllByWhere(AppInfo.class, "isUserApp = 0","appName asc");
        managerSoftListAdapter = new SoftUninstallAdapter(appList, PersonAppFragment.this);
        ListViewSoft.setAdapter(managerSoftListAdapter);
        hidePDialog();
    }

    private void dataChanged() {
        managerSoftListAdapter.notifyDataSetChanged();
    }
    
    /**
     * Opens the system uninstall screen for the package as a new task; the list entry is removed
     * only when the package-removed broadcast for it arrives.
     */
    public void uninstall(String packageName) {
        Uri packageURI = Uri.parse("package:" +packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(uninstallIntent);
    }

    /**
     * 单个应用卸载和多个应用卸载
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.softuninstall_unistallbtn:
            // The row's tag holds its list position as an Integer; the item is unchecked once the
            // uninstall screen has been launched.
            int position = (Integer) v.getTag();
            String appid = appList.get(position).appid;
            uninstall(appList.get(position).packageName);
            appList.get(position).setChecked(false);
            break;
        case R.id.manage_uninstall_all_btn:
            // Launches one uninstall screen for each checked app; entries stay in the list until
            // their removal broadcasts arrive.
            for (int i = 0; i < appList.size();i++) {
                if (appList.get(i).isChecked()) {
                    uninstall(appList.get(i).packageName);
                }
            }
            break;
        }
    }

    @Override
    public void onDestroyView() {
        // Empties the shared list when the view goes away; the receivers stay registered until
        // onDestroy.
        appList.clear();
        super.onDestroyView();
    }

    /**
     * Deletes the path only when it names a regular file; directories and missing paths are left
     * alone.
     */
    public void RemoveIcon(File file) {
        if (file.isFile()) {
            file.delete();
        }
    }

    private void openDialog() {
        // Shown before the query runs; touching outside the dialog does not dismiss it.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("\u8bf7\u6414\u7b49...");
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
    }

    /**
     * Dismisses the dialog and clears the field, so a second call does nothing because pDialog is
     * then null.
     */
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

}
