/*
 * Carries one result item for the big image ad row; type passes this object to the TypeFactory
 * overload for this class, which returns its view type.
 */
package com.le4.features.find;

import com.le4.decorate.TypeFactory;
import com.le4.decorate.Visitable;

public class TypeBigImageADBean implements Visitable {


    private FineAppListBean.DataBean.ResultBean resultBean;

    public FineAppListBean.DataBean.ResultBean getResultBean() {
        return resultBean;
    }

    public void setResultBean(FineAppListBean.DataBean.ResultBean resultBean) {
        this.resultBean = resultBean;
    }
    @Override
    public int type(TypeFactory typeFactory) {
        return typeFactory.type(this);
    }

    
}
