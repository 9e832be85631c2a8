/*
 * Holds the child views of one home_list_item row, so RankingAdapter looks them up once per
 * inflated row through init.
 */
package com.le4.adapter;

import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.le4.market.R;

class RankingHolderView {
	NetworkImageView imgAppIcon;
	TextView txtAppName;
	TextView btnDownLoad;
	TextView down_num;
	TextView txtAppSize;
	TextView app_introduction;
	TextView txtDownloading;
	TextView down_text;
	TextView app_number;
	/**
	 * Must run on the inflated row before the adapter touches any field; txtDownloading is not
	 * assigned here.
	 */
	public void init(View view){
		imgAppIcon = (NetworkImageView) view.findViewById(R.id.imgAppIcon);
		txtAppName = (TextView) view.findViewById(R.id.app_name);
		down_num = (TextView) view.findViewById(R.id.down_num);
		txtAppSize = (TextView) view.findViewById(R.id.app_size);
		btnDownLoad = (TextView) view.findViewById(R.id.down_btn);
		down_text = (TextView) view.findViewById(R.id.down_text);
		app_introduction = (TextView) view.findViewById(R.id.app_introduction);
		app_number = (TextView) view.findViewById(R.id.app_number);
	}
}
