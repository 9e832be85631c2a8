/*
 * Parses an app-update response whose data is an array, collecting one AppInfo per entry into the
 * mAppInfos list of a container AppInfo. Status "1" returns the container, "2" an ErrorBean, a
 * JSONException an empty ErrorBean, and any other status null.
 */
package com.le4.handler;

import com.le4.bean.AppInfo;
import com.util.base.BaseJSONObjectHandler;
import com.util.bean.ErrorBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateHandler extends BaseJSONObjectHandler {
	@Override
	public Object parseJSON(JSONObject buffer) {
		try {
			AppInfo  mAppInfo = null;
			String status = buffer.getString("status");
			if (status.equals("1")) {
				mAppInfo = new AppInfo();
				JSONArray dataJSONArray = buffer.getJSONArray("data");
				int length = dataJSONArray.length();
				if (length > 0) {
					for (int i = 0; i < length; i++) {
						AppInfo itemAppInfo =  new AppInfo();
						// optString gives an empty string for a missing key, so absent fields do
						// not abort the parse; a non-object entry still throws.
						JSONObject itemJsonObject = dataJSONArray.getJSONObject(i);
						itemAppInfo.appid =itemJsonObject.optString("appid");
						//获取版本号
						itemAppInfo.version = itemJsonObject.optString("versionCode");
						itemAppInfo.packageName = itemJsonObject.optString("package");
						itemAppInfo.downloadUrl = itemJsonObject.optString("downloadUrl");
						// The versionCode key goes into version, and the version key goes into
						// newVersionName.
						itemAppInfo.newVersionName = itemJsonObject.optString("version");
						itemAppInfo.headPictureSrc = itemJsonObject.optString("headPictureSrc");
						itemAppInfo.newAppsize = itemJsonObject.optString("filesize");
						itemAppInfo.appName =  itemJsonObject.optString("name");
						mAppInfo.mAppInfos.add(itemAppInfo);
					}
				}
				return mAppInfo;
			} else if (status.equals("2")) {
				ErrorBean errorBean = new ErrorBean();
				// Only code is required here; message falls back to an empty string.
				errorBean.error_code = buffer.getInt("code");
				errorBean.error_message = buffer.optString("message");
				return errorBean;
			}
		} catch (JSONException e) {
			ErrorBean errorBeanFail = new ErrorBean();
			return errorBeanFail;
		}
		return null;
	}
	
}
