/*
 * Parses search suggestions into a SearchRecommendBean whose mList holds one SearchRecommendBean
 * per result, filled with appid and name only. Status "1" gives the list, "2" an ErrorBean with
 * the server's code and message, any other status null, and any JSONException a blank ErrorBean.
 */
package com.le4.handler;

import android.content.Context;

import com.le4.bean.SearchRecommendBean;
import com.util.base.BaseJSONObjectHandler;
import com.util.bean.ErrorBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchRecommendHandler extends BaseJSONObjectHandler{
	private Context mContext;
	public SearchRecommendHandler(Context mContext){
		this.mContext=mContext;
	}
	@Override
	public Object parseJSON(JSONObject buffer) {
		Object o = null;
		SearchRecommendBean searchBean=null;
		try {
			String status=buffer.getString("status");
			if(status.equals("1")){
				searchBean=new SearchRecommendBean();
				JSONObject data=buffer.getJSONObject("data");
				JSONArray result=data.getJSONArray("result");
				int length=result.length();
				if(length>0){
					for(int i=0;i<length;i++){
						JSONObject searchObject=result.getJSONObject(i);
						// The item type is the same class as the container, but here only its
						// appid and name are set.
						SearchRecommendBean itemBean=new SearchRecommendBean();
						itemBean.appid=searchObject.getString("appid");
						itemBean.name=searchObject.getString("name");
						searchBean.mList.add(itemBean);
					}
				}
				o = searchBean;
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
