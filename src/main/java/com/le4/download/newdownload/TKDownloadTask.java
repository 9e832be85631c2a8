/*
 * Wraps one downloader for one URL and save path and turns its callbacks into task states for a
 * delegate. Downloader events pass through changeState, and the delegate is told only when the
 * state really changes, except for cancels, which are always forwarded. Start, Cancel and Stop go
 * straight to the downloader, so any new state comes through those callbacks. Pause does the same,
 * except that a Waiting task is switched to Paused directly. setState, setRawState and setWaiting
 * change the state with no notification, and the delegate must be set before Pause or any
 * notifying callback runs.
 */
package com.le4.download.newdownload;

import android.os.Environment;

import java.io.File;

public class TKDownloadTask implements TKDownloader.Delegate {

	/** 任务ID */
	public String Id;
	/**
	 * Sort key for the manager's queue and lists; a larger value counts as newer and is ordered
	 * first.
	 */
	public long addTime;
	public boolean needSave = false;

	private TKDownloadTaskState _state;
	/** 下载地址 */
	private String _url;
	/** 保存路径 */
	private String _savePath;
	/** 用于存储应用的信息 */
	private TKSerializableObject _userObject;
	/** 下载器 */
	private TKDownloader _downloader;
	/** 委托 */
	private Delegate _delegate;
	// 是否上传统计信息,0:不上传，1：上传，默认不上传
	public String getDownloadStatisticsState;

	public TKDownloadTask(String id, String url, String savePath,
			TKSerializableObject userObj) {
		// The shorter constructors start from zero total and downloaded lengths and an empty
		// statistics flag.
		this(id, url, savePath, 0, 0, userObj, "");
	}

	public TKDownloadTask(String id, String url, String savePath,
			TKSerializableObject userObj, String downloadStatisticsState) {
		this(id, url, savePath, 0, 0, userObj, downloadStatisticsState);
	}

	public TKDownloadTask(String id, String url, String savePath,
			long totalLength, long downloadedLength,
			TKSerializableObject userObj) {
		this(id, url, savePath, totalLength, downloadedLength, userObj, "");
	}

	/**
	 * Every task starts Waiting. The lengths go to the new downloader, and the size and percent
	 * getters read them back from it.
	 */
	public TKDownloadTask(String id, String url, String savePath,
			long totalLength, long downloadedLength,
			TKSerializableObject userObj, String downloadStatisticsState) {
		Id = id;
		_state = TKDownloadTaskState.Waiting;
		_url = url;
		// Makes the storage folders before any field is set; it reads no field.
		creatFolder();
		_savePath = savePath;
		_userObject = userObj;
		_downloader = new TKDownloader(url, savePath, totalLength,
				downloadedLength);
		_downloader.delegate(this);
		getDownloadStatisticsState = downloadStatisticsState;

	}

	public TKSerializableObject getUserObject() {
		return _userObject;
	}

	public String getUrl() {
		return _url;
	}

	public String getSavePath() {
		return _savePath;
	}

	public long getTotalSize() {
		return _downloader.getTotalLength();
	}

	public long getCompletedSize() {
		return _downloader.getDownloadedLength();
	}

	public float getCompletePercent() {
		return _downloader.getCompletedPercent();
	}

	public TKDownloadTaskState getState() {
		return _state;
	}

	public void setState(TKDownloadTaskState state) {
		_state = state;
	}

	/*
	 * no nofification
	 */
	public TKDownloadTask setRawState(TKDownloadTaskState state) {
		_state = state;
		return this;
	}

	public TKDownloadTask setRawAddTime(long time) {
		addTime = time;
		return this;
	}

	/**
	 * 委托
	 */
	interface Delegate {
		/**
		 * 状态改变
		 */
		void OnStateChanged(TKDownloadTask task);

		/**
		 * 已经取消
		 */
		void OnTaskCanceled(TKDownloadTask task);
	}

	public TKDownloadTask delegate(Delegate obj) {
		_delegate = obj;
		return this;
	}

	/**
	 * 当state改变时，调用这个，注意如果state没有改变，不调用这个
	 * 
	 * @param newState
	 * @return 是否改变了
	 */
	private boolean changeState(TKDownloadTaskState newState) {
		// Returns false when the state is unchanged, which the callbacks use to skip posting a
		// repeated message.
		if (_state != newState) {
			_state = newState;
			return true;
		}
		return false;
	}

	/**
	 * 下载
	 */
	public void Start() {
		_downloader.Start();
	}

	/**
	 * 暂停
	 */
	public void Pause() {
		_downloader.Pause();
		// A Waiting task is switched to Paused and reported here; in any other state the change is
		// left to the downloader's paused callback.
		if (_state == TKDownloadTaskState.Waiting) {
			changeState(TKDownloadTaskState.Paused);
			_delegate.OnStateChanged(this);
		}
	}

	/**
	 * 取消
	 */
	public void Cancel() {
		_downloader.Cancel(false);
	}

	/** 不发出事件的取消 */
	public void CancelWithoutNotification() {
		_downloader.Cancel(true);
	}

	/**
	 * 停止
	 */
	public void Stop() {
		_downloader.Stop();
	}

	/**
	 * Only Downloading counts, not Connecting; the manager's timer uses this to pick the tasks
	 * that get progress messages.
	 */
	public boolean getIsReadingData() {
		return _state == TKDownloadTaskState.Downloading;
	}

	/**
	 * 正在下载
	 * 
	 * @return
	 */
	public boolean getIsDownloading() {
		return _state == TKDownloadTaskState.Connecting
				|| _state == TKDownloadTaskState.Downloading;
	}

	/**
	 * Waiting counts as pausable, matching the states PauseAll pauses.
	 */
	public boolean getCanPause() {
		return _state == TKDownloadTaskState.Waiting
				|| _state == TKDownloadTaskState.Connecting
				|| _state == TKDownloadTaskState.Downloading;
	}

	public void setWaiting() {
		changeState(TKDownloadTaskState.Waiting);
	}

	/******************** downloader delegate *********************/

	@Override
	public void OnDownloaderFailed(String failedMsg) {
		if (changeState(TKDownloadTaskState.Failed))
			_delegate.OnStateChanged(this);
	}

	@Override
	public void OnDownloaderConnecting() {
		if (changeState(TKDownloadTaskState.Connecting))
			_delegate.OnStateChanged(this);
	}

	@Override
	public void OnDownloaderPaused() {
		if (changeState(TKDownloadTaskState.Paused))
			_delegate.OnStateChanged(this);
	}

	@Override
	public void OnDownloaderCompleted() {
		if (changeState(TKDownloadTaskState.Complete))
			_delegate.OnStateChanged(this);
	}

	@Override
	public void OnDownloaderCanceled() {
		// Forwarded without a state check, so the delegate hears every cancel the downloader
		// reports.
		_delegate.OnTaskCanceled(this);
	}

	@Override
	public void OnResponseCompleted() {
		if (changeState(TKDownloadTaskState.Downloading))
			_delegate.OnStateChanged(this);
	}

	// 获取文件路径
	public String GetLocalApkFilePath() {
		// Name and Id are joined with no separator, so a Name of "Foo" and an Id of "12" give
		// ".../apk/Foo12.apk"; the user object must be a TKAppInfo.
		String filepath = Environment.getExternalStorageDirectory().toString()
				+ "/le4market/apk/" + ((TKAppInfo) getUserObject()).Name
				+ ((TKAppInfo) getUserObject()).Id + ".apk";
		return filepath;
	}

	// 创建文件夹
	public void creatFolder() {
		// Creates the base folder, then its apk and Icon subfolders, one level at a time with
		// mkdir, so the base must exist first; failures are printed and otherwise ignored.
		try {
			File file;
			file = new File(
					Environment.getExternalStorageDirectory().toString()
							+ "/le4market/");
			if (!file.exists()) {
				file.mkdir();
			}
			file = new File(
					Environment.getExternalStorageDirectory().toString()
							+ "/le4market/apk");
			if (!file.exists()) {
				file.mkdir();
			}
			file = new File(
					Environment.getExternalStorageDirectory().toString()
							+ "/le4market/Icon");
			if (!file.exists()) {
				file.mkdir();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
