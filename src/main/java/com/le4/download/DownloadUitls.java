package com.le4.download;

import android.content.Context;
import android.os.Environment;

import com.le4.database.DBAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The older screens' download queue: the tasks that run or wait, at most MAX_DOWNLOADING running
 * at once. A task added beyond that waits (state -1) and starts when a running task leaves the
 * queue. Every added task is kept in the download table (DBAdapter) so the download manager
 * lists it.
 */
public class DownloadUitls {

	public static final int MAX_DOWNLOADING = 3;
	public static Context mContext;
	/**
	 * Static, so the queue outlives screens; the loops below iterate copies so the list can change
	 * while they run.
	 */
	private static final ArrayList<DownloadManager> downloadList = new ArrayList<DownloadManager>();

	/**
	 * The tasks in the queue, running and waiting.
	 */
	public static ArrayList<DownloadManager> getInstance() {
		return downloadList;
	}

	/**
	 * The download URLs of the tasks in the queue.
	 */
	public static LinkedList<String> getDownloadingUrl() {
		LinkedList<String> urls = new LinkedList<String>();
		for (DownloadManager manager : new ArrayList<DownloadManager>(downloadList)) {
			urls.add(manager.getUrl());
		}
		return urls;
	}

	public static int getCurrentDownloadSize() {
		return downloadList.size();
	}

	/**
	 * The folder downloaded APKs go to, ending in "/".
	 */
	public static String getDownloadPath(Context context) {
		// The path is returned even when mkdirs creates nothing, e.g. when storage isn't mounted.
		File dir = new File(Environment.getExternalStorageDirectory(), "le4market/download");
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	/**
	 * Queues a task: 0 when it starts at once, -1 when it waits for a free place. A task already
	 * queued for the same app isn't added again.
	 */
	public static int addDownloadTask(DownloadManager manager) {
		DBAdapter db = DBAdapter.getInstance(manager.context);
		// Each app gets one table row; a task queued again keeps its first row.
		if (!db.checkTask(manager.getAppId())) {
			db.saveDownloadTask(manager);
		}
		// Already queued: nothing is added, and the answer follows that task's state, any state
		// but -1 counting as 0.
		for (DownloadManager queued : downloadList) {
			if (queued.getAppId().equals(manager.getAppId())) {
				return queued.mDownloadInfo.download_state == -1 ? -1 : 0;
			}
		}
		downloadList.add(manager);
		// Counts only queued tasks in state 0; a task in any other state leaves its place free.
		if (runningCount() < MAX_DOWNLOADING) {
			manager.start();
			DBAdapter.getInstance(manager.context).updateDownloadState(manager.getAppId(), 0);
			return 0;
		}
		manager.waitTask();
		manager.waitState();
		// The queue and the table both record -1, so the manager lists the task as waiting.
		DBAdapter.getInstance(manager.context).updateDownloadState(manager.getAppId(), -1);
		return -1;
	}

	/**
	 * Sets the state of the queued task of an app.
	 */
	public static void refreshDownlaodState(String app_id, int state) {
		for (DownloadManager manager : new ArrayList<DownloadManager>(downloadList)) {
			if (manager.getAppId().equals(app_id)) {
				// Changes only the in-memory state; the download table isn't updated here.
				manager.mDownloadInfo.download_state = state;
			}
		}
	}

	/**
	 * Stops the transfer of an app's task; it stays queued until deleTaskByDownloadUrl.
	 */
	public static void pauseDownloding(Context context, String app_id) {
		for (DownloadManager manager : new ArrayList<DownloadManager>(downloadList)) {
			if (manager.getAppId().equals(app_id)) {
				manager.pause();
			}
		}
	}

	/**
	 * Takes an app's task out of the queue with its last state (2 paused, 1 done, 4 deleted) and
	 * starts the next waiting task.
	 */
	public static void deleTaskByDownloadUrl(Context context, String app_id, int state) {
		// Removes every queued task of the app before any freed place is filled.
		for (DownloadManager manager : new ArrayList<DownloadManager>(downloadList)) {
			if (manager.getAppId().equals(app_id)) {
				manager.mDownloadInfo.download_state = state;
				downloadList.remove(manager);
			}
		}
		for (DownloadManager manager : new ArrayList<DownloadManager>(downloadList)) {
			// Walks the queue in insertion order, so the earliest waiting task starts first; the
			// limit is checked before each start.
			if (runningCount() >= MAX_DOWNLOADING) {
				break;
			}
			if (manager.mDownloadInfo.download_state == -1) {
				manager.start();
				DBAdapter.getInstance(manager.context).updateDownloadState(manager.getAppId(), 0);
			}
		}
	}

	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			// A missing path leaves nothing to do.
			file.delete();
		}
	}

	private static int runningCount() {
		int running = 0;
		for (DownloadManager manager : downloadList) {
			if (manager.mDownloadInfo.download_state == 0) {
				running++;
			}
		}
		return running;
	}
}
