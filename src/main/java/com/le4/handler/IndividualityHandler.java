/*
 * Parses a two-level category response: each entry of the data array becomes an IndividualityBean
 * whose nested cate array fills its mTingTypeBean.mBeans list with TingTypeBean items. No status
 * key is read, so any response with a data array is parsed, and a JSONException returns an empty
 * ErrorBean.
 */
package com.le4.handler;

import com.le4.bean.IndividualityBean;
import com.le4.bean.TingTypeBean;
import com.util.base.BaseJSONObjectHandler;
import com.util.bean.ErrorBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndividualityHandler extends BaseJSONObjectHandler {

	@Override
	public Object parseJSON(JSONObject buffer) {
		try {
			IndividualityBean mBean = new IndividualityBean();
			
			JSONArray result = buffer.getJSONArray("data");
			int lenght = result.length();
			if (lenght > 0) {
				for (int i = 0; i < lenght; i++) {
					IndividualityBean item = new IndividualityBean();
					JSONObject itemJsonObject = result.getJSONObject(i);
					item.catecons = itemJsonObject.getString("catecons");
					item.catename = itemJsonObject.getString("catename");
					item.cateotherPic = itemJsonObject.getString("cateotherPic");
					item.catepath = itemJsonObject.getString("catepath");
					item.catepic = itemJsonObject.getString("catepic");
					// Each entry must have a cate array, even an empty one. Its six string fields
					// are also required, so one bad child discards the whole result.
					JSONArray catJA = itemJsonObject.getJSONArray("cate");
					for (int j = 0; j < catJA.length(); j++) {
						TingTypeBean ttBean = new TingTypeBean();
						JSONObject mtJSB = catJA.getJSONObject(j);
						ttBean.name = mtJSB.getString("name");
						ttBean.cons = mtJSB.getString("cons");
						ttBean.date = mtJSB.getString("date");
						ttBean.path = mtJSB.getString("path");
						ttBean.headPic = mtJSB.getString("headPic");
						ttBean.otherPic = mtJSB.getString("otherPic");
						item.mTingTypeBean.mBeans.add(ttBean);
					}
					mBean.mBeans.add(item);
				}
			}
			return mBean;
		} catch (JSONException e) {
			ErrorBean errorBeanFail = new ErrorBean();
			return errorBeanFail;
		}
	}

}
