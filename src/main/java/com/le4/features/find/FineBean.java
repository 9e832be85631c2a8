package com.le4.features.find;

import java.util.ArrayList;

/**
 * A "home" list of one kind (module and cate): status (1 = ok) and data.recommendAppList, the apps.
 */
public class FineBean {

    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Reuses FineAppListBean's result type. It stays null when the reply has no
         * recommendAppList, so callers check before use.
         */
        private ArrayList<FineAppListBean.DataBean.ResultBean> recommendAppList;

        public ArrayList<FineAppListBean.DataBean.ResultBean> getRecommendAppList() {
            return recommendAppList;
        }
    }
}
