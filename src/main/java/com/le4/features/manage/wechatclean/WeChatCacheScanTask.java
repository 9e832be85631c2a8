/*
 * Measures cache folders under a fixed storage root in the background and reports them in four
 * categories. doInBackground first lists the root, keeping each entry whose name has at least 30
 * characters and queuing six named subfolders of it. Each existing subfolder is then sized
 * recursively and filed by its name into one of four WeChatDataInfo groups. A running byte total
 * is posted over EventBus after each folder. Finally each group's children are reordered, and the
 * four groups are passed to onFinish on the worker thread.
 */
package com.le4.features.manage.wechatclean;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;

public class WeChatCacheScanTask extends AsyncTask<Void, Void, Void> {
    private final int SCAN_LEVEL = 3;

    private final String WECHAT_FOLDER = "/storage/emulated/0/tencent/MicroMsg/";
    private final String WECHATE_CACHE_UP = "openapi";
    private final String WECHATE_CACHE_MIDDLE = "diskcache";
    private final String WECHATE_CACHE_DOWN = "CheckResUpdate";
    private final String WECHATE_FAVORITE_FILE = "favorite";
    private final String WECHATE_OTHER = "emoji";
    private final String WECHATE_MOMENTS_CACHE = "sns";

    private ArrayList<String> userFolder = new ArrayList<>();

    private WeChatDataCallback mCallback;
    private String name;

    /**
     * Candidate paths, six for each kept entry in queuing order; some may not exist on disk.
     */
    private ArrayList<String> dataUrlList = new ArrayList<>();
    private cacheProgress msg;

    /**
     * Running byte total sent with each progress event; it only grows during a run.
     */
    private long tempSize;


    /**
     * One accumulator per category; each collects matching folders as children and sums their
     * sizes.
     */
    private WeChatDataInfo cacheInfo;
    private WeChatDataInfo tempInfo;
    private WeChatDataInfo publicAccountsInfo;
    private WeChatDataInfo momentsInfo;

    public WeChatCacheScanTask(WeChatDataCallback callback) {
        mCallback = callback;
        cacheInfo = new WeChatDataInfo();
        tempInfo = new WeChatDataInfo();
        publicAccountsInfo = new WeChatDataInfo();
        momentsInfo = new WeChatDataInfo();
    }

    /**
     * Keeps only entries whose names have 30 or more characters, files included; for one such
     * entry it queues six paths, from <entry>/openapi through <entry>/sns.
     */
    private void scanUserFolder(File cacheFolder) {
        File[] lists = cacheFolder.listFiles();
        // folder missing or unreadable
        if (lists == null) {
            return;
        }

        for (File file : lists) {
            if (file.getName().length() >= 30) {
                userFolder.add(file.getAbsolutePath());
                dataUrlList.add(file.getAbsolutePath() + "/" + WECHATE_CACHE_UP);
                dataUrlList.add(file.getAbsolutePath() + "/" + WECHATE_CACHE_MIDDLE);
                dataUrlList.add(file.getAbsolutePath() + "/" + WECHATE_CACHE_DOWN);
                dataUrlList.add(file.getAbsolutePath() + "/" + WECHATE_FAVORITE_FILE);
                dataUrlList.add(file.getAbsolutePath() + "/" + WECHATE_OTHER);
                dataUrlList.add(file.getAbsolutePath() + "/" + WECHATE_MOMENTS_CACHE);
            }
        }
    }

    /**
     * Measures one candidate path and skips missing paths and plain files. With count 0, the
     * path's own name becomes the category key, and doInBackground always passes 0. A match adds a
     * child holding the folder's recursive size to its category, then posts progress.
     */
    private void travelUrlPath(File path, int count) {
        if (path == null || !path.exists()) {
            return;
        }

        if (count == 0) {
            name = path.getName();
        }

        if (path.isDirectory()) {
            WeChatDataInfo info;
            // The three cache folder names share one category; each remaining name has its own.
            if (name.equals(WECHATE_CACHE_UP) || name.equals(WECHATE_CACHE_MIDDLE)
                    || name.equals(WECHATE_CACHE_DOWN)) {
                info = new WeChatDataInfo();
                info.mSize = folderSize(path);
                info.name = path.getName();
                info.mPath = path.getAbsolutePath();
                cacheInfo.dataArrayList.add(info);
                cacheInfo.mSize = cacheInfo.mSize + folderSize(path);
                cacheInfo.name = "微信缓存";
                cacheInfo.tag = "wechat_cache";
                // Adds this folder's own size to the running progress total.
                tempSize = tempSize + info.mSize;
            } else if (name.equals(WECHATE_FAVORITE_FILE)) {
                info = new WeChatDataInfo();
                info.mSize = folderSize(path);
                info.name = path.getName();
                info.mPath = path.getAbsolutePath();
                tempInfo.dataArrayList.add(info);
                tempInfo.mSize = tempInfo.mSize + folderSize(path);
                tempInfo.name = "收藏夹缓存";
                tempInfo.tag = "wechat_favorite";
                tempSize = tempSize + tempInfo.mSize;
            } else if (name.equals(WECHATE_OTHER)) {
                info = new WeChatDataInfo();
                info.mSize = folderSize(path);
                info.name = path.getName();
                info.mPath = path.getAbsolutePath();
                publicAccountsInfo.dataArrayList.add(info);
                publicAccountsInfo.mSize = publicAccountsInfo.mSize + folderSize(path);
                publicAccountsInfo.name = "其他缓存";
                publicAccountsInfo.tag = "wechat_other";
                tempSize = tempSize + publicAccountsInfo.mSize;
            } else if (name.equals(WECHATE_MOMENTS_CACHE)) {
                info = new WeChatDataInfo();
                info.mSize = folderSize(path);
                info.name = path.getName();
                info.mPath = path.getAbsolutePath();
                momentsInfo.dataArrayList.add(info);
                momentsInfo.mSize = momentsInfo.mSize + folderSize(path);
                momentsInfo.name = "朋友圈缓存";
                momentsInfo.tag = "wechat_moments";
                tempSize = tempSize + momentsInfo.mSize;
            }

            sendScanSize(tempSize);
        }
    }

    /**
     * Posts to the default EventBus, so subscribers get the same object each time with its size
     * overwritten.
     */
    private void sendScanSize(long scanSize) {
        msg.setScanSize(scanSize);
        EventBus.getDefault().post(msg);
    }

    /**
     * Sums file lengths in bytes recursively; for example, a folder with a 4 KB file and a
     * subfolder holding a 2 KB file gives 6144. An unreadable folder adds 0, because its null
     * listing throws inside the try and the exception is caught.
     */
    public static long folderSize(File directory) {
        long length = 0;
        try {
            for (File file : directory.listFiles()) {
                if (file.isFile())
                    length += file.length();
                else
                    length += folderSize(file);
            }
        } catch (Exception e) {

        }

        return length;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Callbacks run on this worker thread, not the main thread; this task never calls
        // onProgress.
        mCallback.onBegin();

        File cacheFolder = new File(WECHAT_FOLDER);
        scanUserFolder(cacheFolder);
        // Must be created before the travel loop, since each measured directory posts it.
        msg = new cacheProgress();

        for (String url : dataUrlList) {
            File file = new File(url);
            travelUrlPath(file, 0);
        }

        // All four groups are always returned, even empty ones; an empty group keeps a null name
        // and tag, because those are set only when a folder matches.
        ArrayList<WeChatDataInfo> listTemp = new ArrayList<>();

        // compareTo treats every pair as equal, so the stable sort keeps scan order and the
        // reverse leaves children in reverse scan order.
        Collections.sort(cacheInfo.dataArrayList);
        Collections.reverse(cacheInfo.dataArrayList);
        listTemp.add(cacheInfo);

        Collections.sort(tempInfo.dataArrayList);
        Collections.reverse(tempInfo.dataArrayList);
        listTemp.add(tempInfo);

        Collections.sort(publicAccountsInfo.dataArrayList);
        Collections.reverse(publicAccountsInfo.dataArrayList);
        listTemp.add(publicAccountsInfo);

        Collections.sort(momentsInfo.dataArrayList);
        Collections.reverse(momentsInfo.dataArrayList);
        listTemp.add(momentsInfo);

        mCallback.onFinish(listTemp);
        return null;
    }

}
