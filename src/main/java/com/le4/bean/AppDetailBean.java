/*
 * Carries the details of one app: identity, store texts, download link and screenshots, a live
 * download state and progress, and two nested recommendation lists. It is Serializable so one
 * object can be passed whole.
 */
package com.le4.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AppDetailBean implements Serializable {

	/**
	 * A fixed version id keeps serialized objects readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	public String appid; // 软件的唯一标识id
	public String name; // 软件名字
	public String goodName;
	/**
	 * Pre-set to an empty list, like imageList and both recommendation fields, so a freshly made
	 * bean has no null collections.
	 */
	public ArrayList<String> tag = new ArrayList<String>();
	// 软件平台id
	public String platformId;
	public String filesize; // APP大小
	public String intro; // 软件介绍
	public String modifyTime; // 软件更新时间
	public String downloads; // 下载次数
	public String score; // 平均评分
	public String downloadUrl; // 下载地址
	public String headPictureSrc; // 软件图标

	/**
	 * Defaults to 4, a value beyond those listed after it; a state of 4 in WelfareAdapter shows
	 * the download label.
	 */
	public int app_state = 4; // 应用状态；0.正在下载，1.下载完成，2.暂停，3.打开
	public int currentPrecent; // 当前下载进度
	public String isCollected;
	public int download_size;// 当前下载大小
	public int total_size; // 应用总大小
	public String packageName; // 包名
	public String versionCode;
	public String version;
	public String sdkVersion; // 适用的手机sdk版本
	public String versiontype; // 付费应用标识
	public String shareUrl;// 分享链接
	public ArrayList<String> imageList = new ArrayList<String>(); // 软件对应的多张截图
	public AppInfoBean recommendAppInfoBeans = new AppInfoBean();// 相关推荐列表
	public AppInfoBean hotrecommendAppInfoBeans = new AppInfoBean();// 推荐阅读列表
	public String isAchievementTaskApp;
	public String classid; // 一级分类id
	public String subclassid; // 二级分类id
	/**
	 * Leaves out tag, imageList, the download state and sizes, and the paging fields, so these
	 * never show in a log.
	 */
	@Override
	public String toString() {
		return "AppDetailBean [appid=" + appid + ", name=" + name + ", goodName=" + goodName + ", platformId=" + platformId + ", filesize=" + filesize + ", intro=" + intro
				+ ", modifyTime=" + modifyTime + ", downloads=" + downloads + ", score=" + score + ", downloadUrl=" + downloadUrl + ", headPictureSrc=" + headPictureSrc
				+ ", packageName=" + packageName + ", versionCode=" + versionCode + ", version=" + version + ", sdkVersion=" + sdkVersion
				+ ",versiontype=" + versiontype + ",recommendAppInfoBeans=" + recommendAppInfoBeans + ",hotrecommendAppInfoBeans=" + hotrecommendAppInfoBeans + "]";
	}
}
