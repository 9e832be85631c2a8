package com.le4.bean;

import java.util.ArrayList;

/**
 * One app of a server list (name, icon, APK address, package...) with its download state on this
 * phone; a list bean carries the entries in appInfoBeans. States: -1 waiting, 0 downloading,
 * 1 downloaded (install), 2 paused, 3 installed (open), 4 not downloaded, 5 failed.
 */
public class AppInfoBean {

	public String appid;
	public String name;
	public String goodName;
	public String filesize;
	public String downloads;
	public String score;
	public String downloadUrl;
	public String headPictureSrc;
	public String pageckageName;
	public String app_introduction;
	public String versiontype;
	public String type;
	/**
	 * Starts at 4, not downloaded, until a list or the download queue says otherwise.
	 */
	public int app_state = 4;
	public int currentPrecent;
	public long download_size;
	public long total_size;
	/**
	 * Starts empty, not null; it holds entries only on a list bean.
	 */
	public ArrayList<AppInfoBean> appInfoBeans = new ArrayList<AppInfoBean>();

}
