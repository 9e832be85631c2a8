/*
 * Wraps an AppRankingDataBean so it can sit in a list that asks each item for its view type
 * through a TypeFactory.
 */
package com.le4.features.app;

import com.le4.decorate.TypeFactory;
import com.le4.decorate.Visitable;

public class AppTypeListBean implements Visitable{
    private AppRankingDataBean appRankingDataBean;

    public AppRankingDataBean getAppRankingDataBean() {
        return appRankingDataBean;
    }

    public void setAppRankingDataBean(AppRankingDataBean appRankingDataBean) {
        this.appRankingDataBean = appRankingDataBean;
    }

    @Override
    public int type(TypeFactory typeFactory) {
        return typeFactory.type(this);
    }
}
