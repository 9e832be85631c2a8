/*
 * Lists running app processes with icon, label, PID and memory, and lets the user end one or all
 * of them. onCreate shows a progress dialog and starts a worker thread that runs
 * getDataFromServer. getAppList fills mlistAppInfo and assigns am and pm, and the adapter is then
 * set on the UI thread. Clicks on a row button or on the end-all button call
 * killBackgroundProcesses with the stored package name, remove the entry from mlistAppInfo and
 * notify the adapter, so they depend on loading having finished.
 */
package com.le4.market;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Debug;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.le4.adapter.SpeedUpAdapter;
import com.le4.application.KBaseActivity;
import com.le4.bean.ProgrameBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机加速：列出并结束后台进程
 */
public class SpeedUpActivity extends KBaseActivity {

	private ImageButton backIB, searchIB, downIB;
	private TextView nameTV;
	private TextView managerSoftUninstallAll, apkNull;
	private RelativeLayout deleteAllView;
	private volatile Thread mThread;
	private ListView ListViewSoft;
	private SpeedUpAdapter managerSoftListAdapter;
	/**
	 * Filled on the worker thread, then shared with the adapter and changed by clicks on the UI
	 * thread.
	 */
	private ArrayList<ProgrameBean> mlistAppInfo = null;
	private ActivityManager am;
	private PackageManager pm;
	private ProgressDialog pDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The end-all bar stays hidden until the adapter has been set.
		deleteAllView.setVisibility(View.GONE);
		openDialog();
		// Must exist before the thread starts, because getAppList appends to it without creating
		// it.
		mlistAppInfo = new ArrayList<ProgrameBean>();
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				getDataFromServer();
			}
		});
		mThread.start();
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.speed_up_layout);
	}

	@Override
	public void findViewById() {
		backIB = (ImageButton) findViewById(R.id.head_back_ib);
		searchIB = (ImageButton) findViewById(R.id.head_search_ib);
		downIB = (ImageButton) findViewById(R.id.head_download_ib);
		nameTV = (TextView) findViewById(R.id.head_title_tv);
		nameTV.setText("手机加速");
		backIB.setOnClickListener(this);
		searchIB.setOnClickListener(this);
		downIB.setOnClickListener(this);
		apkNull = (TextView) findViewById(R.id.clean_apk_null);
		ListViewSoft = (ListView) findViewById(R.id.manage_listViewSoft);
		managerSoftUninstallAll = (TextView) findViewById(R.id.manage_uninstall_all_btn);
		managerSoftUninstallAll.setOnClickListener(this);
		deleteAllView = (RelativeLayout) findViewById(R.id.clean_apk_alldelete);
	}

	@Override
	public void getDataFromServer() {
		getAppList();
		if (mlistAppInfo != null) {
			// The adapter and view changes are posted, because this method runs on the worker
			// thread started in onCreate.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					managerSoftListAdapter = new SpeedUpAdapter(mlistAppInfo, SpeedUpActivity.this);
					ListViewSoft.setAdapter(managerSoftListAdapter);
					hidePDialog();
					deleteAllView.setVisibility(View.VISIBLE);
				}
			});
		} else {
			ListViewSoft.setVisibility(View.GONE);
			deleteAllView.setVisibility(View.GONE);
			apkNull.setVisibility(View.VISIBLE);
		}
	}

	private void stopThread() {
		if (mThread.isInterrupted()) {
			mThread = null;
			mThread.interrupt();
		}
	}

	/**
	 * 获取正在运行中的程序
	 */
	private void getAppList() {
		// 获取包管理器
		pm = this.getPackageManager();
		// 获取手机内存活动管理器
		am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		// 获取正在运行的进程列表
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			// Entries with no usable process name are skipped.
			if (info == null || info.processName == null || info.processName.length() <= 0) {
				continue;
			}
			String pkgName = info.processName;
			// Skips core system processes, this app itself and names under the listed platform
			// prefixes, so they are never offered for ending.
			if ("system".equals(pkgName) || "android.process.media".equals(pkgName)
					|| "android.process.acore".equals(pkgName) || "com.android.phone".equals(pkgName)
					|| "com.le4.market".equals(pkgName) || pkgName.startsWith("com.lefter")
					|| pkgName.startsWith("com.android") || pkgName.startsWith("com.google")
					|| pkgName.startsWith("com.cyanogenmod") || pkgName.startsWith("org.cyanogenmod")) {
				continue;
			}
			// A process name that is not an installed package name makes getApplicationInfo throw
			// NameNotFoundException; that process is logged and left out.
			try {
				ApplicationInfo ai = pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA);
				// 获取应用图标
				Drawable dw = ai.loadIcon(pm);
				// 获取进程id
				int[] myMempid = new int[] { info.pid };
				// 此MemoryInfo位于android.os.Debug.MemoryInfo包中，用来统计进程的内存信息
				Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(myMempid);
				// dalvikPrivateDirty 为 kB，换算为 MB 并保留两位小数
				double memSize = memoryInfo[0].dalvikPrivateDirty / 1024.0;
				// Truncates rather than rounds to two decimals: 3000 kB gives 2.9296875, times 100
				// is 292.96875, cast to 292, so 2.92 MB.
				int temp = (int) (memSize * 100);
				memSize = temp / 100.0;
				ProgrameBean pr = new ProgrameBean();
				pr.setIcon(dw);
				pr.setName(ai.loadLabel(pm).toString());// 获取进程标签
				pr.setPid("PID:" + info.pid);
				pr.setMemory(memSize + "");
				pr.setPackagename(info.processName);
				mlistAppInfo.add(pr);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.softuninstall_unistallbtn: {
			// The view tag holds the row index as an Integer; the entry is read at that index
			// before it is removed.
			int position = (Integer) v.getTag();
			am.killBackgroundProcesses(mlistAppInfo.get(position).getPackagename());
			mlistAppInfo.remove(position);
			dataChanged();
			break;
		}
		case R.id.manage_uninstall_all_btn: {
			// Each pass works on index 0: for entries A, B, C it ends A, then B, then C, and stops
			// when the size reaches 0.
			for (int i = 0; i < mlistAppInfo.size(); i++) {
				am.killBackgroundProcesses(mlistAppInfo.get(i).getPackagename());
				mlistAppInfo.remove(i);
				// the next item has moved to index i
				i--;
				dataChanged();
				// The list view is hidden once anything has been ended; an empty list leaves it
				// visible.
				ListViewSoft.setVisibility(View.GONE);
			}
			break;
		}
		case R.id.head_back_ib:
			finish();
			break;
		case R.id.head_download_ib: {
			Intent Intent_d = new Intent();
			Intent_d.setClass(this, DownloadManagerActivity.class);
			startActivity(Intent_d);
			break;
		}
		case R.id.head_search_ib: {
			Intent _Intent = new Intent();
			_Intent.setClass(this, SearchActivity.class);
			startActivity(_Intent);
			break;
		}
		default:
			break;
		}
	}

	private void dataChanged() {
		// Requires the adapter set in the UI-thread step of getDataFromServer.
		managerSoftListAdapter.notifyDataSetChanged();
	}

	/**
	 * 任意按键都关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		finish();
		// Returns false, so the key event is not reported as handled.
		return false;
	}

	private void openDialog() {
		// Builds a new dialog on each call; touching outside it does not close it.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("\u8bf7\u6414\u7b49...");
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.show();
	}

	private void hidePDialog() {
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog before the window is torn down, so it is not leaked.
		hidePDialog();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopThread();
	}
}
