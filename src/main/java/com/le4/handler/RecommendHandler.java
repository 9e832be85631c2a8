/*
 * Turns the home-recommendation JSON reply into a HomeRecommendBean holding app entries, focus
 * pictures and scrolling-text items, or into an ErrorBean. The constructor snapshots the
 * downloader's queue size and its list of downloading URLs. parseJSON then gives each app an
 * app_state by checking that snapshot, the stored download state, the installed package names and
 * the apk expected in the download folder. Status "1" fills the bean, "2" returns the server's
 * code and message, and any other status returns the empty bean. Any JSONException, including a
 * required key missing from one item, drops everything parsed so far and yields a blank ErrorBean.
 */
package com.le4.handler;

import android.content.Context;

import com.le4.bean.AppInfoBean;
import com.le4.bean.HomeRecommendBean;
import com.le4.bean.HomeTopPicBean;
import com.le4.database.DBAdapter;
import com.le4.download.DownloadUitls;
import com.le4.util.BusinessUtils;
import com.util.base.BaseJSONObjectHandler;
import com.util.bean.ErrorBean;

import java.io.File;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendHandler extends BaseJSONObjectHandler{
	private Context mContext;
	/** 当前正在下载的数量*/
	private int currentDownloadingSize = 0; 
	/**
	 * URLs the downloader reported as in progress when this handler was built; this class only
	 * reads them.
	 */
	private LinkedList<String> downloadLinkedList;
	private DBAdapter mAdapter;
	/**
	 * Both download values are read once here, so a handler reused later still sees the download
	 * queue as it was at construction.
	 */
	public RecommendHandler(Context mContext){
		this.mContext=mContext;
		currentDownloadingSize = DownloadUitls.getInstance().size();
		downloadLinkedList = DownloadUitls.getDownloadingUrl();
	}
	@Override
	public Object parseJSON(JSONObject buffer) {
		Object o = null;
		HomeRecommendBean homeRecommendBean = new HomeRecommendBean();
		try {
			String status=buffer.getString("status");
			if(status.equals("1")){
					// The database handle is fetched only for a successful reply and supplies the
					// stored download state for each URL.
					mAdapter = DBAdapter.getInstance(mContext, 1);
					
					JSONObject data=buffer.getJSONObject("data");
					// A null or absent list is skipped, which leaves the app list empty while the
					// picture and text sections are still read.
					if(!data.isNull("recommendAppList")){
						JSONArray recommendAppList=data.getJSONArray("recommendAppList");
						int lenght=recommendAppList.length();
						if(lenght>0){
							for(int i=0;i<lenght;i++){
								AppInfoBean itemAppInfoBean=new AppInfoBean();
								JSONObject item=recommendAppList.getJSONObject(i);
								itemAppInfoBean.appid=item.getString("appid");
								itemAppInfoBean.name=item.getString("name");
								itemAppInfoBean.goodName=item.getString("goodName");
								itemAppInfoBean.filesize=item.getString("filesize");
								itemAppInfoBean.downloads = item.getString("downloads");
								itemAppInfoBean.score=item.getString("score");
								itemAppInfoBean.downloadUrl=item.getString("downloadUrl");
								itemAppInfoBean.headPictureSrc=item.getString("headPictureSrc");
								itemAppInfoBean.pageckageName=item.getString("package");
								itemAppInfoBean.app_introduction = item.getString("des");
								// The expected apk path is the download folder joined directly to
								// the file name taken from the URL, with no separator added, so it
								// relies on the folder string ending in one.
								String fileName = BusinessUtils.getFileNameFromUrl(itemAppInfoBean.downloadUrl);
								String fileDir = DownloadUitls.getDownloadPath(mContext);
								File file = new File(fileDir+fileName);
								int state_from_db = mAdapter.chekApkDownloadState(itemAppInfoBean.downloadUrl);
								// An installed package starts at state 3. It moves to 1 only when
								// its package info is found, the local apk is complete and that
								// apk's versionCode is higher. For example, installed 5 and file 7
								// gives 1, while 7 and 7 stays 3.
								if(BusinessUtils.getInstallAppPackageName().contains(itemAppInfoBean.pageckageName)){
									itemAppInfoBean.app_state = 3;
									if(BusinessUtils.getPackageInfo(mContext, itemAppInfoBean.pageckageName)!=null){
										if(BusinessUtils.isCompleteApk(mContext, file.getAbsolutePath())){
											if(BusinessUtils.getPackageInfo(mContext, itemAppInfoBean.pageckageName).versionCode<BusinessUtils.getLocalApkVersionCode(mContext, file.getAbsolutePath()).versionCode){
												itemAppInfoBean.app_state = 1;
											}
										}
									}
								}else{
									// A package that is not installed takes the stored state, but
									// a complete apk on disk overrides it to 1 whatever was
									// stored.
									itemAppInfoBean.app_state = state_from_db;
									if(BusinessUtils.isCompleteApk(mContext, file.getAbsolutePath())){
										itemAppInfoBean.app_state = 1;
									}
								}
								// State 4 can only come from the stored state when isCompleteApk
								// returned false. It becomes 2 when the file exists at all.
								if(itemAppInfoBean.app_state==4&&file.exists()){
									itemAppInfoBean.app_state = 2;
								}
								// State 0 becomes 2 unless the downloader snapshot is non-empty
								// and contains this URL. For example, with 3 downloads running and
								// this URL absent, 0 becomes 2.
								if((itemAppInfoBean.app_state==0&&currentDownloadingSize==0)||(itemAppInfoBean.app_state==0&&!downloadLinkedList.contains(itemAppInfoBean.downloadUrl))){
									itemAppInfoBean.app_state = 2;
								}
								homeRecommendBean.mAppInfoBeans.appInfoBeans.add(itemAppInfoBean);
							}
						}
					}
					// Focus pictures map focusPictureName to title and mixed to url. All four keys
					// are required per item.
					if(!data.isNull("focusPicture")){
						JSONArray focusPicture=data.getJSONArray("focusPicture");
						int focusPicturelenght=focusPicture.length();
						if(focusPicturelenght>0){
							for(int i=0;i<focusPicturelenght;i++){
								HomeTopPicBean homeTopPicBean=new HomeTopPicBean();
								JSONObject item=focusPicture.getJSONObject(i);
								homeTopPicBean.title=item.getString("focusPictureName");
								homeTopPicBean.url=item.getString("mixed");
								homeTopPicBean.date=item.getString("date");
								homeTopPicBean.pictureSrc=item.getString("pictureSrc");
								homeRecommendBean.mHomeTopPicBeans.add(homeTopPicBean);
							}
						}
					}
					
					// Scroll-text entries reuse HomeTopPicBean and the same four keys as focus
					// pictures, but they go into mHomeTopTextBeans.
					if(!data.isNull("scrolltext")){
						JSONArray focusPicture = data.getJSONArray("scrolltext");
							int focusPicturelenght = focusPicture.length();
							if(focusPicturelenght > 0){
								for(int i = 0;i<focusPicturelenght;i++){
									HomeTopPicBean homeTopTextBean = new HomeTopPicBean();
									JSONObject item = focusPicture.getJSONObject(i);
									homeTopTextBean.title = item.getString("focusPictureName");
									homeTopTextBean.url = item.getString("mixed");
									homeTopTextBean.date = item.getString("date");
									homeTopTextBean.pictureSrc = item.getString("pictureSrc");
									homeRecommendBean.mHomeTopTextBeans.add(homeTopTextBean);
								}
								
							}
					}
			}else if(status.equals("2")){
				// Status "2" returns immediately, before the success bean is assigned.
				ErrorBean bean=new ErrorBean();
				bean.error_code=buffer.getInt("code");
				bean.error_message=buffer.getString("message");
				return bean;
			}
			o=homeRecommendBean;
		} catch (JSONException e) {
			// The cause and any partial data are dropped, so callers see only a blank ErrorBean.
			o=new ErrorBean();
		}
		return o;
	}

}
