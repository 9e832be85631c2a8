/*
 * Scans for app caches and .log files, shows their counts and sizes, and frees both on request.
 * onCreate starts a background thread that asks the package manager, through reflection, for each
 * installed app's size stats; each binder reply adds qualifying apps to mList and reports progress
 * to handler, and the last reply sends CACHE_END. The handler then starts logThread, which walks
 * external storage collecting .log files into logFileList and finishes with FIND_END, which
 * reveals the one-key clean button. Totals live in static fields that onDestroy resets, and
 * onDestroy also sets stopThread so the scans abort.
 */
package com.le4.market;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.le4.application.KBaseActivity;
import com.le4.util.StorageUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CleanActivity extends KBaseActivity implements
		View.OnClickListener {

	/**
	 * Handler message codes: CACHE_PROGRESS carries an app label, CACHE_END closes the cache scan,
	 * FIND_VIRUS carries a scanned file path and FIND_END closes the file scan.
	 */
	protected static final int CACHE_PROGRESS = 0;
	protected static final int CACHE_END = 2;

	protected static final int FIND_VIRUS = 91;
	protected static final int FIND_END = 93;
	/**
	 * Built in onCreate but started only by the CACHE_END handler, so the file scan runs after the
	 * cache scan.
	 */
	Thread logThread;

	private ImageButton backIB,searchIB,downIB;
	private TextView nameTV;
	
	private PackageManager pm;

	private TextView cleanProgress;
	private TextView cleanCache_Num;
	private TextView cleanCache_Size;
	private TextView cleanTrash_Num;
	private TextView cleanTrash_Size;
	private ImageView clean_cache_warn;
	private ImageView clean_trash_warn;
	private RelativeLayout oneKeyCleanView;
	private TextView oneKeyClean;
	
	/**
	 * 搜索的包结合
	 */
	public static List<HashMap<String, Object>> mList;
	/**
	 * Each map in logFileList holds a File under "apk_path". The byte totals are not reset by
	 * cleaning, so after a clean they report the space that was freed.
	 */
	public static List<HashMap<String, Object>> logFileList;
	public static List<HashMap<String, Object>> nullFolderList;
	public static long getNullFolderSize = 0;
	public static long getCacheSize = 0;
	public static long getTrashSize = 0;
	public static long getLogSize = 0;

	/**
	 * Checked by both scan loops; once it is true, the next check throws StopMsgException to
	 * unwind the scan.
	 */
	private boolean stopThread;

	/**
	 * Unchecked, so it can leave the recursive file walk and the getcache loop without throws
	 * clauses; the thread bodies catch it.
	 */
	static class StopMsgException extends RuntimeException {
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		loadData();
		logThread = new Thread(new Runnable() {
			public void run() {

				try {
					GetResidualWaste(Environment.getExternalStorageDirectory(),
							0);
				} catch (StopMsgException e) {
					System.out.println(e);
				}
				// Sent after a normal finish or after StopMsgException, so the UI still receives
				// FIND_END when the walk is stopped.
				Message msg = Message.obtain();
				msg.what = FIND_END;
				handler.sendMessage(msg);
			}
		});

	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// These static fields outlive this instance, so they are reset here for the next
		// CleanActivity.
		nullFolderList.clear();
		logFileList.clear();
		getTrashSize = 0L;
		getLogSize = 0L;
		getNullFolderSize = 0L;
		getCacheSize = 0L;
		stopThread = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back_ib:
			finish();
			break;
		case R.id.head_download_ib: {
			Intent intent = new Intent();
			intent.setClass(CleanActivity.this, DownloadManagerActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.head_search_ib: {
			Intent intent = new Intent();
			intent.setClass(CleanActivity.this, SearchActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.clean_onekey:
			// clear asks the system to free storage, and then the list and labels are updated;
			// getCacheSize keeps the total found so it can be shown as freed.
			if (mList.size() != 0) {
				CleanActivity.clear(CleanActivity.this);
				mList.clear();
				cleanCache_Size.setText("已经释放空间" + StorageUtil.FormetFileSize(getCacheSize));
				clean_cache_warn.setBackgroundResource(R.drawable.mobile_clear_item_finished);
			}
			if (logFileList.size() != 0) {
				for (int i = 0; i < logFileList.size(); i++) {

					// The stored value is a File, so toString yields its path.
					File path = new File(logFileList.get(i).get("apk_path")
							.toString());
					path.delete();
				}
				logFileList.clear();
				cleanTrash_Size.setText("已经释放空间" + StorageUtil.FormetFileSize(getLogSize));
				clean_trash_warn.setBackgroundResource(R.drawable.mobile_clear_item_finished);
			}
			// With 2 MB of cache and 1 MB of logs found, this reports the 3 MB sum, taken from the
			// scan totals rather than from the deletions.
			cleanProgress.setText("一键清理完成，共释放" + StorageUtil.FormetFileSize(getCacheSize + getLogSize));
			oneKeyCleanView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Walks filePath depth first. floors is 0 at the root, and only directories reached while
	 * floors is below 4 are entered, so files are read in the root and in up to four nested levels
	 * below it. Every file, log or not, posts FIND_VIRUS with its path after a 2 ms pause. A null
	 * listFiles result, for an unreadable path or a non-directory, yields nothing.
	 */
	public void GetResidualWaste(File filePath, int floors) {
		File[] files = filePath.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (stopThread == true)
					throw new StopMsgException();

				if (files[i].isDirectory()) {
					if (floors < 4) {
						GetResidualWaste(files[i], floors + 1);
					}
				} else {
					// The match ignores case, so "APP.LOG" counts, and its length is added to
					// getLogSize.
					if (files[i].getName().toLowerCase().endsWith(".log") == true) {
						getLogList(files[i]);
						getLogSize += files[i].length();
					}
					try {
						Thread.sleep(2);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message msg = Message.obtain();
					msg.what = FIND_VIRUS;
					msg.obj = files[i].getAbsoluteFile().toString();
					handler.sendMessage(msg);
				}
			}
		}
	}

	private void getLogList(File path) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("apk_path", path);
		logFileList.add(map);
	}

	/**
	 * Runs getcache off the main thread. On a reflection failure it sends CACHE_END itself so that
	 * the file scan still starts; on StopMsgException it sends nothing.
	 */
	private void loadData() {
		new Thread(new Runnable() {
			public void run() {
				try {
					oneKeyCleanView.setVisibility(View.GONE);
					getcache();
				} catch (StopMsgException e) {
					System.out.println(e);
				} catch (NoSuchMethodException | IllegalAccessException
						| IllegalArgumentException | InvocationTargetException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(CACHE_END);
				}
			}

		}).start();
	}

	/**
	 * Bound to the looper of the thread that constructs the activity; every view update from both
	 * scans passes through here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CACHE_PROGRESS:
				String progress = msg.obj.toString();
				cleanProgress.setText("扫描" + progress);
				break;
			case CACHE_END:
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The cache row reflects the entries that callbacks added to mList before this
				// message arrived.
				if (mList.size() == 0) {
					cleanCache_Size.setText("未发现应用缓存");
					clean_cache_warn.setBackgroundResource(R.drawable.mobile_clear_item_finished);
				} else {
					cleanCache_Num.setText("应用缓存" + mList.size() + "项");
					cleanCache_Size.setText("占用空间"+ StorageUtil.FormetFileSize(getCacheSize));
					clean_cache_warn.setBackgroundResource(R.drawable.mobile_clear_item_warn);
				}
				logThread.start();
				break;
			case FIND_VIRUS:
				oneKeyCleanView.setVisibility(View.GONE);
				String log_progress = (String) msg.obj;
				cleanProgress.setText("扫描" + log_progress);
				// Until the first .log file is found, the trash row shows a scanning placeholder.
				if (logFileList.size() <= 0) {
					cleanTrash_Num.setText("残留垃圾");
					cleanTrash_Size.setText("扫描中...");
				}else{
					cleanTrash_Num.setText("残留垃圾" + logFileList.size() + "项");
					cleanTrash_Size.setText("占用空间"+ StorageUtil.FormetFileSize(getLogSize));
				}
				break;
			case FIND_END:
				oneKeyCleanView.setVisibility(View.VISIBLE);
				if (logFileList.size() == 0) {
					cleanTrash_Num.setText("残留垃圾");
					cleanTrash_Size.setText("未发现残留垃圾");
					clean_trash_warn.setBackgroundResource(R.drawable.mobile_clear_item_finished);
				}
				// The one-key button made visible above is hidden again when neither scan found
				// anything.
				if (mList.size() <= 0 && logFileList.size() <= 0) {
					cleanProgress.setText("很干净，没有发现垃圾");
					oneKeyCleanView.setVisibility(View.GONE);
				}else{
					cleanProgress.setText("发现垃圾"+ StorageUtil.FormetFileSize(getCacheSize + getLogSize));
				}

				break;
			}
		}
	};

	@Override
	protected void onRestart() {
		super.onRestart();
		// Rebuilds the rows after returning from another screen. An empty list with a nonzero
		// total means a clean already ran, so the total is shown as freed space.
		if (mList.size() <= 0 ) {
			cleanCache_Num.setText("应用缓存");
			if(getCacheSize != 0){
				cleanCache_Size.setText("已经释放空间" + StorageUtil.FormetFileSize(getCacheSize));
			}else{
				cleanCache_Size.setText("未发现应用缓存");
			}
			clean_cache_warn.setBackgroundResource(R.drawable.mobile_clear_item_finished);
		}else{
			cleanCache_Num.setText("应用缓存" + mList.size() + "项");
			cleanCache_Size.setText("占用空间" + StorageUtil.FormetFileSize(getCacheSize));
		}
		if (logFileList.size() <= 0) {
			cleanTrash_Num.setText("残留垃圾");
			if(getLogSize != 0){
				cleanTrash_Size.setText("已经释放空间" + StorageUtil.FormetFileSize(getLogSize));
			}else{
				cleanTrash_Size.setText("未发现残留垃圾");
			}
			clean_trash_warn.setBackgroundResource(R.drawable.mobile_clear_item_finished);
		}else{
			cleanTrash_Num.setText("残留垃圾" + logFileList.size() + "项");
			cleanTrash_Size.setText("占用空间"+ StorageUtil.FormetFileSize(getLogSize));
		}
		
		// Both lists being empty here means nothing is left to clean, so the button stays hidden.
		if (mList.size() <= 0 && logFileList.size() <= 0) {
			cleanProgress.setText("一键清理完成，共释放空间"
					+ StorageUtil.FormetFileSize(getCacheSize + getLogSize));
			oneKeyCleanView.setVisibility(View.GONE);
		}
	}

	/**
	 * Total capacity of the data partition: for example, 1,000,000 blocks of 4096 bytes gives
	 * 4,096,000,000 bytes.
	 */
	private static long getEnvironmentSize() {
		File root = Environment.getDataDirectory();
		String path = root.getPath();
		StatFs stat = new StatFs(path);
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	/**
	 * 清楚缓存
	 * 
	 * @param activit
	 * 
	 */
	public static void clear(Activity activit) {
		try {
			PackageManager pm = activit.getPackageManager();
			// Looked up by reflection; if the method is missing, the catch below prints the error
			// and clear returns without effect.
			Method mFreeStorageAndNotify = pm.getClass().getMethod(
					"freeStorageAndNotify", long.class,
					IPackageDataObserver.class);
			// Asks for the partition's full capacity minus one byte, which is nearly the whole
			// volume.
			Long mCacheSize = getEnvironmentSize() - 1;
			Object[] mPMParams = new Object[] { mCacheSize };
			// The observer ignores the outcome, so the caller gets no signal when freeing
			// finishes.
			mFreeStorageAndNotify.invoke(pm, mCacheSize,
					new IPackageDataObserver.Stub() {
						@Override
						public void onRemoveCompleted(String packageName,
								boolean succeeded) throws RemoteException {
						}
					});
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Issues one getPackageSizeInfo call per installed app, with replies arriving asynchronously
	 * on binder threads that update mList and the static total.
	 */
	private void getcache() throws NoSuchMethodException,
			IllegalAccessException, IllegalArgumentException,
			InvocationTargetException {
		// Replaced before any call is issued, so every callback adds to this fresh list.
		mList = new ArrayList<HashMap<String, Object>>();
		Method getPackageSizeInfoMethod = pm.getClass().getMethod(
				"getPackageSizeInfo", String.class,
				IPackageStatsObserver.class);
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		List<ApplicationInfo> application = pm.getInstalledApplications(0);
		// Size replies received so far; the last one sends CACHE_END.
		final AtomicInteger sizeReplies = new AtomicInteger();
		for (int i = 0; i < application.size(); i++) {

			if (stopThread == true)
				throw new StopMsgException();

			final ApplicationInfo app = application.get(i);
			// Results come back through binder callbacks, possibly after this loop; the last
			// one sends CACHE_END.
			getPackageSizeInfoMethod.invoke(pm, app.packageName,new IPackageStatsObserver.Stub() {
						@Override
						public void onGetStatsCompleted(PackageStats pStats,
								boolean succeeded) throws RemoteException {
							// Integer division sets the real threshold: 13311 bytes gives 12 and
							// is skipped, while 13312 bytes gives 13 and is listed.
							if (pStats.cacheSize != 0
									&& pStats.cacheSize / 1024 > 12) {// 缓存大于12K的软件才放入list
								HashMap<String, Object> mMap = new HashMap<String, Object>();
								getCacheSize += pStats.cacheSize;
								String appname = app.loadLabel(getPackageManager()).toString();
								mMap.put("name", appname);
								mMap.put("packagename", pStats.packageName);
								mMap.put("cachesize", StorageUtil.FormetFileSize(pStats.cacheSize));
								mMap.put("icon", app.loadIcon(getPackageManager()));
								mList.add(mMap);
								try {
									Thread.sleep(5);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								Message msg = Message.obtain();
								msg.what = CACHE_PROGRESS;
								msg.obj = app.loadLabel(getPackageManager())
										.toString();
								handler.sendMessage(msg);
							}
							// Counted for every reply, qualifying or not. If no applications are
							// installed, no reply arrives and CACHE_END is never sent.
							if (sizeReplies.incrementAndGet() == application.size()) {
								Message msg = Message.obtain();
								msg.what = CACHE_END;
								handler.sendMessage(msg);
							}
						}
					});
		}
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.clean_layout);
		
	}

	@Override
	public void findViewById() {
		backIB = (ImageButton) findViewById(R.id.head_back_ib);
		searchIB = (ImageButton) findViewById(R.id.head_search_ib);
		downIB = (ImageButton) findViewById(R.id.head_download_ib);
		nameTV = (TextView) findViewById(R.id.head_title_tv);
		nameTV.setText("垃圾清理");
		backIB.setOnClickListener(CleanActivity.this);
		searchIB.setOnClickListener(CleanActivity.this);
		downIB.setOnClickListener(CleanActivity.this);
		
		// Created here and cleared in onDestroy; the scan and the clean button add to and read
		// these lists.
		logFileList = new ArrayList<HashMap<String, Object>>();
		nullFolderList = new ArrayList<HashMap<String, Object>>();

		// getcache reads pm, so it must be assigned before that scan calls it.
		pm = this.getPackageManager();

		cleanCache_Num = (TextView) findViewById(R.id.clean_cache_num);
		cleanCache_Size = (TextView) findViewById(R.id.clean_cache_size);
		cleanProgress = (TextView) findViewById(R.id.clean_progress);
		cleanTrash_Num = (TextView) findViewById(R.id.clean_trash_num);
		cleanTrash_Size = (TextView) findViewById(R.id.clean_trash_size);
		clean_cache_warn = (ImageView) findViewById(R.id.clean_cache_warn);
		clean_trash_warn = (ImageView) findViewById(R.id.clean_trash_warn);
		oneKeyCleanView = (RelativeLayout) findViewById(R.id.clean_onekey_view);
		oneKeyClean = (TextView) findViewById(R.id.clean_onekey);
		oneKeyClean.setOnClickListener(this);
	}

	@Override
	public void getDataFromServer() {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下任意键，进入主页面
		Intent in = new Intent();
		in.setClass(this, MainActivity.class);
		startActivity(in);
		// The superclass still handles the key, so Back also does its default work after
		// MainActivity is started.
		return super.onKeyDown(keyCode, event);
	}

}
