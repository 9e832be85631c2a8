/*
 * Stores download tasks and pending-install records in two SQLite tables and answers status
 * queries about them. A static singleton holds one SQLiteOpenHelper; getInstance and most methods
 * reopen a handle through openDataBase or openReadDataBase, then run a parameterised insert,
 * delete, update or query on the shared mSqLiteDatabase. Download rows are looked up by app_id or
 * download URL, and the task table maps a package name to an app id. Status reads combine the
 * stored state with the file on disk and the DownloadUitls queue size, so the value a caller gets
 * can differ from the stored one.
 */
package com.le4.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.le4.bean.DownloadInfo;
import com.le4.download.DownloadManager;
import com.le4.download.DownloadUitls;
import com.le4.util.BusinessUtils;
import com.util.utils.LogMessage;

import java.io.File;
import java.util.ArrayList;

/**
 * Process-wide singleton over one SQLite file; every public method opens it through the shared
 * helper first, so mSqLiteDatabase always refers to the handle from the latest call.
 */
public class DBAdapter {

	/**
	 * Used for the APK completeness check in getAllDownloadTask; the singleton keeps the context
	 * passed to the first getInstance call for the life of the process.
	 */
	private Context mContext;
	private final DBHelper mDbHelper;
	/**
	 * Reassigned on every open; updateDownloadState closes it in its finally block, and the next
	 * openDataBase or openReadDataBase obtains a fresh handle from the helper.
	 */
	public SQLiteDatabase mSqLiteDatabase;
	private static DBAdapter mDbAdapter;
	private static final String DATABASE_NAME = "leshichang.db"; // 数据库名称
	/**
	 * Raising this number makes DBHelper.onUpgrade drop both tables, discarding every stored task.
	 */
	private static final int DB_VERSION = 5; // 数据库版本
	private final String DOWNLOAD_TABLE_NAME = "table_download_info"; // 下载任务
	private final String IS_LOACL_APP = "is_loacl_app"; // 本地app
	private final String APP_NAME = "app_name";
	private final String APP_ID = "app_id";
	private final String APP_ICON_URL = "icon_url";
	private final String APP_DOWNLOAD_URL = "app_download_url";
	private final String FILE_NAME = "file_name";
	private final String FILE_DIR = "file_dir";
	private final String TOTAL_SIZE = "total_size";
	private final String PACKAGE_NAME = "package_name";
	private final String DOWNLOAD_STATE = "download_state";
	/**
	 * Same column name as APP_ID, which is why getAppIdByPackageName can read the task table's id
	 * through APP_ID.
	 */
	private final String TASK_APP_ID = "app_id";
	private final String TASK_APP_PACKAGENAME = "app_packagename";
	private final String TASK_TABLE_NAME = "table_taskapp_info"; // 下载完未装的任务
	/**
	 * Private; instances come only from getInstance, which creates at most one.
	 */
	private DBAdapter(Context context) {
		this.mContext = context;
		this.mDbHelper = new DBHelper(context);
	}

	/**
	 * Each call reuses one shared helper and refreshes mSqLiteDatabase from it; it returns the
	 * singleton, so getInstance hands back the shared adapter.
	 */
	private DBAdapter openDataBase() {
		if (mSqLiteDatabase != null) {
		}
		mSqLiteDatabase = mDbHelper.getWritableDatabase();

		return mDbAdapter;
	}

	/**
	 * Same as openDataBase but through getReadableDatabase; the handle it returns replaces the
	 * shared one used by the next query.
	 */
	private DBAdapter openReadDataBase() {
		if (mSqLiteDatabase != null) {
		}
		mSqLiteDatabase = mDbHelper.getReadableDatabase();
		return mDbAdapter;

	}

	/**
	 * Synchronized lazy creation; each call also opens a writable handle, so the returned adapter
	 * is ready for writes straight away.
	 */
	public static synchronized DBAdapter getInstance(Context context) {
		if (mDbAdapter == null) {
			mDbAdapter = new DBAdapter(context);
		}
		return mDbAdapter.openDataBase();
	}
	/**
	 * The value of state is never read; calling this overload only makes the returned adapter hold
	 * a readable handle instead.
	 */
	public static synchronized DBAdapter getInstance(Context context,int state) {
		if (mDbAdapter == null) {
			mDbAdapter = new DBAdapter(context);
		}
		return mDbAdapter.openReadDataBase();
	}

	/**
	 * Closes the handle from the latest open; methods that reopen first get a new handle on their
	 * next call.
	 */
	public void closeDataBase() {
		if (mSqLiteDatabase != null)
			mSqLiteDatabase.close();
	}

	/**
	 * Creates both tables on first use and, when DB_VERSION is raised, drops and recreates them.
	 */
	private class DBHelper extends SQLiteOpenHelper {
		public DBHelper(Context context) {
			super(context, DATABASE_NAME, null, DB_VERSION);
		}

		// 当数据库创建时调用该方法
		@Override
		public void onCreate(SQLiteDatabase db) {
			// total_size is a text column; getAllDownloadTask parses it as a double.
			String download_task = "create table " + DOWNLOAD_TABLE_NAME + "("
					+ "_id" + " integer PRIMARY KEY AUTOINCREMENT," + IS_LOACL_APP
					+ " integer," + APP_NAME + " text," + APP_ID + " text,"
					+ APP_ICON_URL + " text," + APP_DOWNLOAD_URL + " text,"
					+ FILE_NAME + " text," + FILE_DIR + " text," + DOWNLOAD_STATE
					+ " integer," + PACKAGE_NAME + " text," + TOTAL_SIZE + " text)";
			db.execSQL(download_task);

			// Pending-install table: no unique constraint is declared, so the same package or app
			// id can appear in several rows.
			String task_app = "create table " + TASK_TABLE_NAME + "("
					+ "_id" + " integer PRIMARY KEY AUTOINCREMENT," + TASK_APP_PACKAGENAME
					+ " text," + TASK_APP_ID + " text)";
			db.execSQL(task_app);
		}

		// 升级时删除数据库中的表并调用onCreate方法重新创建之
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("drop table if exists " + DOWNLOAD_TABLE_NAME);
			db.execSQL("drop table if exists " + TASK_TABLE_NAME);
			onCreate(db);
		}
	}

	// 将下载的任务保存到数据库
	public int saveDownloadTask(DownloadManager manager) {
		// Copies each DownloadInfo field that has a column into one row, with totalSize stored in
		// a text column. Returns the new row id cast to int, or -1 when the insert fails; nothing
		// stops a second row with the same app_id.
		ContentValues contentValues = new ContentValues();
		contentValues.put(IS_LOACL_APP, manager.mDownloadInfo.isLocalApp);
		contentValues.put(APP_NAME, manager.mDownloadInfo.appName);
		contentValues.put(APP_ID, manager.mDownloadInfo.app_id);
		contentValues.put(APP_ICON_URL, manager.mDownloadInfo.app_icon_url);
		contentValues.put(APP_DOWNLOAD_URL, manager.mDownloadInfo.appDownloadUrl);
		contentValues.put(FILE_NAME, manager.mDownloadInfo.fileName);
		contentValues.put(FILE_DIR, manager.mDownloadInfo.fileDir);
		contentValues.put(TOTAL_SIZE, manager.mDownloadInfo.totalSize);
		contentValues.put(DOWNLOAD_STATE,manager.mDownloadInfo.download_state);
		contentValues.put(PACKAGE_NAME, manager.mDownloadInfo.packageName);
		openDataBase();
		int result = (int) mSqLiteDatabase.insert(DOWNLOAD_TABLE_NAME, null,
				contentValues);
		return result;
	}
	//删除与app_id对应的下载记录
	public int deleDownloadTask(String app_id) {
		// Returns how many rows were removed: every row with this app_id, or 0 when none match.
		openDataBase();
		int change = mSqLiteDatabase.delete(DOWNLOAD_TABLE_NAME, APP_ID
				+ "=?", new String[] { app_id });
		return change;
	}

	/**
	 * Returns the app id of the first pending-install row for the package, or null when none
	 * matches; with duplicate rows, which one comes first is not fixed because the query has no
	 * ORDER BY.
	 */
	public String getAppIdByPackageName(String packageName) {
		openReadDataBase();
		String[] args = { packageName};
		Cursor localCursor = mSqLiteDatabase.query(TASK_TABLE_NAME,
				null, TASK_APP_PACKAGENAME + "=?", args, null, null, null);
		String appId = null;
		if(localCursor.getCount() > 0 && localCursor.moveToNext())
		{
			appId  = localCursor.getString(localCursor.getColumnIndex(APP_ID));
		}
		localCursor.close();
		return appId;
	}
	/**
	 * Inserts even when the package is already recorded, so one package can end up mapped to
	 * several ids.
	 */
	public void saveInstallTask(String app_id, String packageName) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(TASK_APP_PACKAGENAME, packageName);
		contentValues.put(TASK_APP_ID, app_id);
		openDataBase();
		mSqLiteDatabase.insert(TASK_TABLE_NAME, null,
				contentValues);
	}
	/**
	 * Removes every pending-install row for the package.
	 */
	public void deleInstallComplete(String packageName) {
		openDataBase();
		String[] args = { packageName};
		mSqLiteDatabase.delete(TASK_TABLE_NAME, TASK_APP_PACKAGENAME
				+ "=?", args);
	}
	public void deleInstallCompleteByAppId(String app_id) {
		openDataBase();
		String[] args = { app_id};
		mSqLiteDatabase.delete(TASK_TABLE_NAME, TASK_APP_ID
				+ "=?", args);
	}
	// 更新APP的下载状态
	public void updateDownloadState(String app_id, int download_state) {
		// Exceptions are printed and swallowed, so a failed update leaves the old state in place;
		// the finally block closes the shared handle even after a successful update.
		try {
			openDataBase();
			ContentValues contentValues = new ContentValues();
			contentValues.put(DOWNLOAD_STATE, download_state);
			String[] args = { app_id };
			mSqLiteDatabase.update(DOWNLOAD_TABLE_NAME, contentValues, APP_ID
					+ "=?", args);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			mSqLiteDatabase.close();
		}

	}

	// 根据任务的app_id修改数据库中的下载文件大小
	public void updateDownloadFileSize(String app_id, long file_size) {
		// Saves the size as decimal text to match the text column that getAllDownloadTask parses
		// back, e.g. 5242880 is stored as "5242880".
		openDataBase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(TOTAL_SIZE, String.valueOf(file_size));
		String[] args = { app_id };
		mSqLiteDatabase.update(DOWNLOAD_TABLE_NAME, contentValues, APP_ID + "=?",
				args);
	}

	// 根据app_id查询本地数据库是否存在此任务
	public boolean checkTask(String app_id) {
		// A row matches only if its app_id equals the argument and also differs from "1", so
		// checkTask("1") is always false; for any other id the result is true when at least one
		// row has it.
		openReadDataBase();
		String[] args = { app_id, "1" };
		Cursor cursor = mSqLiteDatabase.query(DOWNLOAD_TABLE_NAME, null, APP_ID
				+ "=? and " + APP_ID + "!=?", args, null, null, null);
		boolean isExistTask = false;
		if (cursor.moveToNext()) {
			isExistTask = true;
			cursor.close();
		} else {
			isExistTask = false;
			cursor.close();
		}
		return isExistTask;
	}

	// 根据下载地址判断是否存在该任务
	public boolean checkTaskForUrl(String downlaod_url) {
		// True when at least one row has exactly this download URL, whatever its state.
		openReadDataBase();
		String[] args = { downlaod_url };
		Cursor cursor = mSqLiteDatabase.query(DOWNLOAD_TABLE_NAME, null,
				APP_DOWNLOAD_URL + "=?", args, null, null, null);
		boolean isExistTask = false;
		if (cursor.moveToNext()) {
			isExistTask = true;
			cursor.close();
		} else {
			isExistTask = false;
			cursor.close();
		}
		return isExistTask;
	}

	// 根据app_id检查下载列表中APP的状态
	// 获取APP的下载状态
	public int chekApkDownloadState(String app_id) {
		// Returned when no row has this app id, and also when the query itself throws.
		int downloadState = 4;
		Cursor cursor = null;
		// Read before the query; a size of 0 lets a stored -1 be reported as 2 below.
		int currentDownloadSize = DownloadUitls.getInstance().size();
		try {
			openReadDataBase();
			String[] args = { app_id };
			cursor = mSqLiteDatabase.query(DOWNLOAD_TABLE_NAME, null, APP_ID
					+ "=?", args, null, null, null);
			if(cursor.moveToNext()){
				downloadState = cursor.getInt(cursor.getColumnIndex(DOWNLOAD_STATE));
				String file_name = cursor.getString(cursor.getColumnIndex(FILE_NAME));
				String file_dir = cursor.getString(cursor.getColumnIndex(FILE_DIR));
				// Path is plain string concatenation, so file_dir has to end with a separator,
				// e.g. "/sdcard/apk/" + "a.apk".
				File file = new File(file_dir+file_name);
				// Only the first matching row is checked. A row stored as 1 whose file is gone
				// reports 4, the same as no row; a stored -1 reports 2 when the queue size is 0
				// and stays -1 when it is 1.
				if(downloadState==1&&!file.exists()){
					downloadState = 4;
				}
				if(downloadState==-1&&currentDownloadSize==0){
					downloadState = 2;
				}
			}
			LogMessage.i("检查下载任务",downloadState+"");
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if(mSqLiteDatabase!=null){
			}
			
		}
		return downloadState;
	}

	/**
	 * Opens nothing itself, so it queries whatever mSqLiteDatabase an earlier call left; it
	 * returns file_dir plus file_name of the first row with this URL, or null.
	 */
	public String queryFilePath(String download_url) {

		String[] args = { download_url };
		Cursor cursor = mSqLiteDatabase.query(DOWNLOAD_TABLE_NAME, null,
				APP_DOWNLOAD_URL + "=?", args, null, null, null);
		String path;
		if (cursor.moveToNext()) {

			String file_name = cursor.getString(cursor
					.getColumnIndex(FILE_NAME));
			String file_dir = cursor.getString(cursor.getColumnIndex(FILE_DIR));
			path = file_dir + file_name;
			cursor.close();
		} else {
			path = null;
			cursor.close();
		}

		return path;
	}

	// 获取所有下载任务
	public ArrayList<DownloadInfo> getAllDownloadTask(Boolean state) {
		// Any non-null state, true or false, lists only rows stored as 1; null lists every other
		// row. The queue size is read up front so -1 rows can be shown as 2 when nothing is
		// queued.
		int currentDownloadSize = DownloadUitls.getInstance().size();
		openReadDataBase();
		// 不加载下载完成的任务
		Cursor cursor = null;
		String[] args1 = { "1" };
		if (state != null) {
			cursor = mSqLiteDatabase.query(DOWNLOAD_TABLE_NAME, null,
					DOWNLOAD_STATE + "=?", args1, null, null, null);
		} else {
			cursor = mSqLiteDatabase.query(DOWNLOAD_TABLE_NAME, null,
					DOWNLOAD_STATE + "!=?", args1, null, null, null);
		}
		ArrayList<DownloadInfo> arrayList = new ArrayList<DownloadInfo>();
		DownloadInfo downloadInfo;
		while (cursor.moveToNext()) {
			downloadInfo = new DownloadInfo();
			int is_loacl_app = cursor.getInt(cursor
					.getColumnIndex(IS_LOACL_APP));
			String app_name = cursor.getString(cursor.getColumnIndex(APP_NAME));
			String app_id = cursor.getString(cursor.getColumnIndex(APP_ID));
			String downlaod_url = cursor.getString(cursor
					.getColumnIndex(APP_DOWNLOAD_URL));
			String file_name = cursor
					.getString(cursor.getColumnIndex(FILE_NAME));
			String file_dir = cursor.getString(cursor.getColumnIndex(FILE_DIR));
			int download_state = cursor.getInt(cursor.getColumnIndex(DOWNLOAD_STATE));
			String app_icon = cursor.getString(cursor.getColumnIndex(APP_ICON_URL));
			String app_size = cursor.getString(cursor.getColumnIndex(TOTAL_SIZE));
			String app_packagename = cursor.getString(cursor.getColumnIndex(PACKAGE_NAME));
			downloadInfo.isLocalApp = is_loacl_app;
			downloadInfo.appName = app_name;
			downloadInfo.app_id = app_id;
			downloadInfo.appDownloadUrl = downlaod_url;
			downloadInfo.fileName = file_name;
			downloadInfo.fileDir = file_dir;
			downloadInfo.app_icon_url = app_icon;
			downloadInfo.download_state = download_state;
			// Parsed through double so a value such as "1.2E7" still yields a long; a null or
			// non-numeric size throws and aborts the whole listing.
			downloadInfo.totalSize = (long) Double.parseDouble(app_size);
			downloadInfo.packageName = app_packagename;
			File file = new File(file_dir+file_name);
			// Changes only the returned object; the stored state stays -1.
			if (state == null && download_state == -1&&currentDownloadSize==0) {
				downloadInfo.download_state = 2;
			}
			// Rows stored as 1 are listed only while their file still exists on disk.
			if(state!=null){
				if (file.exists()) {
					arrayList.add(downloadInfo);
				}
				continue;
			}
			// For other rows, a file that BusinessUtils reports as a complete APK is left out of
			// the list, and its stored state is rewritten to 1 through updateDownloadState on this
			// same singleton.
			if(!BusinessUtils.isCompleteApk(mContext, file.getAbsolutePath())){
				arrayList.add(downloadInfo);
			}else {
				mDbAdapter.updateDownloadState(app_id, 1);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return arrayList;
	}

	// 获取所有下载任务个数
	public int getTaskCount() {
		// Counts every row in the download table, whatever its state.
		openReadDataBase();
		int count = 0;
		Cursor cursor = mSqLiteDatabase.query(DOWNLOAD_TABLE_NAME, null, null, null,
				null, null, null);
		if (cursor != null) {
			count = cursor.getCount();
		}
		if (cursor != null) {
			cursor.close();
		}
		return count;
	}

	// 搜索一个任务
	public DownloadInfo getOneTask() {
		DownloadInfo downloadInfo = null;
		openReadDataBase();
		// The first value excludes state 1; "2" and "6" are compared with app_id, not with the
		// state.
		String[] args = { "1", "2", "6" };

		Cursor cursor = mSqLiteDatabase.query(DOWNLOAD_TABLE_NAME, null,
				DOWNLOAD_STATE + "!=? and " + APP_ID + "!=? and " + APP_ID + "!=?", args, null,
				null, "_id desc");
		int i = cursor.getCount();
		if (i > 0) {
			// Rows come newest first by _id, but each -1 row overwrites the previous result, so
			// the oldest -1 row is returned: rows with _id 9 (-1), 7 (3) and 4 (-1) give the row
			// with _id 4. If no -1 row exists, the result is null, and totalSize and packageName
			// are never filled.
			while (cursor.moveToNext()) {
				int download_state = cursor.getInt(cursor.getColumnIndex(DOWNLOAD_STATE));
				if (download_state != -1) {
					continue;
				} else {
					downloadInfo = new DownloadInfo();
					int is_loacl_app = cursor.getInt(cursor
							.getColumnIndex(IS_LOACL_APP));
					String app_name = cursor.getString(cursor
							.getColumnIndex(APP_NAME));
					String app_id = cursor.getString(cursor.getColumnIndex(APP_ID));
					String downlaod_url = cursor.getString(cursor
							.getColumnIndex(APP_DOWNLOAD_URL));
					String file_name = cursor.getString(cursor
							.getColumnIndex(FILE_NAME));
					String file_dir = cursor.getString(cursor
							.getColumnIndex(FILE_DIR));
					String app_icon = cursor.getString(cursor
							.getColumnIndex(APP_ICON_URL));
					downloadInfo.isLocalApp = is_loacl_app;
					downloadInfo.appName = app_name;
					downloadInfo.app_id = app_id;
					downloadInfo.appDownloadUrl = downlaod_url;
					downloadInfo.fileName = file_name;
					downloadInfo.fileDir = file_dir;
					downloadInfo.app_icon_url = app_icon;
					downloadInfo.download_state = download_state;
				}
			}
		}
		cursor.close();
		return downloadInfo;
	}

	// 搜索一个暂停的任务
	public DownloadInfo getPauseDownTask(String appid) {
		// Returns the last -1 row for this app id in cursor order, or null when the id has no row
		// with state -1; rows in any other state are skipped.
		DownloadInfo downloadInfo = null;
		openReadDataBase();
		String[] args = { appid };
		Cursor cursor = mSqLiteDatabase.query(DOWNLOAD_TABLE_NAME, null,
				 APP_ID + "=?",
				args, null, null, null);
		int i = cursor.getCount();
		if (i > 0) {
			while (cursor.moveToNext()) {
				int download_state = cursor.getInt(cursor.getColumnIndex(DOWNLOAD_STATE));
				if (download_state != -1) {
					continue;
				} else {
					downloadInfo = new DownloadInfo();
					int is_loacl_app = cursor.getInt(cursor
							.getColumnIndex(IS_LOACL_APP));
					String app_name = cursor.getString(cursor
							.getColumnIndex(APP_NAME));
					String app_id = cursor.getString(cursor.getColumnIndex(APP_ID));
					String downlaod_url = cursor.getString(cursor
							.getColumnIndex(APP_DOWNLOAD_URL));
					String file_name = cursor.getString(cursor
							.getColumnIndex(FILE_NAME));
					String file_dir = cursor.getString(cursor
							.getColumnIndex(FILE_DIR));
					String app_icon = cursor.getString(cursor
							.getColumnIndex(APP_ICON_URL));
					downloadInfo.isLocalApp = is_loacl_app;
					downloadInfo.appName = app_name;
					downloadInfo.app_id = app_id;
					downloadInfo.appDownloadUrl = downlaod_url;
					downloadInfo.fileName = file_name;
					downloadInfo.fileDir = file_dir;
					downloadInfo.app_icon_url = app_icon;
					downloadInfo.download_state = download_state;
				}
			}
		}
		cursor.close();
		return downloadInfo;
	}
	
	/**
	 * Returns the last row for this URL whatever its state, or null when none matches; isLocalApp,
	 * totalSize and packageName are not filled.
	 */
	public DownloadInfo getOldTask(String url) {
		DownloadInfo downloadInfo = null;
		openReadDataBase();
		String[] args = { url };
		Cursor cursor = mSqLiteDatabase.query(DOWNLOAD_TABLE_NAME, null,
				APP_DOWNLOAD_URL + "=?",
				args, null, null, null);
		int i = cursor.getCount();
		if (i > 0) {
			while (cursor.moveToNext()) {
				int download_state = cursor.getInt(cursor.getColumnIndex(DOWNLOAD_STATE));
					downloadInfo = new DownloadInfo();
					String app_name = cursor.getString(cursor
							.getColumnIndex(APP_NAME));
					String app_id = cursor.getString(cursor.getColumnIndex(APP_ID));
					String downlaod_url = cursor.getString(cursor
							.getColumnIndex(APP_DOWNLOAD_URL));
					String file_name = cursor.getString(cursor
							.getColumnIndex(FILE_NAME));
					String file_dir = cursor.getString(cursor
							.getColumnIndex(FILE_DIR));
					String app_icon = cursor.getString(cursor
							.getColumnIndex(APP_ICON_URL));
					downloadInfo.appName = app_name;
					downloadInfo.app_id = app_id;
					downloadInfo.appDownloadUrl = downlaod_url;
					downloadInfo.fileName = file_name;
					downloadInfo.fileDir = file_dir;
					downloadInfo.app_icon_url = app_icon;
					downloadInfo.download_state = download_state;
			}
		}
		cursor.close();
		return downloadInfo;
	}




}
