/*
 * Mixes two roles: one search hit's app data with its download state, and the paging values and
 * list of AppInfoBean hits of a whole search result.
 */
package com.le4.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String total;
	public String pages;
	public String currentPage;
	public String appid;
	public String name;
	public String goodName;
	public String filesize;
	public String downloads;
	public String score;
	public String headPictureSrc;
	public String downloadUrl;
	/**
	 * Used under this spelling everywhere, including the toString label.
	 */
	public String pageckageName;

	/**
	 * Defaults to -1, not the 4 used by AppDetailBean and AppInfo; in WelfareAdapter a state of -1
	 * shows the waiting label.
	 */
	public int app_state = -1;
	public int currentPrecent;
	public int download_size;// 当前下载大小
	public int total_size; // 应用总大小

	public String versiontype; // 付费应用标识
	public ArrayList<AppInfoBean> appInfoBeans = new ArrayList<AppInfoBean>();

	/**
	 * Covers every field, with versiontype printed last.
	 */
	@Override
	public String toString() {
		return "SearchBean [total=" + total + ", pages=" + pages
				+ ", currentPage=" + currentPage + ", appid=" + appid
				+ ", name=" + name + ", goodName=" + goodName + ", filesize="
				+ filesize + ", downloads=" + downloads + ", score=" + score
				+ ", headPictureSrc=" + headPictureSrc + ", downloadUrl="
				+ downloadUrl + ", pageckageName=" + pageckageName
				+ ", app_state=" + app_state + ", currentPrecent="
				+ currentPrecent + ", download_size=" + download_size
				+ ", total_size=" + total_size + ", appInfoBeans="
				+ appInfoBeans + ",versiontype=" + versiontype + "]";
	}

}
