/*
 * Caches the seven child views of a home_list_item row so that EssenceAdapter looks them up once
 * per inflated row. init must run on the inflated view before any field is read.
 */
package com.le4.adapter;

import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.le4.market.R;

class EssenceHolderView {

	NetworkImageView imgAppIcon;
	TextView txtAppName;
	TextView txtAppSize;
	TextView btnDownLoad;
	TextView down_num;
	TextView down_text;
	TextView app_introduction;

	/**
	 * Each cast must match the widget type in the layout; an id absent from the view leaves its
	 * field null.
	 */
	public void init(View view) {

		imgAppIcon = (NetworkImageView) view.findViewById(R.id.imgAppIcon);
		txtAppName = (TextView) view.findViewById(R.id.app_name);
		down_num = (TextView) view.findViewById(R.id.down_num);
		txtAppSize = (TextView) view.findViewById(R.id.app_size);
		btnDownLoad = (TextView) view.findViewById(R.id.down_btn);
		down_text = (TextView) view.findViewById(R.id.down_text);
		app_introduction = (TextView) view.findViewById(R.id.app_introduction);

	}

}
