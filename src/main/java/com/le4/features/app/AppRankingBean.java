package com.le4.features.app;

import java.util.ArrayList;

/**
 * Reply of the ecyindex module: a status, a message and the category blocks of the feed.
 */
public class AppRankingBean {
    private int status;
    private String message;
    /**
     * Null when the reply has no data field; check the status first.
     */
    private ArrayList<AppRankingDataBean> data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<AppRankingDataBean> getData() {
        return data;
    }
}
