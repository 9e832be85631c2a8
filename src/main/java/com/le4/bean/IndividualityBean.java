/*
 * Describes one themed category with its main and other pictures and text, a nested list of
 * subcategories, and a TingTypeBean.
 */
package com.le4.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class IndividualityBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String catename;
	public String catepic;// 主图广告位
	public String cateotherPic;// 其他图片
	public String catecons;// 特色简介
	public String catepath;
	public ArrayList<IndividualityBean> mBeans = new ArrayList<IndividualityBean>();
	/**
	 * Starts with an empty TingTypeBean, so it is never null on a new object.
	 */
	public TingTypeBean mTingTypeBean=new TingTypeBean();
	@Override
	public String toString() {
		return "IndividualityBean [catename=" + catename + ", catepic=" + catepic
				+ ", cateotherPic=" + cateotherPic + ", catecons=" + catecons
				+ ", catepath=" + catepath + ",mBeans="+mBeans+",mTingTypeBean="+mTingTypeBean +"]";
	}

}
