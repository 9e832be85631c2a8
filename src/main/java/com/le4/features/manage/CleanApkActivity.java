/*
 * Scans external storage on a background thread for .apk files and lists them so they can be
 * deleted. onCreate starts the thread, which walks the tree with travelPath, reads each archive in
 * getPackageInfo into a map appended to appList, then posts message 0x105. The handler swaps the
 * adapter from the empty nullAppList to appList, or shows the empty text, and dismisses the
 * progress dialog created in initView. onClick handles header navigation, delete-all and per-row
 * delete, each followed by dataChanged to refresh the list.
 */
package com.le4.features.manage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.le4.base.BaseActivity;
import com.le4.features.downloadmanager.DownloadManagerActivity;
import com.le4.features.search.SearchActivity;
import com.le4.market.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CleanApkActivity extends BaseActivity {

	private TextView nameTV, apkNull, deleteAllApk;
	private ImageButton backIB, downIB, searchIB;
	private ListView ListViewSoft;
	private LinearLayout deleteAllView;
	// 存放软件信息
	private ArrayList<HashMap<String, Object>> appList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Empty placeholder given to the adapter before the scan ends, since the adapter's getCount
	 * reads its list's size.
	 */
	private ArrayList<HashMap<String, Object>> nullAppList = new ArrayList<HashMap<String, Object>>();
	// 管理软件适配器
	private CleanApkAdapter managerSoftListAdapter;
	// 累计删除的安装包大小
	public static long deleteSize = 0;
	// 设置一个进度条
	ProgressDialog defaultLoad;
	/**
	 * The root is level 0 and recursion goes deeper only while level < 4, so the root and four
	 * levels of subdirectories are listed.
	 */
	private final int SCAN_LEVEL = 4;// 扫描深度
	private File externalDir = Environment.getExternalStorageDirectory();
	private volatile Thread mThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The thread only appends to appList, and the handler reads it after the message sent once
		// traversal ends.
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (externalDir != null) {
					travelPath(externalDir, 0);
				}

				// Sent even when externalDir is null, so the handler always runs and dismisses the
				// dialog.
				mHandler.sendEmptyMessage(0x105);
			}
		});
        mThread.start();
	}

    @Override
    protected void onStop() {
        super.onStop();

        stopThread();
    }

    private void travelPath(File file, int level) {
        // Returning on a missing file or on too great a depth also ends recursion for a path that
        // vanished mid-scan.
        if (file == null || !file.exists() || level > SCAN_LEVEL){
            return;
        }

        File[] files = file.listFiles();
        // listFiles gives null for unreadable entries or non-directories; these are skipped.
        if (files == null) {
            return;
        }
        for (File child : files) {
            if (child.isFile()) {
                // The suffix match is case-sensitive, so a name ending ".APK" is not read.
                if (child.getName().endsWith(".apk")) {
                    getPackageInfo(new File(child.getAbsolutePath()));
                }
            } else {
                if (level < SCAN_LEVEL) {
                    travelPath(child, level + 1);
                }
            }
        }
    }

    private void stopThread()
    {
        if (mThread.isInterrupted())
        {
            mThread = null;
            mThread.interrupt();
        }
    }

    @Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.head_back_ib: // 返回
			finish();
			break;
		case R.id.head_search_ib:// 搜索
			Intent _Intent = new Intent();
			_Intent.setClass(CleanApkActivity.this, SearchActivity.class);
			startActivity(_Intent);
			break;
		case R.id.head_download_ib:// 下载
			Intent Intent_d = new Intent();
			Intent_d.setClass(CleanApkActivity.this, DownloadManagerActivity.class);
			startActivity(Intent_d);
			break;
		case R.id.clean_all_apk:// 清理
			// dileteall only removes the files; clearing the list and forcing the empty view
			// follow here.
			dileteall();
			appList.clear();
			dataChanged();
			ListViewSoft.setVisibility(View.GONE);
			deleteAllView.setVisibility(View.GONE);
			apkNull.setVisibility(View.VISIBLE);
			apkNull.setText("没有安装包，很干净哦！");
			break;
		case R.id.softuninstall_unistallbtn:// 逐条删除
			// The tag is the row position set by CleanApkAdapter.getView; removing that entry
			// shifts later rows, and dataChanged rebinds their tags.
			int position = (Integer) v.getTag();
			File path = new File(appList.get(position).get("apk_path").toString());
			// Added before deleting, using File.length, which is 0 for a file that no longer
			// exists.
			deleteSize += path.length();
			deleteFile(path);
			appList.remove(position);
			dataChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.clean_apk_layout);
	}

	@Override
	public void initView() {
		backIB = (ImageButton) findViewById(R.id.head_back_ib);
		searchIB = (ImageButton) findViewById(R.id.head_search_ib);
		downIB = (ImageButton) findViewById(R.id.head_download_ib);
		nameTV = (TextView) findViewById(R.id.head_title_tv);

		apkNull = (TextView) findViewById(R.id.clean_apk_null);
		ListViewSoft = (ListView) findViewById(R.id.manage_listViewSoft);
		deleteAllApk = (TextView) findViewById(R.id.clean_all_apk);
		deleteAllView = (LinearLayout) findViewById(R.id.clean_all_apk_view);

		// Shown until the scan handler dismisses it in either branch.
		defaultLoad = new ProgressDialog(this);
		defaultLoad.setMessage("正在扫描中...");
		defaultLoad.setCanceledOnTouchOutside(false);
		defaultLoad.show();
	}

	@Override
	public void initListener() {
		backIB.setOnClickListener(this);
		searchIB.setOnClickListener(this);
		downIB.setOnClickListener(this);
		deleteAllApk.setOnClickListener(this);
	}

	@Override
	public void initData() {
		nameTV.setText("安装包清理");
		deleteAllView.setVisibility(View.GONE);

		managerSoftListAdapter = new CleanApkAdapter(this);
		// Gives the adapter a non-null empty list before the scan finishes.
		managerSoftListAdapter.setCleanApkAdapter(nullAppList);
		ListViewSoft.setAdapter(managerSoftListAdapter);
	}

	@Override
	public void initLogic() {
	}

	private void dileteall() {
		int num_list = appList.size();
		// appList itself is not shrunk here, so the adapter count stays the same for the whole
		// loop.
		for (int i = 0; i < num_list; i++) {
			File path = new File(appList.get(i).get("apk_path").toString());
			deleteFile(path);
			ListViewSoft.invalidate();
			dataChanged();
		}
	}

	/**
	 * When the adapter has no rows, hides the list and delete-all bar and shows the empty text; it
	 * always notifies the adapter.
	 */
	private void dataChanged() {
		if (managerSoftListAdapter.getCount() <= 0) {
			ListViewSoft.setVisibility(View.GONE);
			deleteAllView.setVisibility(View.GONE);
			apkNull.setVisibility(View.VISIBLE);
			apkNull.setText("没有安装包，很干净哦！");
		}
		managerSoftListAdapter.notifyDataSetChanged();
	}

	/**
	 * Created with the no-argument constructor on the thread that builds the activity, so messages
	 * are handled on that thread's looper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0x105:
				if (appList != null && appList.size() > 0) {
					managerSoftListAdapter.setCleanApkAdapter(appList);
					managerSoftListAdapter.notifyDataSetChanged();

					deleteAllView.setVisibility(View.VISIBLE);
					apkNull.setVisibility(View.GONE);
					defaultLoad.dismiss();
				} else {
					ListViewSoft.setVisibility(View.GONE);
					deleteAllView.setVisibility(View.GONE);
					apkNull.setVisibility(View.VISIBLE);
					apkNull.setText("没有安装包，很干净哦！");
					defaultLoad.dismiss();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press finishes the activity and reports the event as not handled.
		finish();
		return false;
	}

	// 删除文件
	private void deleteFile(File file) {
		if (file.exists()) {
			file.delete();
		} else {
			return;
		}
	}

	// 获取apk包的信息
	private void getPackageInfo(File path) {
		String apk_path = path.getAbsolutePath();
		PackageManager pm = getPackageManager();
		// Archives that cannot be parsed give null and are left out of the list.
		PackageInfo packageInfo = pm.getPackageArchiveInfo(apk_path, PackageManager.GET_ACTIVITIES);
		if (packageInfo != null) {
			ApplicationInfo appInfo = packageInfo.applicationInfo;

			// Pointing both source paths at the archive lets loadIcon and getApplicationLabel read
			// resources from an APK that is not installed.
			appInfo.sourceDir = apk_path;
			appInfo.publicSourceDir = apk_path;

			Drawable apk_icon = appInfo.loadIcon(pm);
			String appName = pm.getApplicationLabel(appInfo).toString();
			String packageName = packageInfo.packageName;
			String versionName = packageInfo.versionName;
			int versionCode = packageInfo.versionCode;

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("appname", appName);
			// Stored as a File; readers call toString on it to get the path back.
			map.put("apk_path", path);
			map.put("packageName", packageName);
			map.put("versionName", versionName);
			map.put("icon", apk_icon);
			map.put("versioncode", versionCode);
			appList.add(map);
		}
	}
}
