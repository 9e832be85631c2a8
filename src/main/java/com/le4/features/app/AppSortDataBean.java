/*
 * Holds the response's list of category entries, exposed read-only for AppSortAdapter to display.
 */
package com.le4.features.app;

import java.util.ArrayList;

public class AppSortDataBean {
    private ArrayList<AppSortResultBean> result;

    public ArrayList<AppSortResultBean> getResult() {
        return result;
    }
}
