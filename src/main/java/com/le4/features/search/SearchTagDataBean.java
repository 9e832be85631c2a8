/*
 * Holds a list of SearchTagResultBean entries; the list stays null until setResult is called.
 */
package com.le4.features.search;

import java.util.ArrayList;

public class SearchTagDataBean {

    private ArrayList<SearchTagResultBean> result;

    public ArrayList<SearchTagResultBean> getResult() {
        return result;
    }

    public void setResult(ArrayList<SearchTagResultBean> result) {
        this.result = result;
    }

}
