/*
 * Collects the home page's picture and text banners and its recommended apps in one object. All
 * three start empty, never null.
 */
package com.le4.bean;

import java.util.ArrayList;

public class HomeRecommendBean {
	private static final long serialVersionUID = 1L;

	public ArrayList<HomeTopPicBean> mHomeTopPicBeans = new ArrayList<HomeTopPicBean>();
	/**
	 * Holds HomeTopPicBean entries too, using the same type as the picture banner list.
	 */
	public ArrayList<HomeTopPicBean> mHomeTopTextBeans = new ArrayList<HomeTopPicBean>();
	public AppInfoBean mAppInfoBeans = new AppInfoBean();

	@Override
	public String toString() {
		return "HomeRecommendBean [mHomeTopPicBeans=" + mHomeTopPicBeans
				+ ",mHomeTopTextBeans="+ mHomeTopTextBeans+ ", mAppInfoBeans=" + mAppInfoBeans + "]";
	}

}
