package com.le4.features.manage.trashclean;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能:全盘扫描垃圾文件. Walks external storage for log files (.log), temporary files (.tmp,
 * .temp) and thumbnail caches (.thumbdata files and the files of .thumbnails folders), reports each
 * file found, posts the running total as a trashProgress event, and finishes with one group per
 * kind that has files.
 */
public class OverallScanTask extends AsyncTask<Void, Void, Void> {

    /**
     * Folders are entered from level 0 (the storage root) down to this level.
     */
    private static final int SCAN_LEVEL = 5;

    private IScanCallback mCallback;
    private File mRoot;
    private TrashCleanListBean mLogGroup = new TrashCleanListBean();
    private TrashCleanListBean mTmpGroup = new TrashCleanListBean();
    private TrashCleanListBean mThumbGroup = new TrashCleanListBean();
    private long mScanSize;

    public OverallScanTask(IScanCallback callback) {
        mCallback = callback;
        mRoot = Environment.getExternalStorageDirectory();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // All three callbacks run on the background thread, not the main thread.
        mCallback.onBegin();
        travelPath(mRoot, 0);

        // Groups go out in the order thumbnails, temporary, logs.
        ArrayList<TrashCleanListBean> result = new ArrayList<>();
        // Only groups with files are handed over: the receiver files a group by its first child.
        if (mThumbGroup.mChildren.size() > 0) {
            result.add(mThumbGroup);
        }
        if (mTmpGroup.mChildren.size() > 0) {
            result.add(mTmpGroup);
        }
        if (mLogGroup.mChildren.size() > 0) {
            result.add(mLogGroup);
        }
        mCallback.onFinish(result);
        return null;
    }

    private void travelPath(File dir, int level) {
        // Level 0 is the storage root, so files up to five folders below it are read. After cancel
        // the walk stops, but onFinish still gets what was found.
        if (dir == null || level > SCAN_LEVEL || isCancelled()) {
            return;
        }
        File[] files = dir.listFiles();
        // listFiles gives null for a folder that cannot be read, and that folder is skipped.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                travelPath(file, level + 1);
                continue;
            }
            TrashCleanListBean group = groupOf(file);
            if (group == null) {
                continue;
            }
            TrashCleanListBean info = new TrashCleanListBean();
            info.mPath = file.getAbsolutePath();
            info.mSize = file.length();
            group.mChildren.add(info);
            group.mSize += info.mSize;
            mScanSize += info.mSize;
            mCallback.onProgress(info);
            // One event per file, carrying the running total rather than the file's own size.
            trashProgress progress = new trashProgress();
            progress.setScanSize(mScanSize);
            EventBus.getDefault().post(progress);
        }
    }

    /**
     * The group a file belongs to, or null when it is not trash.
     */
    private TrashCleanListBean groupOf(File file) {
        String name = file.getName();
        // The checks run in this order, so a .log file inside .thumbnails counts as a log.
        if (name.endsWith(".log")) {
            return mLogGroup;
        }
        if (name.endsWith(".tmp") || name.endsWith(".temp")) {
            return mTmpGroup;
        }
        File parent = file.getParentFile();
        // Matches names that start or end with .thumbdata, and any file whose folder is named
        // .thumbnails.
        if (name.startsWith(".thumbdata") || name.endsWith(".thumbdata")
                || (parent != null && parent.getName().equals(".thumbnails"))) {
            return mThumbGroup;
        }
        return null;
    }
}
