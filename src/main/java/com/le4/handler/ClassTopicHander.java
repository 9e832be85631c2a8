/*
 * Parses a topic list response: each entry of data.result becomes a child ClassTopicBean, added in
 * array order to the mClassTopicBeans list of a parent ClassTopicBean. Status "1" returns the
 * parent, "2" an ErrorBean, a JSONException an empty ErrorBean, and any other status null.
 */
package com.le4.handler;

import com.le4.bean.ClassTopicBean;
import com.util.base.BaseJSONObjectHandler;
import com.util.bean.ErrorBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassTopicHander extends BaseJSONObjectHandler {
	@Override
	public Object parseJSON(JSONObject buffer) {
		try {
			ClassTopicBean mClassBean = null;
			String status = buffer.getString("status");
			if (status.equals("1")) {
				mClassBean = new ClassTopicBean();

				JSONObject dataJSONObject = buffer.getJSONObject("data");
				JSONArray result = dataJSONObject.getJSONArray("result");

				int lenght = result.length();
				if (lenght > 0) {
					for (int i = 0; i < lenght; i++) {
						ClassTopicBean itemClassToicBean = new ClassTopicBean();
						JSONObject itemJSONObject = result.getJSONObject(i);
						// Keys are renamed on the way in: name to topicName, classId to topicId,
						// otherPic to pictureSrc and cons to introduce. A missing key in any entry
						// discards the whole list.
						itemClassToicBean.topicName = itemJSONObject
								.getString("name");
						itemClassToicBean.topicId = itemJSONObject
								.getString("classId");
						itemClassToicBean.pictureSrc = itemJSONObject
								.getString("otherPic");
						itemClassToicBean.introduce = itemJSONObject
								.getString("cons");
						itemClassToicBean.date = itemJSONObject.getString("date");
						mClassBean.mClassTopicBeans.add(itemClassToicBean);
					}
				}
				return mClassBean;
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
