/*
 * Runs one scan of external storage on a plain thread while a progress dialog shows, then on the
 * main thread hands the found list to CleanBigFileAdapter, showing an empty message when nothing
 * is left. The worker and the main thread share fileList and mThread: mThread names the one worker
 * allowed to go on, and onDestroy clears it so the scan stops early and its end message is
 * ignored. Tapping a row's button deletes the file, then drops the entry from the list the adapter
 * shows.
 */
package com.le4.market;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.le4.adapter.CleanBigFileAdapter;
import com.le4.application.KBaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 大文件清理: scans external storage for large files, lists them, and deletes the one whose row
 * button is tapped.
 */
public class mCleanBigFileActivity extends KBaseActivity {

	/**
	 * Files of this size or more are listed.
	 */
	public static final long BIG_FILE_SIZE = 10 * 1024 * 1024;
	/**
	 * Folders are entered from level 0 (the storage root) down to level 4, as in the APK scan.
	 */
	private static final int SCAN_LEVEL = 4;
	/**
	 * Message code for the end of the scan; onDestroy removes any still queued.
	 */
	private static final int SCAN_END = 0x106;

	private ImageButton backIB, searchIB, downIB;
	private TextView nameTV, bigFileNull;
	private ListView bigFileList;
	private CleanBigFileAdapter mAdapter;
	private ArrayList<HashMap<String, Object>> fileList = new ArrayList<HashMap<String, Object>>();
	private ProgressDialog pDialog;
	/**
	 * Volatile so the worker sees onDestroy's null; it serves as the stop flag for travelPath and
	 * for the handler.
	 */
	private volatile Thread mThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new CleanBigFileAdapter(new ArrayList<HashMap<String, Object>>(), this);
		// Needs bigFileList already found; the field is assigned only in findViewById.
		bigFileList.setAdapter(mAdapter);
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("正在扫描中...");
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.show();
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				File externalDir = Environment.getExternalStorageDirectory();
				if (externalDir != null) {
					travelPath(externalDir, 0);
				}
				// Sent even when storage is missing, so the dialog closes and the empty message
				// can show.
				mHandler.sendEmptyMessage(SCAN_END);
			}
		});
		mThread.start();
	}

	@Override
	protected void onDestroy() {
		mThread = null;
		mHandler.removeMessages(SCAN_END);
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.clean_bigfile_layout);
	}

	@Override
	public void findViewById() {
		backIB = (ImageButton) findViewById(R.id.head_back_ib);
		searchIB = (ImageButton) findViewById(R.id.head_search_ib);
		downIB = (ImageButton) findViewById(R.id.head_download_ib);
		nameTV = (TextView) findViewById(R.id.head_title_tv);
		nameTV.setText("大文件清理");
		backIB.setOnClickListener(this);
		searchIB.setOnClickListener(this);
		downIB.setOnClickListener(this);
		bigFileNull = (TextView) findViewById(R.id.clean_bigfile_null);
		bigFileList = (ListView) findViewById(R.id.clean_bigfile_listview);
	}

	@Override
	public void getDataFromServer() {

	}

	/**
	 * Collects every file of BIG_FILE_SIZE or more under the folder, with its path under "apk_path"
	 * as CleanBigFileAdapter reads it.
	 */
	private void travelPath(File dir, int level) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Checked before each entry, so a scan abandoned by onDestroy unwinds after at most
			// one more file or folder.
			if (mThread != Thread.currentThread()) {
				return;
			}
			if (file.isDirectory()) {
				if (level < SCAN_LEVEL) {
					travelPath(file, level + 1);
				}
			} else if (file.length() >= BIG_FILE_SIZE) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("apk_path", file.getAbsolutePath());
				item.put("file_size", file.length());
				fileList.add(item);
			}
		}
	}

	/**
	 * Built with the no-argument Handler on the thread that creates the activity, so handleMessage
	 * runs on the main thread, where views may be touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == SCAN_END && mThread != null) {
				pDialog.dismiss();
				// The adapter takes the very list the scan filled, so later removals in onClick
				// show up without copying.
				mAdapter.child = fileList;
				dataChanged();
			}
		}
	};

	private void dataChanged() {
		// Only hides the list; an empty result, or deleting the last row, leaves the empty text in
		// its place.
		if (mAdapter.getCount() <= 0) {
			bigFileList.setVisibility(View.GONE);
			bigFileNull.setVisibility(View.VISIBLE);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back_ib:
			finish();
			break;
		case R.id.head_search_ib: {
			Intent intent = new Intent();
			intent.setClass(this, SearchActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.head_download_ib: {
			Intent intent = new Intent();
			intent.setClass(this, DownloadManagerActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.softuninstall_unistallbtn: {
			// The row position comes from the button tag set by CleanBigFileAdapter.getView.
			int position = (Integer) v.getTag();
			File file = new File(fileList.get(position).get("apk_path").toString());
			// A file that is already gone is dropped from the list too; if delete fails, the row
			// stays. Example: with 3 rows, tapping row 1 leaves 2, and the adapter shows 2 since
			// it shares fileList.
			if (!file.exists() || file.delete()) {
				fileList.remove(position);
			}
			dataChanged();
			break;
		}
		default:
			break;
		}
	}
}
