/*
 * One junk group: display name, summed size in bytes and found items; GROUP_* values key the
 * activity's group map.
 */
package com.le4.features.manage.trashclean;

import java.util.ArrayList;

/**
 * 功能:垃圾清理bean
 */
public class TrashCleanBean {

    public static final int GROUP_CACHE = 0;
    public static final int GROUP_TMP = 1;
    public static final int GROUP_LOG = 2;
    public String mName;
    public long mSize;
    public ArrayList<TrashCleanListBean> mChildren;

}
