package com.le4.features.manage.trashclean;

import java.util.ArrayList;

/**
 * 功能:垃圾文件bean. A found file (mPath, mSize), or a group of found files of one kind whose
 * mChildren holds them and whose mSize is their total.
 */
public class TrashCleanListBean {

    public String mPath;
    public long mSize;
    /**
     * Empty, never null, for a single file. A group's mSize is the sum of these.
     */
    public ArrayList<TrashCleanListBean> mChildren = new ArrayList<>();

}
