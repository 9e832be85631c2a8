/*
 * onStartCommand sets up the target file and an ongoing progress notification, opens the output
 * stream and starts a TKAsyncHttpDownloader with this service as its delegate. The delegate
 * callbacks write each received chunk to the file and count the bytes. Notification updates, the
 * installer launch and the failure cleanup are posted to a main-thread Handler. A non-null
 * mDownloader marks a download in progress, and finishWithFailure clears it again.
 */
package com.le4.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.le4.download.newdownload.TKAsyncHttpDownloader;
import com.le4.market.R;
import com.le4.util.AppInfoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Response;

/**
 * 市场自身升级：在通知栏显示进度下载新版本apk，下载完成后调起安装。
 * 启动参数：downloadUrl 下载地址，name 应用名，new_version_code 新版本号。
 * 文件保存为 le4market/apk/ 应用名+新版本号.apk，与 MainActivity 检查已下载新版本的路径一致。
 */
public class NotificationDownLoad extends Service implements TKAsyncHttpDownloader.Delegate {

    /**
     * Progress, completion and failure all reuse this one ID, so each update replaces the same
     * notification.
     */
    private static final int NOTIFICATION_ID = 0x1e4;
    private static final String CHANNEL_ID = "le4market_update";

    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * Callbacks arrive on the download thread, so notification updates and the installer launch
     * are posted to the main looper through this handler.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private TKAsyncHttpDownloader mDownloader;
    private FileOutputStream mOutputStream;
    private File mApkFile;
    private long mTotalLength, mDownloadedLength;
    /**
     * Starting at -1 lets the first computed percent, even 0, post an update. After that, updates
     * are posted only when the percent changes, so there are at most about 101 of them.
     */
    private int mLastPercent = -1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 正在下载时不重复下载
        if (intent == null || mDownloader != null) {
            return START_NOT_STICKY;
        }
        String downloadUrl = intent.getStringExtra("downloadUrl");
        String name = String.valueOf(intent.getCharSequenceExtra("name"));
        String newVersionCode = intent.getStringExtra("new_version_code");

        File destDir = new File(Environment.getExternalStorageDirectory().getPath() + "/le4market/apk/");
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        // For example, name "Market" and version "12" give le4market/apk/Market12.apk.
        mApkFile = new File(destDir, name + newVersionCode + ".apk");

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels are required from Android O on; low importance keeps the repeated
        // progress updates silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW));
        }
        mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(name)
                .setContentText(getString(R.string.update_downloading))
                .setOngoing(true)
                .setProgress(100, 0, false);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

        try {
            mOutputStream = new FileOutputStream(mApkFile);
        } catch (IOException e) {
            // This runs before mDownloader is assigned, so a later start command can try again.
            finishWithFailure();
            return START_NOT_STICKY;
        }
        mDownloader = new TKAsyncHttpDownloader();
        mDownloader.url(downloadUrl).delegate(this).begin();
        // START_NOT_STICKY means the system does not restart the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDownloader != null) {
            // Stops an in-flight download when the service is destroyed, for example after
            // stopSelf.
            mDownloader.Cancel();
        }
    }

    /*
    TKAsyncHttpDownloader回调，均在下载线程
     */
    @Override
    public void OnTKAsyncHttpResponse(Response response) {
        String len = response.header("Content-Length");
        // A missing Content-Length gives 0, which turns off both the percent display and the
        // length check on completion.
        mTotalLength = len == null ? 0 : Long.parseLong(len);
    }

    @Override
    public void OnTKAsyncHttpData(byte[] data, int count) {
        try {
            mOutputStream.write(data, 0, count);
        } catch (IOException e) {
            // The download is stopped first, so no further chunks are written, and then the shared
            // failure path deletes the partial file.
            mDownloader.Cancel();
            OnTKAsyncHttpFailed(e);
            return;
        }
        mDownloadedLength += count;
        if (mTotalLength > 0) {
            // The product is taken in long arithmetic; for example, 4,718,592 of 9,437,184 bytes
            // gives 50.
            final int percent = (int) (mDownloadedLength * 100 / mTotalLength);
            if (percent != mLastPercent) {
                mLastPercent = percent;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mBuilder.setProgress(100, percent, false)
                                .setContentText(getString(R.string.update_downloading) + percent + "%");
                        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
                    }
                });
            }
        }
    }

    @Override
    public void OnTKAsyncHttpComplete() {
        // The stream is closed before any check or install, so all written bytes reach the file.
        closeFile();
        // When the length is known and the byte count differs, the download counts as failed and
        // the partial file is deleted.
        if (mTotalLength > 0 && mDownloadedLength != mTotalLength) {
            OnTKAsyncHttpFailed(null);
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mNotificationManager.cancel(NOTIFICATION_ID);
                AppInfoUtils.installApp(NotificationDownLoad.this, mApkFile.getAbsolutePath());
                stopSelf();
            }
        });
    }

    @Override
    public void OnTKAsyncHttpFailed(Exception error) {
        closeFile();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                finishWithFailure();
            }
        });
    }

    private void closeFile() {
        try {
            if (mOutputStream != null) {
                mOutputStream.close();
            }
        } catch (IOException ignored) {
        }
        // Nulling the stream makes a second close call a no-op.
        mOutputStream = null;
    }

    /**
     * 下载失败：删除不完整的文件，通知栏提示失败。
     */
    private void finishWithFailure() {
        if (mApkFile != null) {
            mApkFile.delete();
        }
        mBuilder.setOngoing(false)
                .setProgress(0, 0, false)
                .setContentText(getString(R.string.update_download_failed));
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        // Clearing the downloader lets a later start command begin a new download.
        mDownloader = null;
        stopSelf();
    }
}
