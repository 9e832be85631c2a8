/*
 * Serializable wallpaper entry holding seven string fields, three int state fields and a nested
 * list of entries of the same type. The fields are public, and the getter/setter pairs read and
 * write those same fields with no checks, so direct field access and accessor calls are
 * interchangeable. Nothing here assigns meaning to the int states; they start at 0 and only change
 * when callers set them.
 */
package com.le4.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class WallpaperBean implements Serializable {
	
private static final long serialVersionUID = 1L;
	
	public String number;
	public String appid;
	public String name;
	public String wallpapericon;
	public String wallpaperpic;
	public String mp3wxsrc;
	public String date;
	
	/**
	 * These three ints default to 0 until a caller sets them, through a setter or directly.
	 */
	public int playstate;
	public int pause;
	public int downstate;
	
	/**
	 * Starts as an empty list; setmWallpaperBeans can replace it with the caller's list or with
	 * null.
	 */
	public ArrayList<WallpaperBean> mWallpaperBeans = new ArrayList<WallpaperBean>();

	/**
	 * Printed under a "ClassTopicBean [...]" label; date is left out, and the nested list is
	 * printed entry by entry through each entry's own toString.
	 */
	@Override
	public String toString() {
		return "ClassTopicBean [number=" + number + ", appid=" + appid
				+ ", name=" + name + ", wallpapericon=" + wallpapericon
				+",wallpaperpic=" + wallpaperpic
				+",mp3wxsrc=" + mp3wxsrc
				+",playstate=" + playstate
				+",pause=" + pause
				+",downstate=" + downstate
				+",mWallpaperBeans=" + mWallpaperBeans+ "]";
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWallpapericon() {
		return wallpapericon;
	}

	public void setWallpapericon(String wallpapericon) {
		this.wallpapericon = wallpapericon;
	}

	public String getWallpaperpic() {
		return wallpaperpic;
	}

	public void setWallpaperpic(String wallpaperpic) {
		this.wallpaperpic = wallpaperpic;
	}

	public String getMp3wxsrc() {
		return mp3wxsrc;
	}

	public void setMp3wxsrc(String mp3wxsrc) {
		this.mp3wxsrc = mp3wxsrc;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getPlaystate() {
		return playstate;
	}

	public void setPlaystate(int playstate) {
		this.playstate = playstate;
	}

	/**
	 * Returns the live list, so changes the caller makes show up in this bean.
	 */
	public ArrayList<WallpaperBean> getmWallpaperBeans() {
		return mWallpaperBeans;
	}

	/**
	 * Keeps the caller's list object itself, so later changes to that list are shared with this
	 * bean.
	 */
	public void setmWallpaperBeans(ArrayList<WallpaperBean> mWallpaperBeans) {
		this.mWallpaperBeans = mWallpaperBeans;
	}

	public int getPause() {
		return pause;
	}

	public void setPause(int pause) {
		this.pause = pause;
	}

	public int getDownstate() {
		return downstate;
	}

	public void setDownstate(int downstate) {
		this.downstate = downstate;
	}
	
	
}
