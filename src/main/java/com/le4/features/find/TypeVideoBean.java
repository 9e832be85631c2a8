/*
 * Wraps one app result for the video feed row. type() passes this object to the TypeFactory, so
 * the factory's overload for this class chooses the view type.
 */
package com.le4.features.find;

import com.le4.decorate.TypeFactory;
import com.le4.decorate.Visitable;

public class TypeVideoBean implements Visitable {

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
