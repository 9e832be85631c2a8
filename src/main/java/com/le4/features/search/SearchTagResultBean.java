package com.le4.features.search;

/**
 * 一个搜索标签 (SearchTagDataBean 的 result 元素)，字段与 SearchTagBean.DataBean.ResultBean 相同。
 */
public class SearchTagResultBean {

    private String name;
    private String appid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }
}
