/*
 * Holds one ranking category as a plain mutable record: its name, two id strings, a banner string
 * and the list of app result items shown under it. It has no logic of its own. AppTypeListBean
 * wraps an instance so it can be typed through a TypeFactory.
 */
package com.le4.features.app;

import com.le4.features.find.FineAppListBean;

import java.util.ArrayList;

public class AppRankingDataBean {
    private String catename;
    private String bigid;
    private String smallid;
    /**
     * The list is stored and returned as the same reference, so callers share one ArrayList
     * instance.
     */
    private ArrayList<FineAppListBean.DataBean.ResultBean> items;
    private String banner;

    public String getCatename() {
        return catename;
    }

    public void setCatename(String catename) {
        this.catename = catename;
    }

    public String getBigid() {
        return bigid;
    }

    public void setBigid(String bigid) {
        this.bigid = bigid;
    }

    public String getSmallid() {
        return smallid;
    }

    public void setSmallid(String smallid) {
        this.smallid = smallid;
    }

    public ArrayList<FineAppListBean.DataBean.ResultBean> getItems() {
        return items;
    }

    public void setItems(ArrayList<FineAppListBean.DataBean.ResultBean> items) {
        this.items = items;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }
}
