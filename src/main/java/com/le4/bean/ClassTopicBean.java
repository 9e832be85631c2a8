/*
 * Holds one topic, with its id, picture, introduction and date, plus the paging values of a list
 * of topics. It nests a list of further ClassTopicBean entries.
 */
package com.le4.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassTopicBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String topicName;
	public String topicId;
	public String pictureSrc; // 专题图片路径
	public ArrayList<ClassTopicBean> mClassTopicBeans = new ArrayList<ClassTopicBean>();
	public String total;
	public String pages;
	public String currentPage;
	public String introduce;
	public String date;
	/**
	 * Omits the paging fields total, pages and currentPage.
	 */
	@Override
	public String toString() {
		return "ClassTopicBean [topicName=" + topicName + ", topicId=" + topicId + ", pictureSrc="
				+ pictureSrc + ", mClassTopicBeans=" + mClassTopicBeans+",introduce="+introduce+",date="+date + "]";
	}

}
