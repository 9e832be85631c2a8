package com.le4.features.app;

/**
 * Reply of the categories_list module: a status and the category entries.
 */
public class AppSortBean {
    private int status;
    /**
     * Null when the reply has no data; read it only after checking the status.
     */
    private AppSortDataBean data;

    public int getStatus() {
        return status;
    }

    public AppSortDataBean getData() {
        return data;
    }
}
