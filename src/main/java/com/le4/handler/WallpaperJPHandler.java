/*
 * Parses a wallpaper list reply into a WallpaperBean whose mWallpaperBeans holds one item per
 * AppList entry. Items whose name plus ".mp3" matches a file name in the external-storage ring
 * folder are marked with downstate 1. Status "2" gives an ErrorBean with code and message, any
 * other status null, and any JSONException a blank ErrorBean.
 */
package com.le4.handler;

import android.os.Environment;

import com.le4.bean.WallpaperBean;
import com.util.base.BaseJSONObjectHandler;
import com.util.bean.ErrorBean;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperJPHandler extends BaseJSONObjectHandler{
	@Override
	public Object parseJSON(JSONObject buffer) {
		WallpaperBean mWallpaperBean=null;
		HashMap<String, String> mHM=null;
		Object o = null;
		try {
			
			String status=buffer.getString("status");
			if(status.equals("1")){
				mWallpaperBean=new WallpaperBean();
				JSONObject data=buffer.getJSONObject("data");
				JSONArray result=data.getJSONArray("AppList");
				// The map serves only as a set of file names; the empty-string values just make
				// get return non-null on a hit.
				mHM=new HashMap<String, String>();
				File file=new File(Environment.getExternalStorageDirectory().getPath()+"/le4market/ring/");
				File[] fileArray=file.listFiles();
				if(file.exists()){
					for(int f=0;f<fileArray.length;f++){
						mHM.put(fileArray[f].getName(), "");
					}
				}
				int lenght=result.length();
				if(lenght>0){
					for(int i=0;i<lenght;i++){
						WallpaperBean itemBean=new WallpaperBean();
						JSONObject item=result.getJSONObject(i);
						itemBean.appid=item.getString("appid");
						itemBean.name=item.getString("name");
						itemBean.number=item.getString("number");
						itemBean.wallpapericon = item.getString("wallpapericon");
						itemBean.wallpaperpic = item.getString("wallpaperpic");
						itemBean.mp3wxsrc=item.getString("mp3wxsrc");
						// The match is by exact file name: a name "Rain" hits only "Rain.mp3".
						// Other items keep their initial downstate.
						if(mHM.get(itemBean.name+".mp3")!=null){
							itemBean.downstate=1;
						}
						mWallpaperBean.mWallpaperBeans.add(itemBean);
					}
				}
				o = mWallpaperBean;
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
