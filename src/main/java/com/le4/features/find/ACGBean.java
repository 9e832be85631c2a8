package com.le4.features.find;

import java.util.ArrayList;

/**
 * The ACG (二次元) screen's answer: status (1 = ok) and data, its categories with a few apps each.
 */
public class ACGBean {

    private int status;
    /**
     * Null when the reply has no data; use it only when the status is 1.
     */
    private ArrayList<ACGItemDataBean> data;

    public int getStatus() {
        return status;
    }

    public ArrayList<ACGItemDataBean> getData() {
        return data;
    }
}
