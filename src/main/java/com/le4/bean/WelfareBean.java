/*
 * Serializable welfare item that pairs descriptive and download-link strings with
 * download-progress fields and a nested list of items of the same type.
 */
package com.le4.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class WelfareBean implements Serializable{
	
	private static final long serialVersionUID = 1L;
     public  String appid;
	 public  String name;
	 public  String goodName;
	 public  String downloadUrl;
	 public  String headPictureSrc;
	 public  String consPictureSrc;
	 public  String date;
	 public  String packagename;
	 public  String des;
	  /**
	   * New items start in state 4, the same value DBAdapter.chekApkDownloadState returns when no
	   * download row exists.
	   */
	  public int app_state = 4;
	 //当前进度
		public int currentPrecent;
		//下载大小
		public long download_size;
		//总大小
		public long total_size;	
		//总共大小
		public String filesize;
		
		public ArrayList<WelfareBean> mWelfareBean = new ArrayList<WelfareBean>();
		/**
		 * Prints the progress fields but leaves out total_size and the nested list.
		 */
		@Override
		public String toString() {
			return "WelfareBean [appid=" + appid + ", name=" + name
					+ ", goodName=" + goodName + ", downloadUrl=" + downloadUrl
					+ ",headPictureSrc=" + headPictureSrc
					+ ",consPictureSrc=" + consPictureSrc
					+ ",date=" + date
					+ ",packagename=" + packagename
					+ ",des=" + des
					+ ",app_state=" + app_state
					+ ",currentPrecent=" + currentPrecent
					+ ",download_size=" + download_size
					+ ",filesize=" + filesize
					+ "]";
		}
	 
	 
		  
}
