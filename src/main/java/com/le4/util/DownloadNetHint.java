/*
 * Shows a confirmation dialog before a download on a mobile network. On confirm, it either queues
 * a new download or restarts an existing one through TKDownloadManager. Both dialog methods post
 * their work with runOnUiThread, so the Context passed in must be an Activity. The continue button
 * acts only when the active network is mobile, otherwise it shows a toast, and the dialog closes
 * in both cases. A new download is added only when its save path resolves inside the apk folder on
 * external storage.
 */
package com.le4.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.le4.download.newdownload.TKAppInfo;
import com.le4.download.newdownload.TKDownloadManager;
import com.le4.download.newdownload.TKDownloadTask;
import com.le4.market.R;

import java.io.File;
import java.io.IOException;

/**
 * 移动网络下载提示
 */
public class DownloadNetHint {
    /**
     * Single shared instance; it stores the application context, not the caller's.
     */
    private static DownloadNetHint downloadNetHint;
    private Context context;

    /**
     * The context argument matters only on the first call; later calls return the existing
     * instance.
     */
    public static DownloadNetHint getInstance(Context context) {
        if (downloadNetHint == null) {
            downloadNetHint = new DownloadNetHint(context);
        }
        return downloadNetHint;
    }

    public DownloadNetHint(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Uses the context passed in, not the stored one, and it must be an Activity.
     */
    public void initDialog(Context context, final TKAppInfo info) {
        installDialog(context, info);
    }


    /**
     * Restarts the task already registered under info.Id instead of building a new one, so no save
     * path is needed.
     */
    public void reInstallDialog(final Context mContext, final TKAppInfo info) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final MaterialDialog materialDialog = new MaterialDialog.Builder(mContext)
                        .backgroundColor(Color.WHITE)
                        .customView(R.layout.custom_dialog_layout, false)
                        .show();
                ((TextView) materialDialog.findViewById(R.id.custom_dialog_size))
                        .setText("检测到你当前的网络是移动网络是否继续下载");
                TextView cancelBtn = (TextView) materialDialog.findViewById(R.id.custon_dialog_cancel);
                TextView continueBtn = (TextView) materialDialog.findViewById(R.id.custom_dialog_continue);

                continueBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // isNetworkAvailable is true only for an active mobile connection, so on
                        // Wi-Fi or with no network the toast shows and nothing starts.
                        if (isNetworkAvailable(mContext)) {
                            TKDownloadManager.Instance().StartTaskById(info.Id);
                        } else {
                            Toast.makeText(mContext, "当前网络不可用，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                        materialDialog.dismiss();

                    }
                });

                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialog.dismiss();
                    }
                });

            }
        });

    }

    public void installDialog(final Context mContext, final TKAppInfo info) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final MaterialDialog materialDialog = new MaterialDialog.Builder(mContext)
                        .backgroundColor(Color.WHITE)
                        .customView(R.layout.custom_dialog_layout, false)
                        .show();
                ((TextView) materialDialog.findViewById(R.id.custom_dialog_size))
                        .setText("检测到你当前的网络是移动网络是否继续下载");
                TextView cancelBtn = (TextView) materialDialog.findViewById(R.id.custon_dialog_cancel);
                TextView continueBtn = (TextView) materialDialog.findViewById(R.id.custom_dialog_continue);

                continueBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (isNetworkAvailable(mContext)) {
                            String saveDir = Environment.getExternalStorageDirectory().toString()
                                    + "/le4market/apk/";
                            // The file name is info.Name followed by info.Id, e.g. Name "Chat" and
                            // Id 7 give ".../le4market/apk/Chat7.apk".
                            String savePath = saveDir + info.Name + info.Id + ".apk";
                            // A name containing "../" can move the resolved path out of saveDir;
                            // then no task is added and the dialog just closes with no message.
                            if (isInsideFolder(new File(saveDir), new File(savePath))) {
                                TKDownloadTask newTask = new TKDownloadTask(info.Id, info.ApkUrl, savePath, info);
                                TKDownloadManager.Instance().AddTask(newTask);
                            }
                        } else {
                            Toast.makeText(mContext, "当前网络不可用，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                        materialDialog.dismiss();
                    }
                });

                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialog.dismiss();
                    }
                });

            }
        });
    }


    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
     * keeps a sibling such as "/x/apk2/a.apk" from counting as inside "/x/apk". Example:
     * "/x/apk/../b.apk" resolves to "/x/b.apk", which lacks the "/x/apk/" prefix, so the result is
     * false. An IOException counts as outside.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkINfo = cm.getActiveNetworkInfo();
        return networkINfo != null && networkINfo.getType() == ConnectivityManager.TYPE_MOBILE; //判断是否是移动网络
    }


    /**
     * True only when an active network exists and its type is Wi-Fi.
     */
    public boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

}
