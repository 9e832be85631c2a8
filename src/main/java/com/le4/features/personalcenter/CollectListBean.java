/*
 * Read-only holder for the favourites answer: getters only, with no checks, so getData may return
 * null and status should be read before the list is used.
 */
package com.le4.features.personalcenter;

import com.le4.features.find.FineAppListBean;

import java.util.ArrayList;

/**
 * 我的收藏列表接口 (module=favlist) 的返回数据：status 1 时 data 是收藏的应用，
 * status 2 时 message 是服务器给的提示。
 */
public class CollectListBean {

    private int status;
    private String message;
    private ArrayList<FineAppListBean.DataBean.ResultBean> data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<FineAppListBean.DataBean.ResultBean> getData() {
        return data;
    }
}
