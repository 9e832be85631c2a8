package com.le4.features.find;

import java.util.ArrayList;

/**
 * A list of apps sent as data itself: status (1 = ok) and data, the apps.
 */
public class FineBaseListBean {

    private int status;
    /**
     * Uses the same item type as FineAppListBean's results, so either reply yields interchangeable
     * app items.
     */
    private ArrayList<FineAppListBean.DataBean.ResultBean> data;

    public int getStatus() {
        return status;
    }

    public ArrayList<FineAppListBean.DataBean.ResultBean> getData() {
        return data;
    }
}
