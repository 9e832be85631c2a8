/*
 * Parses a home-list response into an AppInfoBean whose appInfoBeans list holds one item per entry
 * of data.result. Each item gets an app_state derived from the installed packages, the APK in the
 * download folder, the database record and the download queue captured at construction. Status "1"
 * returns the container, "2" an ErrorBean with code and message, and a JSONException an empty
 * ErrorBean. Any other status returns null, because the container is only created for "1".
 */
package com.le4.handler;

import android.content.Context;

import com.le4.bean.AppInfoBean;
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

public class HomeNewsHandler extends BaseJSONObjectHandler{
	
	private Context mContext;
	private int currentDownloadingSize = 0;
	private LinkedList<String> downloadLinkedList;
	private DBAdapter mAdapter;
	
	/**
	 * Snapshots the download queue size and URLs once; later parses compare against this snapshot,
	 * not the live queue.
	 */
	public HomeNewsHandler(Context context){
		this.mContext = context;
		currentDownloadingSize = DownloadUitls.getInstance().size();
		downloadLinkedList = DownloadUitls.getDownloadingUrl();
	}
	
	@Override
	public Object parseJSON(JSONObject buffer) {
		try {
			AppInfoBean homeAppInfoBean = null; 
			String status = buffer.getString("status");
			if(status.equals("1")){
				// Unlike the detail handler, the adapter is fetched only for a successful status.
				mAdapter = DBAdapter.getInstance(mContext, 1);
				homeAppInfoBean = new AppInfoBean();
				
				JSONObject mainJSONObject = buffer.getJSONObject("data");
				JSONArray resultJSONObject = mainJSONObject.getJSONArray("result");
				int lenght = resultJSONObject.length();
				if(lenght > 0){
					for(int i = 0; i < lenght; i++){
						AppInfoBean itemAppInfoBean = new AppInfoBean();
						JSONObject itemJsonObject = resultJSONObject.getJSONObject(i);
						itemAppInfoBean.appid = itemJsonObject.getString("appid");
						itemAppInfoBean.name = itemJsonObject.getString("name");
						itemAppInfoBean.goodName = itemJsonObject.getString("goodName");
						// Besides the fields the detail lists read, filesize and score are also
						// required here.
						itemAppInfoBean.filesize = itemJsonObject.getString("filesize");
						itemAppInfoBean.downloads = itemJsonObject.getString("downloads");
						itemAppInfoBean.score = itemJsonObject.getString("score");
						itemAppInfoBean.downloadUrl = itemJsonObject.getString("downloadUrl");
						itemAppInfoBean.headPictureSrc = itemJsonObject.getString("headPictureSrc");
						itemAppInfoBean.pageckageName = itemJsonObject.getString("package");
						itemAppInfoBean.app_introduction = itemJsonObject.getString("des");
						
						String fileName = BusinessUtils.getFileNameFromUrl(itemAppInfoBean.downloadUrl);
						String fileDir = DownloadUitls.getDownloadPath(mContext);
						File file = new File(fileDir + fileName);
						int state_from_db = mAdapter.chekApkDownloadState(itemAppInfoBean.downloadUrl);
						
						// Logs the raw database state before the rules below replace it.
						LogMessage.i("homenewHandler",""+state_from_db);
						
						// Follows the same state rules as the detail handler. An installed package
						// gives 3, or 1 when a complete local APK has a higher versionCode.
						// Otherwise the item takes the database state, or 1 for a complete APK.
						// Then a state 4 with an existing file becomes 2, and a state 0 becomes 2
						// unless the snapshot queue holds this URL.
						if(BusinessUtils.getInstallAppPackageName().contains(itemAppInfoBean.pageckageName)){
							itemAppInfoBean.app_state = 3;
							if( BusinessUtils.getPackageInfo(mContext, itemAppInfoBean.pageckageName) != null 
									&& BusinessUtils.isCompleteApk(mContext, file.getAbsolutePath())
									&& BusinessUtils.getPackageInfo(mContext, itemAppInfoBean.pageckageName).versionCode < BusinessUtils.getLocalApkVersionCode(mContext, file.getAbsolutePath()).versionCode)
								itemAppInfoBean.app_state = 1;
						}else{
							itemAppInfoBean.app_state = state_from_db;
							if(BusinessUtils.isCompleteApk(mContext, file.getAbsolutePath()))
								itemAppInfoBean.app_state = 1;
						}
						
						if( itemAppInfoBean.app_state == 4
								&& file.exists()){
							itemAppInfoBean.app_state = 2;
						}
						
						if( (itemAppInfoBean.app_state == 0 && currentDownloadingSize == 0)
								|| (itemAppInfoBean.app_state == 0 && !downloadLinkedList.contains(itemAppInfoBean.downloadUrl))){
							itemAppInfoBean.app_state = 2;
						}
						homeAppInfoBean.appInfoBeans.add(itemAppInfoBean);
					}
				}
			}else  if(status.equals("2")){
				ErrorBean errorBean = new ErrorBean();
				errorBean.error_code = buffer.getInt("code");
				errorBean.error_message = buffer.getString("message");
				return errorBean;
			}
			// Returns null for a status other than "1" or "2".
			return homeAppInfoBean;
		} catch (JSONException e) {
			ErrorBean errorBeanFail = new ErrorBean();
			return errorBeanFail;
		}	
	}

}
