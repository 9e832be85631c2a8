/*
 * Holds one category of apps, its ids, icon and app count, plus the paging values of the response
 * it came from. It nests a list of further categories.
 */
package com.le4.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassSoftBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String total;
	public String name;
	public String classId;
	public String subclassId;
	/**
	 * Paging values arrive as strings and must be parsed before any arithmetic.
	 */
	public String pages;
	public String currentPage;
	public String headPic;
	public String totalApp; // 应用总数
	public ArrayList<ClassSoftBean> mClassSoftBeans = new ArrayList<ClassSoftBean>();
	public String context; 
	/**
	 * Omits pages, currentPage, headPic and totalApp.
	 */
	@Override
	public String toString() {
		return "ClassSoftBean [total=" + total + ", name=" + name + ", classId=" + classId
				+ ", subclassId=" + subclassId + ", mClassSoftBeans=" + mClassSoftBeans+",context="+context + "]";
	}
}
