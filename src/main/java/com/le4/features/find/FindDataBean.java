/*
 * Holds one response for the find page: carousel pictures, recommended app rows and an index icon
 * string. The package-private getters return the stored lists directly.
 */
package com.le4.features.find;

import java.util.ArrayList;

public class FindDataBean {
    ArrayList<FindCarouselBean> focusPicture;
    ArrayList<FineAppListBean.DataBean.ResultBean> recommendAppList;
    String indexgameicon;

    ArrayList<FindCarouselBean> getFocusPicture() {
        return focusPicture;
    }

    ArrayList<FineAppListBean.DataBean.ResultBean> getRecommendAppList() {
        return recommendAppList;
    }

    String getIndexgameicon() {
        return indexgameicon;
    }
}
