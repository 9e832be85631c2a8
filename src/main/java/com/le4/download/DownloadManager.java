/*
 * Downloads one app package over HTTP into a local file, resuming from the length of a partial
 * file, and records progress and state on the shared DownloadInfo. DownloadManager builds a
 * DownloadTask, runs it in the background, and forwards pause and progress queries to it. Both
 * classes write state codes into mDownloadInfo: -1 after construction or waitState, 0 while
 * running, 2 after pause, 5 on any failure and 1 on verified completion. On completion the task
 * updates the database, notifies a registered DownloadManagerActivity, may start installation and
 * reports to a server.
 */
package com.le4.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.le4.bean.DownloadInfo;
import com.le4.database.DBAdapter;
import com.le4.market.DownloadManagerActivity;
import com.le4.util.AnalysisUtils;
import com.le4.util.BusinessUtils;
import com.util.utils.LogMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadManager {

	private static final String TAG = "DownloadManager";

	public final int DOWNLOAD_MANAGER_STATE_ONE = 0;
	public final int DOWNLOAD_MANAGER_STATE_TWO = -1;
	private Context managerDownlaodActivity;
	public Context context;
	private DownloadTask task;
	public DownloadInfo mDownloadInfo;
	public String apk_download_url;
	
	public DownloadManager(Context context,DownloadInfo downloadInfo) {
		this.mDownloadInfo = downloadInfo;
		this.context = context;
		// Kept as a copy at construction; start and waitTask read mDownloadInfo.appDownloadUrl
		// again, so they use any later value.
		this.apk_download_url = mDownloadInfo.appDownloadUrl;

		// Any earlier state on the shared record is overwritten with -1.
		downloadInfo.download_state = -1;
	}

	public void start() {
		try {
			// A fresh task is built on every start because an AsyncTask instance can be executed
			// only once; the previous task is dropped.
			task = null;
			task = new DownloadTask(context, mDownloadInfo.appDownloadUrl,
					mDownloadInfo.fileDir, mDownloadInfo.fileName);

			// Clears the interrupt flag left by an earlier pause before the background loop begins
			// reading.
			task.startDownlaoding();
			task.execute();
			// Set to 0 as soon as execute returns; the transfer itself is still running on the
			// background thread.
			mDownloadInfo.download_state = 0;

		} catch (MalformedURLException e) {
			mDownloadInfo.download_state = 5;
		}
	}

	public void pause() {
		mDownloadInfo.download_state = 2;
		// Only sets the task's interrupt flag; the read loop stops after its current buffer, and
		// the partial file stays on disk for a later resume.
		if (task != null)
			task.onCancelled();
	}

	public void waitState() {
		mDownloadInfo.download_state = -1;
	}

	/**
	 * Creates a task without executing it, so the progress getters have an object to read,
	 * returning 0 or -1 until a run fills them.
	 */
	public void waitTask() {
		try {
			task = new DownloadTask(context, mDownloadInfo.appDownloadUrl,
					mDownloadInfo.fileDir, mDownloadInfo.fileName);
		} catch (MalformedURLException e) {
			mDownloadInfo.download_state = 5;
		}
	}

	
	/**
	 * Requires start or waitTask to have run first, since task is dereferenced directly.
	 */
	public long getDownloadPercent() {
		return task.getDownloadPercent();
	}

	public long getDownloadSize() {
		return task.getDownloadSize();
	}

	public long getTotalSize() {
		return task.getTotalSize();
	}

	public long getCurrentSpeed(){
		return task.getDownloadSpeed();
	}
	
	public String getUrl() {
		return mDownloadInfo.appDownloadUrl;
	}

	public String getAppId() {
		return mDownloadInfo.app_id;
	}

	/**
	 * Free bytes on external storage, or 0 when StatFs throws.
	 */
	public static long getAvailableStorage() {

		String storageDirectory = Environment
				.getExternalStorageDirectory().toString();
		Log.d(TAG, "getAvailableStorage. storageDirectory : "
				+ storageDirectory);
		long avaliableSize = 0;

		try {
			StatFs stat = new StatFs(storageDirectory);
			// Both factors are widened before multiplying; 1,000,000 blocks of 4096 bytes is
			// 4,096,000,000, which exceeds the int range.
			avaliableSize = (long) stat.getAvailableBlocks()
					* (long) stat.getBlockSize();
			Log.d(TAG, "getAvailableStorage. avaliableSize : " + avaliableSize);
		} catch (RuntimeException ex) {
			Log.e(TAG, "getAvailableStorage - exception. return 0");
			avaliableSize = 0;
		}

		return avaliableSize;

	}

	private class DownloadTask extends AsyncTask<String, String, String> {

		private long downloadPercent;
		private long downloadSize;
		/**
		 * -1 means the size is unknown until download derives it from the first successful
		 * response.
		 */
		private long totalSize = -1;
		private URL url;
		private String fileDir;
		private String fileName;
		private long networkSpeed;
		/**
		 * Written from the calling thread by pause and read by the background loop after each
		 * buffer.
		 */
		private boolean interrupt = false;
		private Context context = null;

		private static final int CONNECT_TIMEOUT = 10000;
		private static final int DATA_TIMEOUT = 40000;
		private static final int DATA_BUFFER = 8192;
		private static final String TAG = "DownloadFileAsync";

		public DownloadTask(Context context, String download_url,
				String fileDir, String fileName) throws MalformedURLException {
			this.context = context;
			this.url = new URL(download_url);
			this.fileDir = fileDir;
			this.fileName = fileName;	
		}

		public long getDownloadPercent() {

			return downloadPercent;
		}

		public long getDownloadSpeed() {
			return networkSpeed;
		}

		public long getTotalSize() {
			return totalSize;
		}

		public long getDownloadSize() {

			return downloadSize;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public void onCancelled() {
			super.onCancelled();
			interrupt = true;
		}

		public void startDownlaoding() {
			interrupt = false;
		}

		@Override
		protected String doInBackground(String... urls) {
			try {
				download();
			} catch (ClientProtocolException cpe) {
				LogMessage.i(TAG, "doInBackground error  ClientProtocolException");
				mDownloadInfo.download_state = 5;

			} catch (IOException ioe) {
				LogMessage.i(TAG, "doInBackground error  IOException");
				mDownloadInfo.download_state = 5;
			} catch (InterruptedException ie) {
				LogMessage.i(TAG, "doInBackground error InterruptedException");
				mDownloadInfo.download_state = 5;
			} catch (Exception e) {
				LogMessage.i(TAG, "doInBackground error  Exception");
				mDownloadInfo.download_state = 5;
			}
			return null;
		}

		InputStream is = null;

		public long download() throws Exception {
			long currentSize = 0;
			long downloadProgress = 0;
			long remoteSize = 0;

			long storage = DownloadManager.getAvailableStorage();
			Log.i(TAG, "storage:" + storage);
			mDownloadInfo.totalSize = totalSize;
			if (totalSize > storage) {
				interrupt = true;
				mDownloadInfo.download_state = 5;
				return -1;
			}
			// The path is plain string concatenation, so fileDir must end with a separator.
			File apkFile = new File(fileDir + fileName);
			if (apkFile.exists()) {
				FileInputStream mFileInputStream = null;
				try {
					mFileInputStream = new FileInputStream(apkFile);
					// The number of readable bytes in the existing file serves as the resume
					// offset.
					currentSize = mFileInputStream.available();
				} catch (IOException e) {
					throw e;
				} finally {
					if (mFileInputStream != null)
						mFileInputStream.close();
				}

			} else {
				apkFile.createNewFile();
				BusinessUtils.chmod("644", fileDir + fileName);
			}
			if (totalSize == currentSize) {
				onPostExecute("");
			}
			HttpGet httpGet = new HttpGet(String.valueOf(this.url));
			httpGet.setHeader("Connection", "Keep-Alive");
			// resume a partially downloaded file from its current length
			if (currentSize > 0) {
				interrupt = false;
				// Asks the server only for the missing tail; with 300000 bytes already on disk the
				// header is "bytes=300000-".
				httpGet.addHeader("RANGE", "bytes=" + currentSize + "-");
			}
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, DATA_TIMEOUT);
			ConnManagerParams.setMaxConnectionsPerRoute(params,
					new ConnPerRouteBean(1024));
			HttpClient client = new DefaultHttpClient(params);
			FileOutputStream os = null;
			try {
				HttpResponse response = client.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == 200
						|| 206 == response.getStatusLine().getStatusCode()) {
					mDownloadInfo.download_state = 0;
					// A 200 reply means the whole file is coming, so counting restarts at 0 and
					// the file is truncated instead of appended to.
					if (response.getStatusLine().getStatusCode() == 200) {
						currentSize = 0;
					}
					is = response.getEntity().getContent();
					remoteSize = response.getEntity().getContentLength();

					if (totalSize <= 0) {
						// Total is what is on disk plus what remains, for example 300000 + 700000
						// = 1000000, and is saved so later runs start with a known size.
						totalSize = currentSize + remoteSize;
						mDownloadInfo.totalSize = totalSize;
						DBAdapter.getInstance(context).updateDownloadFileSize(
								mDownloadInfo.app_id, totalSize);
					}
					Header contentEncoding = response
							.getFirstHeader("Content-Encoding");
					if (contentEncoding != null
							&& contentEncoding.getValue().equalsIgnoreCase(
									"gzip")) {
						is = new GZIPInputStream(is);
					}
					// Appends only when resuming from a non-zero offset.
					os = new FileOutputStream(apkFile, currentSize > 0);

					byte[] buffer = new byte[DATA_BUFFER];
					long time = System.currentTimeMillis();
					int len;
					// Ends at end of stream or once interrupt is set; the flag is checked only
					// after each read returns.
					while (((len = is.read(buffer)) > 0) && !interrupt) {
						mDownloadInfo.download_state = 0;
						os.write(buffer, 0, len);
						os.flush();

						currentSize += len;

						// With 250000 of 1000000 bytes written this gives 25, using integer
						// division.
						downloadPercent = currentSize * 100 / totalSize;

						mDownloadInfo.appcurrentpercent = (int) downloadPercent;

						Log.i("\u8fdb\u5ea6",
								this.url.toString() + "currentSize="
										+ currentSize + "remoteSize:== "
										+ remoteSize + "downloadProgress=="
										+ downloadProgress);
						// Publishing and the downloadSize update happen at most once per 100 ms,
						// so downloadSize can lag the bytes written during the last interval.
						if (System.currentTimeMillis() - time > 100) {
							time = System.currentTimeMillis();
							publishProgress(downloadProgress + "");
							downloadSize = currentSize;
						}
					}
					if (totalSize < 0)
						totalSize = 0;
				} else {
					// Any other status is a failure: the database is updated only if the state is
					// not already 5, then memory and DownloadUitls are set to 5.
					interrupt = true;
					if (mDownloadInfo.download_state != 5)
						DBAdapter.getInstance(context).updateDownloadState(
								mDownloadInfo.app_id, 5);
					mDownloadInfo.download_state = 5;
					DownloadUitls.refreshDownlaodState(mDownloadInfo.app_id,5);
					return -1;
				}

			} finally {
				if (os != null) {
					os.close();
				}
				if (is != null) {
					is.close();
				}
			}
			// A negative total is raised as an exception, which doInBackground turns into state 5.
			if (totalSize < 0) {
				throw new Exception("Download file fail: " + this.url);
			}
			return totalSize;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			Log.d("ANDRO_ASYNC", values[0]);
			// A progress value of exactly "100" triggers the completion path early.
			if (values[0].equals("100")) {
				onPostExecute("");
			}
		}

		@Override
		protected void onPostExecute(String resultString) {
			File downloadFile = new File(fileDir + fileName);
			Log.i(TAG,
					"onPostExecutetotalSize: " + totalSize
							+ "file.length():"
							+ downloadFile.length());
			// Success needs an uninterrupted run, a positive known size equal to the file's length
			// on disk, and a percent of 100.
			if (!interrupt && totalSize > 0 && totalSize == downloadFile.length()
					&& downloadPercent == 100) {
				mDownloadInfo.download_state = 1;

				DBAdapter.getInstance(context).updateDownloadState(
						mDownloadInfo.app_id, mDownloadInfo.download_state);
				downloadPercent = 100;
				if (managerDownlaodActivity != null) {
					if (managerDownlaodActivity instanceof DownloadManagerActivity) {
						((DownloadManagerActivity) managerDownlaodActivity)
								.downloadFinish(getAppId());

					}
				}
				// Installation starts automatically unless the "notification_install" preference
				// is false; a missing preference counts as true.
				if (BusinessUtils.getSharedPreference(context).getBoolean(
						"notification_install", true)) {

					BusinessUtils.installApk(context,downloadFile.getAbsolutePath());
				}

				AnalysisUtils.getDataFromServer(context,
						mDownloadInfo.app_id);
			} else if (totalSize >= 0 && interrupt) {
				Log.i(TAG, "onPostExecute interrrupt true");
			}
			Log.i(TAG, "onPostExecute end");

		}

	}

	public Context getManagerDownlaodActivity() {
		return managerDownlaodActivity;
	}

	/**
	 * Completion is reported only when this is a DownloadManagerActivity; any other Context is
	 * stored but never called.
	 */
	public void setManagerDownlaodActivity(Context managerDownlaodActivity) {
		this.managerDownlaodActivity = managerDownlaodActivity;
	}

}
