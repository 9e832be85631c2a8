/*
 * Shows a list of apps loaded from a local FinalDb table and removes them through a root shell.
 * onCreateView binds the views, registers two broadcast receivers and fills the list through
 * initDate; the receivers later reload the list or drop a removed package. The check-all box and
 * the row and bulk buttons all work on the shared appList, whose entries carry their own checked
 * flag. Removal sends an "rm" command to a su process; the root warning row is hidden when an su
 * binary is found.
 */
package com.le4.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.le4.market.AppDetailActivity;
import com.le4.market.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

public class SystemAppFragment extends Fragment implements View.OnClickListener {
	private ListView ListViewSoft;
	/**
	 * Passed straight into each new SoftUninstallAdapter, so changes to it only show after
	 * notifyDataSetChanged; it is replaced in initDate and on the install broadcast.
	 */
	public ArrayList<AppInfo> appList;
	FinalDb db;
	private SoftUninstallAdapter managerSoftListAdapter;
	private CheckBox managerSoftCheckAll;
	private TextView managerSoftUninstallAll;
	private ProgressDialog pDialog;
	SoftUninstallAdapter.HolderView holder;
	private TextView goToRoot;
	private LinearLayout warn_root_view;

	/**
	 * On the custom appinstall action, re-queries the table and builds a fresh adapter instead of
	 * patching the old list.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, final Intent intent) {
			if (intent.getAction().equals("android.intent.action.appinstall")) {
				appList = (ArrayList<AppInfo>) db.findAllByWhere(AppInfo.class,
						"isUserApp =1", "appName asc");
				managerSoftListAdapter = new SoftUninstallAdapter(appList,
						SystemAppFragment.this);
				ListViewSoft.setAdapter(managerSoftListAdapter);
				dataChanged();
			}
		}
	};
	
	private BroadcastReceiver mUninstallBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
				// The data string has the form "package:<name>", and the eight-character
				// "package:" prefix is cut off to leave the package name.
				String packageName = intent.getDataString().substring(8);
				if (packageName != null && packageName.length() > 0) {
					uninstallPackage(packageName);
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		db = FinalDb.create(this.getActivity(), "installed_app", true);
		View view = inflater.inflate(R.layout.person_app_layout, null);
		init(view);
		// Only the presence of an su file is checked, so the warning row stays visible when
		// neither path exists.
		if (isRoot()) {
			warn_root_view.setVisibility(View.GONE);
		}
		appList = new ArrayList<AppInfo>();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.appinstall");
		getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
		IntentFilter mFilter = new IntentFilter();  
        mFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);  
        mFilter.addDataScheme("package");  
        getActivity().registerReceiver(mUninstallBroadcastReceiver, mFilter);   
		// Must run after init, because it sets the adapter on the ListView that init looks up.
		initDate();
		managerSoftCheckAll
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						// Sets every entry to the box's new state, then redraws once; an empty
						// list just redraws nothing.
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
		warn_root_view = (LinearLayout)view.findViewById(R.id.warn_root_view);
		goToRoot = (TextView)view.findViewById(R.id.go_to_root);
		goToRoot.setOnClickListener(this);
		ListViewSoft = (ListView) view.findViewById(R.id.manage_listViewSoft);
		managerSoftCheckAll = (CheckBox) view
				.findViewById(R.id.manage_all_checked);
		managerSoftUninstallAll = (TextView) view
				.findViewById(R.id.manage_uninstall_all_btn);
		managerSoftUninstallAll.setOnClickListener(this);
	}

	/**
	 * Drops the first entry whose packageName matches and redraws; an unknown name leaves the list
	 * unchanged.
	 */
	private void uninstallPackage(String packageName) {
		if (appList == null || appList.size() == 0) {
			return;
		}
		int count = appList.size();
		for (int i=0;i< count;i++){
			if (packageName.equals(appList.get(i).packageName)) {
				// Returning right after the removal keeps the loop from reading past the now
				// shorter list.
				appList.remove(i);
				managerSoftListAdapter.notifyDataSetChanged();
				return;
			}
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the registrations in onCreateView.
		getActivity().unregisterReceiver(mBroadcastReceiver);
		getActivity().unregisterReceiver(mUninstallBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * The dialog is shown and dismissed within this one synchronous call, around a database query
	 * on the calling thread.
	 */
	private void initDate() {
		openDialog();
		appList = (ArrayList<AppInfo>) db.findAllByWhere(AppInfo.class,
				"isUserApp = 1", "appName asc");
		managerSoftListAdapter = new SoftUninstallAdapter(appList, this);
		ListViewSoft.setAdapter(managerSoftListAdapter);
		hidePDialog();
	}

	private void dataChanged() {
		managerSoftListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.softuninstall_unistallbtn:
			// The clicked view's tag must hold its list position as an Integer, or the cast fails.
			int position = (Integer) arg0.getTag(); // 卸载某个应用
			execShell("rm " + appList.get(position).appid);
			appList.get(position).setChecked(false);
			break;
		case R.id.manage_uninstall_all_btn:
			// Each checked entry starts its own su process with one command.
			for (int i = 0; i < appList.size(); i++) {// 卸载选中应用
				if (appList.get(i).isChecked()) {
					execShell("rm " + appList.get(i).appid);
				}
			}
			break;
		case R.id.go_to_root:
			Intent mIntent = new Intent();
			// Opens the detail screen with fixed literal extras; nothing here depends on the list.
			String appid = "20173";
			mIntent.putExtra("app_id", appid);
			mIntent.putExtra("detail_downlaod_state", "4");
			mIntent.putExtra("detail_download_percent", "0");
			mIntent.putExtra("detail_downloaded_app_size", "863万");
			mIntent.putExtra("detail_downlaod_app_total_size", "4.95MB");
			mIntent.putExtra("appname", "一键Root大师(加强版)");
			mIntent.setClass(getActivity(), AppDetailActivity.class);
			startActivity(mIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		// Empties the list the adapter was built with, before the view goes away.
		appList.clear();
		super.onDestroyView();
	}


	/**
	* 判断手机是否拥有Root权限。
	* @return 有root权限返回true，否则返回false。
	*/
	public boolean isRoot() {
		// Reports true if su exists at either of the two paths; it does not ask su for permission.
		boolean bool = false;
		try {
			if((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists())){
				bool = false;
			} else {
				bool = true;
			}
			Log.d("root", "bool = " + bool);
		} catch (Exception e) {
		}return bool;
	}
	
	/**
	 * Starts su, writes the command to its standard input and closes it. The call returns without
	 * reading output or an exit status, and any error is only printed.
	 */
	public void execShell(String cmd) {
		try {
			// 权限设置
			Process p = Runtime.getRuntime().exec("su");
			// 获取输出流
			OutputStream outputStream = p.getOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(
					outputStream);
			// 将命令写入
			dataOutputStream.writeBytes(cmd);
			// 提交命令
			dataOutputStream.flush();
			// 关闭流操作
			dataOutputStream.close();
			outputStream.close();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	private void openDialog() {
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage("\u8bf7\u6414\u7b49...");
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.show();
	}

	// 隐藏Dialog
	private void hidePDialog() {
		// Clearing the field after dismissing makes a second call do nothing.
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
	}
	
}
