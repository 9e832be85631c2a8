/*
 * Holds one category row from the response: its name, the two ids sent on when its type label is
 * tapped, and the apps it lists.
 */
package com.le4.features.find;

import java.util.ArrayList;

public class ACGItemDataBean {


    private String catename;
    private String bigid;
    private String smallid;
    private ArrayList<FineAppListBean.DataBean.ResultBean> items;

    public String getCatename() {
        return catename;
    }

    public String getBigid() {
        return bigid;
    }

    public String getSmallid() {
        return smallid;
    }

    public ArrayList<FineAppListBean.DataBean.ResultBean> getItems() {
        return items;
    }
}
