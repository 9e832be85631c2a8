/*
 * Builds the WeChat cleanup lists off the main thread. scanUserFolder picks account folders under
 * the fixed MicroMsg root and queues their image and video folders, plus the shared Download
 * folder. doInBackground then walks each queued path with travelFilePath, which files every file
 * it finds into the image, video or download group according to the name of the folder the walk
 * started from. A running byte total is posted over EventBus after each file, and at the end the
 * three groups are sorted, reversed and passed to the callback.
 */
package com.le4.features.manage.wechatclean;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;

public class WeChatDataUrlScanTask extends AsyncTask<Void, Void, Void> {

    /**
     * Used as SCAN_LEVEL + 2, so folders from depth 0 to depth 5 below each queued root are
     * listed.
     */
    private final int SCAN_LEVEL = 3;
    private final String WECHAT_FOLDER = "/storage/emulated/0/tencent/MicroMsg/";
    private ArrayList<String> userFolder = new ArrayList<>();
    private final String WECHATE_IMAGE = "image2";
    private final String WECHATE_VIDEO = "video";
    private final String WECHATE_DOWNLOAD_FILE = "Download";
    private WeChatDataCallback mCallback;
    private ArrayList<String> dataUrlList = new ArrayList<>();

    /**
     * One progress object is reused for every post; only its scan size changes between posts.
     */
    private dataProgress msg;
    /**
     * Running byte count across all roots that is never reset, so each post carries the grand
     * total so far.
     */
    private long getAddSize;
    private long tempSize;
    /**
     * Last path segment of the current root, captured at level 0; it decides the group for every
     * file beneath that root, at any depth.
     */
    private String name;

    private WeChatDataInfo imageInfo, videoInfo, downloadInfo;

    public WeChatDataUrlScanTask(WeChatDataCallback callback) {
        mCallback = callback;
        imageInfo = new WeChatDataInfo();
        videoInfo = new WeChatDataInfo();
        downloadInfo = new WeChatDataInfo();
        msg = new dataProgress();
    }

    /**
     * Only children whose names are 30 characters or longer count as account folders, and each one
     * queues its image2 and video paths. The Download path is queued once after the loop, even
     * when the root cannot be listed.
     */
    private void scanUserFolder(File folder) {
        File[] lists = folder.listFiles();
        if (lists != null) {
            for (File f : lists) {
                // 用户目录名较长（>= 30 个字符）
                if (f.getName().length() >= 30) {
                    userFolder.add(f.getAbsolutePath());
                    dataUrlList.add(f.getAbsolutePath() + "/" + WECHATE_IMAGE);
                    dataUrlList.add(f.getAbsolutePath() + "/" + WECHATE_VIDEO);
                }
            }
        }
        dataUrlList.add(WECHAT_FOLDER + "/" + WECHATE_DOWNLOAD_FILE);
    }

    /**
     * Subfolders are entered only when folderSize reports more than zero bytes and level is below
     * 5, so empty or unreadable folders are never walked.
     */
    private void travelFilePath(File root, int level) {

        if (root == null || !root.exists() || level > SCAN_LEVEL + 2) {   //文件不存在或层级过深
            return;
        }

        if (level == 0) {
            name = root.getName();
        }

        WeChatDataInfo si;
        File[] lists = root.listFiles();
        if (lists == null) {
            return;
        }
        for (File f : lists) {
            if (f.isFile()) {
                if (name.equals(WECHATE_IMAGE)) {
                    si = new WeChatDataInfo();
                    si.mSize = f.length();
                    si.name = f.getName();
                    si.mPath = f.getAbsolutePath();
                    imageInfo.dataArrayList.add(si);
                    imageInfo.mSize += si.mSize;
                    imageInfo.name = "聊天图片";
                    imageInfo.tag = "wechat_pic";

                    tempSize = f.length();
                } else if (name.equals(WECHATE_VIDEO)) {
                    si = new WeChatDataInfo();
                    si.mSize = f.length();
                    si.name = f.getName();
                    si.mPath = f.getAbsolutePath();
                    videoInfo.dataArrayList.add(si);
                    videoInfo.mSize += si.mSize;
                    videoInfo.name = "聊天视频";
                    videoInfo.tag = "wechat_video";

                    tempSize = f.length();
                } else if (name.equals(WECHATE_DOWNLOAD_FILE)) {
                    si = new WeChatDataInfo();
                    si.mSize = f.length();
                    si.name = f.getName();
                    si.mPath = f.getAbsolutePath();
                    downloadInfo.dataArrayList.add(si);
                    downloadInfo.mSize += si.mSize;
                    downloadInfo.name = "下载的文件";
                    downloadInfo.tag = "wechat_download";

                    tempSize = f.length();
                }

                // Example: after files of 300 and 200 bytes, the posts carry 300 and then 500.
                getAddSize += tempSize;
                sendScanSize(getAddSize);
            } else if (WeChatDataUrlScanTask.folderSize(f) > 0 && level < SCAN_LEVEL + 2) {
                travelFilePath(f, level + 1);
            }
        }

    }


    private void sendScanSize(long size) {
        msg.setScanSize(size);
        EventBus.getDefault().post(msg);
    }

    /**
     * Sums file lengths recursively. If listFiles returns null, iterating it throws, and the catch
     * returns whatever was summed so far, so an unreadable folder counts as 0.
     */
    public static long folderSize(final File directory) {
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

    /**
     * This runs on the AsyncTask worker thread, so onBegin and onFinish are called from that
     * thread as well. scanUserFolder must run first, because it fills the dataUrlList that the
     * loop walks.
     */
    @Override
    protected Void doInBackground(Void... params) {
        mCallback.onBegin();
        File file = new File(WECHAT_FOLDER);
        scanUserFolder(file);
        for (String getUrl : dataUrlList) {
            travelFilePath(new File(getUrl), 0);
        }

        ArrayList<WeChatDataInfo> arrayList = new ArrayList<>();
        // Sorting uses WeChatDataInfo's own ordering, and reversing yields the opposite of that
        // order. Each group is added even when it is empty, so the callback always receives three
        // entries in image, video, download order.
        Collections.sort(imageInfo.dataArrayList);
        Collections.reverse(imageInfo.dataArrayList);
        arrayList.add(imageInfo);
        Collections.sort(videoInfo.dataArrayList);
        Collections.reverse(videoInfo.dataArrayList);
        arrayList.add(videoInfo);
        Collections.sort(downloadInfo.dataArrayList);
        Collections.reverse(downloadInfo.dataArrayList);
        arrayList.add(downloadInfo);

        mCallback.onFinish(arrayList);

        return null;
    }
}
