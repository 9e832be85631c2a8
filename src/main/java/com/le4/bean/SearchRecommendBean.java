/*
 * Holds one suggested search app and can nest a list of further suggestions.
 */
package com.le4.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchRecommendBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String appid;
	public String name;
	public ArrayList<SearchRecommendBean> mList = new ArrayList<SearchRecommendBean>();

	/**
	 * Omits mList, so nested suggestions are not printed.
	 */
	@Override
	public String toString() {
		return "SearchRecommendBean [appid=" + appid + ", name=" + name + "]";
	}

}
