/*
 * Describes one category entry from the classification response: its id, name, total, icon and
 * second picture, two text fields and a list of app items. It has only getters, so its fields are
 * filled by whatever builds it from the response. AppSortAdapter reads headPic, name and classId.
 */
package com.le4.features.app;

import com.le4.features.find.FineAppListBean;

import java.util.ArrayList;

public class AppSortResultBean {
    private ArrayList<FineAppListBean.DataBean.ResultBean> items;
    private String classId;
    private String name;
    private int total;
    private String headPic;
    private String otherPic;
    private String cons;
    private String date;

    public int getTotal() {
        return total;
    }

    public String getName() {
        return name;
    }

    public String getCons() {
        return cons;
    }

    public String getDate() {
        return date;
    }

    public String getClassId() {
        return classId;
    }

    public String getHeadPic() {
        return headPic;
    }

    public String getOtherPic() {
        return otherPic;
    }

    public ArrayList<FineAppListBean.DataBean.ResultBean> getItems() {
        return items;
    }
}
