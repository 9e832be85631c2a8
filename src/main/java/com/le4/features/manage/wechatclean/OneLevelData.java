package com.le4.features.manage.wechatclean;

import java.util.ArrayList;

/**
 * 微信清理分组: a titled group of scanned categories shown as one group of the expandable list.
 */
public class OneLevelData {

    private String title;
    /**
     * Null until setList. Set it before the group reaches ExPandableListViewAdapter, which reads
     * its size.
     */
    private ArrayList<WeChatDataInfo> list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<WeChatDataInfo> getList() {
        return list;
    }

    public void setList(ArrayList<WeChatDataInfo> list) {
        this.list = list;
    }
}
