/*
 * Parses the welfare reply's recommendAppList into a WelfareBean container holding one WelfareBean
 * per entry. Each entry's app_state comes from the installed packages, the stored download state,
 * the apk expected in the download folder and the downloader snapshot taken in the constructor.
 * Status "1" yields the container, "2" an ErrorBean with the server's code and message, and any
 * other status null. Any JSONException, such as a missing package key, yields a blank ErrorBean.
 */
package com.le4.handler;

import android.content.Context;

import com.le4.bean.WelfareBean;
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

public class WelfareHandler extends BaseJSONObjectHandler{
	private Context mContext;
	private int currentDownloadingSize = 0; 
	private LinkedList<String> downloadLinkedList;
	private DBAdapter mAdapter;
	public WelfareHandler(Context mContext){
		this.mContext=mContext;
		// The queue size and URL list are read once, so every later parse compares items against
		// this same snapshot.
		currentDownloadingSize = DownloadUitls.getInstance().size();
		downloadLinkedList = DownloadUitls.getDownloadingUrl();
	}
	@Override
	public Object parseJSON(JSONObject buffer) {
		WelfareBean mWelfareBean=null;
		Object o = null;
		try {
			
			String status=buffer.getString("status");
			if(status.equals("1")){
				mAdapter = DBAdapter.getInstance(mContext, 1);
				mWelfareBean=new WelfareBean();
				JSONObject data=buffer.getJSONObject("data");
				JSONArray result=data.getJSONArray("recommendAppList");
				int lenght=result.length();
				if(lenght>0){
					for(int i=0;i<lenght;i++){
						WelfareBean item=new WelfareBean();
						JSONObject itemJSONObject=result.getJSONObject(i);
						item.appid=itemJSONObject.getString("appid");
						item.consPictureSrc=itemJSONObject.getString("consPictureSrc");
						item.date=itemJSONObject.getString("date");
						item.des=itemJSONObject.getString("des");
						item.downloadUrl=itemJSONObject.getString("downloadUrl");
						item.goodName=itemJSONObject.getString("goodName");
						item.headPictureSrc=itemJSONObject.getString("headPictureSrc");
						item.name=itemJSONObject.getString("name");
						// Unlike in search results, the package key is required here.
						item.packagename=itemJSONObject.getString("package");
						String fileName = BusinessUtils.getFileNameFromUrl(item.downloadUrl);
						String fileDir = DownloadUitls.getDownloadPath(mContext);
						File file = new File(fileDir+fileName);
						int state_from_db = mAdapter.chekApkDownloadState(item.downloadUrl);
						LogMessage.i("homenewHandler", ""+state_from_db);
						// An installed package gets state 3, or 1 when its package info is found
						// and a complete local apk has a higher versionCode (installed 3 and file
						// 5 gives 1).
						if(BusinessUtils.getInstallAppPackageName().contains(item.packagename)){
							item.app_state = 3;
							if(BusinessUtils.getPackageInfo(mContext, item.packagename)!=null){
								if(BusinessUtils.isCompleteApk(mContext, file.getAbsolutePath())){
									if(BusinessUtils.getPackageInfo(mContext, item.packagename).versionCode<BusinessUtils.getLocalApkVersionCode(mContext, file.getAbsolutePath()).versionCode){
										item.app_state = 1;
									}
								}
							}
						}else{
							// For a package that is not installed, the stored state is used, and a
							// complete apk on disk overrides it to 1.
							item.app_state = state_from_db;
							if(BusinessUtils.isCompleteApk(mContext, file.getAbsolutePath())){
								item.app_state = 1;
							}
						}
						// State 4 only comes from a stored state with an apk that is not complete.
						// It becomes 2 when the file exists.
						if(item.app_state == 4 && file.exists()){
							item.app_state = 2;
						}
						// By precedence this groups as (0 and nothing downloading) or (0 and URL
						// absent), so state 0 survives only for a URL in a non-empty snapshot.
						if((item.app_state == 0 && currentDownloadingSize == 0) || (item.app_state == 0) && !downloadLinkedList.contains(item.downloadUrl)){
							item.app_state = 2;
						}
						mWelfareBean.mWelfareBean.add(item);
					}
				}
				o = mWelfareBean;
			}else if(status.equals("2")){
				ErrorBean bean=new ErrorBean();
				bean.error_code=buffer.getInt("code");
				bean.error_message=buffer.getString("message");
				o = bean;
			}
		} catch (JSONException e) {
			ErrorBean bean=new ErrorBean();
			o = bean;
		}
		return o;
	}

}
