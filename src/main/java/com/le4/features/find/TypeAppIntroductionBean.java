/*
 * Wraps one app-list result entry so a multi-type adapter can show it as an app introduction card.
 */
package com.le4.features.find;

import com.le4.decorate.TypeFactory;
import com.le4.decorate.Visitable;

public class TypeAppIntroductionBean implements Visitable {

    private FineAppListBean.DataBean.ResultBean resultBean;

    public FineAppListBean.DataBean.ResultBean getResultBean() {
        return resultBean;
    }

    public void setResultBean(FineAppListBean.DataBean.ResultBean resultBean) {
        this.resultBean = resultBean;
    }

    /**
     * Passing this lets the factory's overload for this class choose the view type.
     */
    @Override
    public int type(TypeFactory typeFactory) {
        return typeFactory.type(this);
    }
}
