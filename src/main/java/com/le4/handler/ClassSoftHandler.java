/*
 * Parses a category list response: each entry of data.result becomes a child ClassSoftBean, added
 * in array order to the mClassSoftBeans list of a parent ClassSoftBean. Status "1" returns the
 * parent, "2" an ErrorBean with code and message, a JSONException an empty ErrorBean, and any
 * other status null.
 */
package com.le4.handler;

import com.le4.bean.ClassSoftBean;
import com.util.base.BaseJSONObjectHandler;
import com.util.bean.ErrorBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassSoftHandler extends BaseJSONObjectHandler {

	@Override
	public Object parseJSON(JSONObject buffer) {
		try {
			ClassSoftBean mClassSoftBean = null;
			String status = buffer.getString("status");
			if (status.equals("1")) {
				mClassSoftBean = new ClassSoftBean();
				JSONObject dataJSONObject = buffer.getJSONObject("data");
				JSONArray result = dataJSONObject.getJSONArray("result");
				int lenght = result.length();
				if (lenght > 0) {
					for (int i = 0; i < lenght; i++) {
						ClassSoftBean mClassSoftChildBean = new ClassSoftBean();
						// All five keys are required; one missing key in any entry discards the
						// whole list.
						JSONObject itemJsonObject = result.getJSONObject(i);
						mClassSoftChildBean.total = itemJsonObject.getString("total");
						mClassSoftChildBean.name = itemJsonObject.getString("name");
						mClassSoftChildBean.classId = itemJsonObject.getString("classId");
						// The cons key is stored in the context field.
						mClassSoftChildBean.context = itemJsonObject.getString("cons");
						mClassSoftChildBean.headPic = itemJsonObject.getString("headPic");
						mClassSoftBean.mClassSoftBeans.add(mClassSoftChildBean);
					}
				}
				
				return mClassSoftBean;
			} else if (status.equals("2")) {
				ErrorBean errorBean = new ErrorBean();
				errorBean.error_code = buffer.getInt("code");
				errorBean.error_message = buffer.getString("message");
				return errorBean;
			}
		} catch (JSONException e) {
			ErrorBean errorBeanFail = new ErrorBean();
			return errorBeanFail;
		}
		return null;
	}
}
