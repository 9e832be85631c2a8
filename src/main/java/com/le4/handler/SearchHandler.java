/*
 * Parses a search reply into a SearchBean of AppInfoBean results. Each result gets an app_state
 * from the installed packages, the stored download state, the apk expected in the download folder
 * and the downloader snapshot taken in the constructor. Status "1" yields the bean, "2" an
 * ErrorBean with the server's code and message, and any other status returns null. A JSONException
 * yields an ErrorBean carrying the reply's top-level message when that key can be read.
 */
package com.le4.handler;

import android.content.Context;

import com.le4.bean.AppInfoBean;
import com.le4.bean.SearchBean;
import com.le4.database.DBAdapter;
import com.le4.download.DownloadUitls;
import com.le4.util.BusinessUtils;
import com.util.base.BaseJSONObjectHandler;
import com.util.bean.ErrorBean;
import com.util.utils.LogMessage;

import java.io.File;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHandler extends BaseJSONObjectHandler{
	private Context mContext;
	private int currentDownloadingSize = 0; 
	private DBAdapter mAdapter;
	private LinkedList<String> downloadLinkedList;
	public SearchHandler(Context mContext){
		this.mContext=mContext;
		// This is a snapshot of the download queue, read once and then compared against every
		// result this handler parses.
		currentDownloadingSize = DownloadUitls.getInstance().size();
		downloadLinkedList = DownloadUitls.getDownloadingUrl();
	}
	@Override
	public Object parseJSON(JSONObject buffer) {
		SearchBean searchBean=null;
		Object o = null;
		try {
			String status=buffer.getString("status");
			if(status.equals("1")){
				mAdapter = DBAdapter.getInstance(mContext, 1);
				searchBean=new SearchBean();
				JSONObject data=buffer.getJSONObject("data");
				// The result array is required here: if it is absent, the JSONException turns the
				// whole reply into an error.
				JSONArray result=data.getJSONArray("result");
				int length=result.length();
				if(length>0){
					for(int i=0;i<length;i++){
						JSONObject searchObject=result.getJSONObject(i);
						AppInfoBean itemBean=new AppInfoBean();
						itemBean.appid=searchObject.getString("appid");
						itemBean.name=searchObject.getString("name");
						itemBean.downloads = searchObject.getString("downloads");
						itemBean.score=searchObject.getString("score");
						itemBean.downloadUrl=searchObject.getString("downloadUrl");
						itemBean.headPictureSrc=searchObject.getString("headPictureSrc");
						itemBean.filesize = searchObject.getString("filesize");
						itemBean.app_introduction=searchObject.getString("des");
						itemBean.versiontype=searchObject.getString("versiontype");
						// The package key is optional. When it is absent, pageckageName keeps
						// whatever AppInfoBean starts with, and that value is what the
						// installed-package check below tests.
						if(!searchObject.isNull("package")){
							itemBean.pageckageName=searchObject.getString("package");
						}
						String fileName = BusinessUtils.getFileNameFromUrl(itemBean.downloadUrl);
						String fileDir = DownloadUitls.getDownloadPath(mContext);
						File file = new File(fileDir+fileName);
						int state_from_db = mAdapter.chekApkDownloadState(itemBean.downloadUrl);
						LogMessage.i("homenewHandler", ""+state_from_db);
						// An installed package gets state 3, or 1 when a complete local apk has a
						// higher versionCode than the installed one (for example, installed 2 and
						// file 4 gives 1).
						if(BusinessUtils.getInstallAppPackageName().contains(itemBean.pageckageName)){
							itemBean.app_state = 3;
							if(BusinessUtils.getPackageInfo(mContext, itemBean.pageckageName)!=null){
								if(BusinessUtils.isCompleteApk(mContext, file.getAbsolutePath())){
									if(BusinessUtils.getPackageInfo(mContext, itemBean.pageckageName).versionCode<BusinessUtils.getLocalApkVersionCode(mContext, file.getAbsolutePath()).versionCode){
										itemBean.app_state = 1;
									}
								}
							}
						}else{
							// For a package that is not installed, the stored state is used, and a
							// complete apk on disk overrides it to 1.
							itemBean.app_state = state_from_db;
							if(BusinessUtils.isCompleteApk(mContext, file.getAbsolutePath())){
								itemBean.app_state = 1;
							}
						}
						if(itemBean.app_state == 4 && file.exists()){
							itemBean.app_state = 2;
						}
						// Because && binds tighter than ||, this groups as (state 0 and nothing
						// downloading) or (state 0 and URL not in the snapshot). State 0 therefore
						// stays only for a URL in a non-empty snapshot.
						if((itemBean.app_state == 0 && currentDownloadingSize == 0) || (itemBean.app_state == 0) && !downloadLinkedList.contains(itemBean.downloadUrl)){
							itemBean.app_state = 2;
						}
						searchBean.appInfoBeans.add(itemBean);
					}
				}
				o=searchBean;
			}else if(status.equals("2")){
				ErrorBean bean=new ErrorBean();
				bean.error_code=buffer.getInt("code");
				bean.error_message=buffer.getString("message");
				o=bean;
			}
		} catch (JSONException e) {
			ErrorBean mErrorBean=new ErrorBean();
			// If the reply has no readable message either, the ErrorBean is returned with the
			// message unset and the second failure is only printed.
			try {
				mErrorBean.error_message=buffer.getString("message");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			o=mErrorBean;
		}
		return o;
	}
	
}
