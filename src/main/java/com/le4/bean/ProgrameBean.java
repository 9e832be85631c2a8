/*
 * Holds one running process for the speed-up list (its icon, label, process id, memory use and
 * package name), set and read through plain accessors.
 */
package com.le4.bean;

import android.graphics.drawable.Drawable;

/**
 * A running process as the speed-up screen lists it.
 */
public class ProgrameBean {

	private Drawable icon;
	private String name;
	private String pid;
	/**
	 * Memory use is kept as a String, so its unit and format are whatever the setter passed in.
	 */
	private String memory;
	private String packagename;

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getMemory() {
		return memory;
	}

	public void setMemory(String memory) {
		this.memory = memory;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}
}
