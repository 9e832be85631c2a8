/*
 * Describes one app for installed-app lists and updates: the installed version next to the newer
 * version, icon and download URL, a download state with progress and byte counts, and flags for
 * selection and display. Its afinal annotations map it to the installed_app table, keyed by
 * package name. Fields are public and also have getters and setters.
 */
package com.le4.bean;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "installed_app")
public class AppInfo {

	/**
	 * Starts as an empty string, like packageName and versionName, so these three are not null on
	 * a new object.
	 */
	public String appName = "";// 名称
	/**
	 * Makes packageName the primary key, stored in the column myId, so there is one row per
	 * package.
	 */
	@Id(column = "myId")
	public String packageName = "";// 包名
	/**
	 * Held as a string, while the installed versionCode is an int, so comparing the two needs a
	 * conversion.
	 */
	public String newVersionCode;
	public String versionName = "";// 版本名称
	public String newVersionName;
	public int versionCode = 0;// 版本号整形
	public Drawable appIcon = null;// 图标
	public String headPictureSrc;// 图标下载路径
	public boolean isShow = false;
	public String appid;
	public String downloadUrl;// 更新的APK下载地址
	public String version;
	/**
	 * Defaults to 4, the same starting state used by AppDetailBean.
	 */
	public int app_state = 4;
	public int currentPrecent;
	/**
	 * A long here, unlike the int sizes in AppDetailBean and SearchBean, so files over 2 GB do not
	 * overflow.
	 */
	public long download_size; // 当前下载大小
	public long total_size; // 应用总大小
	public String newAppsize;
	public String oldAppsize;

	public int app_install_location = 0;// 安装位置

	/**
	 * Lets one AppInfo carry a nested list of further AppInfo entries; it starts empty, never
	 * null.
	 */
	public ArrayList<AppInfo> mAppInfos = new ArrayList<AppInfo>();

	public boolean isUserApp; // 是否是用户应用
	public boolean isChecked; // 是否勾选

	/**
	 * Includes mAppInfos, so every nested entry is printed through its own toString; isUserApp and
	 * isChecked are left out.
	 */
	@Override
	public String toString() {
		return "AppInfo [appName=" + appName + ", packageName=" + packageName + ", newVersionCode=" + newVersionCode + ", versionName=" + versionName + ", newVersionName="
				+ newVersionName + ", versionCode=" + versionCode + ", appIcon=" + appIcon + ", headPictureSrc=" + headPictureSrc + ", isShow=" + isShow + ", appid="
				+ appid + ", downloadUrl=" + downloadUrl + ", version=" + version + ", app_state=" + app_state + ", currentPrecent=" + currentPrecent + ", download_size="
				+ download_size + ", total_size=" + total_size + ", app_install_location=" + app_install_location + ", mAppInfos=" + mAppInfos
				+ ",newAppsize=" + newAppsize + ",oldAppsize=" + oldAppsize + "]";
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getNewVersionCode() {
		return newVersionCode;
	}

	public void setNewVersionCode(String newVersionCode) {
		this.newVersionCode = newVersionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getNewVersionName() {
		return newVersionName;
	}

	public void setNewVersionName(String newVersionName) {
		this.newVersionName = newVersionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	public String getHeadPictureSrc() {
		return headPictureSrc;
	}

	public void setHeadPictureSrc(String headPictureSrc) {
		this.headPictureSrc = headPictureSrc;
	}

	/**
	 * Named without the field's "is" prefix, like setShow, so bean tools see a property called
	 * "show".
	 */
	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getNewAppsize() {
		return newAppsize;
	}

	public void setNewAppsize(String newAppsize) {
		this.newAppsize = newAppsize;
	}

	public String getOldAppsize() {
		return oldAppsize;
	}

	public void setOldAppsize(String oldAppsize) {
		this.oldAppsize = oldAppsize;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getApp_state() {
		return app_state;
	}

	public void setApp_state(int app_state) {
		this.app_state = app_state;
	}

	public int getCurrentPrecent() {
		return currentPrecent;
	}

	public void setCurrentPrecent(int currentPrecent) {
		this.currentPrecent = currentPrecent;
	}

	public long getDownload_size() {
		return download_size;
	}

	public void setDownload_size(long download_size) {
		this.download_size = download_size;
	}

	public long getTotal_size() {
		return total_size;
	}

	public void setTotal_size(long total_size) {
		this.total_size = total_size;
	}

	public int getApp_install_location() {
		return app_install_location;
	}

	public void setApp_install_location(int app_install_location) {
		this.app_install_location = app_install_location;
	}

	public ArrayList<AppInfo> getmAppInfos() {
		return mAppInfos;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show up here.
	 */
	public void setmAppInfos(ArrayList<AppInfo> mAppInfos) {
		this.mAppInfos = mAppInfos;
	}

	/**
	 * Bean tools read this pair as a property called "userApp", and the isChecked pair as
	 * "checked".
	 */
	public boolean isUserApp() {
		return isUserApp;
	}

	public void setUserApp(boolean isUserApp) {
		this.isUserApp = isUserApp;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

}
