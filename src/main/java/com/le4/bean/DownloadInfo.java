/*
 * Tracks one download: the app it belongs to, where the file is stored, how much has arrived and
 * how fast, and whether it was paused or interrupted.
 */
package com.le4.bean;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class DownloadInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public int isLocalApp = 0; // 是否是本地已经下载好的安装包
	public String app_id;
	public String appName; // 应用的名称
	public String appDownloadUrl;
	public String app_icon_url;
	public String packageName;// 应用的包名

	public Drawable appIcon = null;
	public int rang = 0;
	public int appcurrentpercent;
	public long downloadSize;
	public int download_state;
	public String fileName; // 下载文件名称
	public String fileDir; // 文件的存放路径

	/**
	 * Defaults to -1, which no real byte count can equal, instead of 0.
	 */
	public long totalSize = -1; // 总大小
	public boolean interrupt = false; // 是否暂停或者中断了
	public long networkSpeed;
	public boolean isShow = false;
	public String totalSizeName;

	/**
	 * Omits app_id, packageName, icon fields, isLocalApp and isShow.
	 */
	@Override
	public String toString() {
		return "DownloadInfo [appName=" + appName + ", appDownloadUrl=" + appDownloadUrl + ", rang=" + rang
				+ ", appcurrentpercent=" + appcurrentpercent + ", fileName=" + fileName + ", fileDir="
				+ fileDir + ", totalSize=" + totalSize + ", interrupt=" + interrupt + ", networkSpeed="
				+ networkSpeed + ", downloadSize=" + downloadSize+",download_state="+download_state+"]";
	}
}
