/*
 * Holds the child views of one home_list_item row, found once by init, so SearchAdapter can rebind
 * a recycled row without searching the view tree again.
 */
package com.le4.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.le4.market.R;

class SearchHolderView {
	NetworkImageView imgAppIcon; // 应用图标
	TextView txtAppName; // 应用名
	TextView down_num; // 下载量
	TextView txtAppSize; // 应用大小
	TextView btnDownLoad; // 下载/安装按钮
	ImageView appTag; // 应用标记

	TextView txtDownloading; // 下载中显示字段
	TextView down_text; // 下载进度文本内容
	TextView app_introduction; // 应用简介

	/**
	 * Runs once on each newly inflated row, before the holder is stored in the row's tag. The
	 * casts throw ClassCastException if the layout's view types differ.
	 */
	public void init(View convertView) {

		imgAppIcon = (NetworkImageView) convertView
				.findViewById(R.id.imgAppIcon);
		txtAppName = (TextView) convertView.findViewById(R.id.app_name);
		down_num = (TextView) convertView.findViewById(R.id.down_num);
		txtAppSize = (TextView) convertView.findViewById(R.id.app_size);
		btnDownLoad = (TextView) convertView.findViewById(R.id.down_btn);
		down_text = (TextView) convertView.findViewById(R.id.down_text);
		app_introduction = (TextView) convertView.findViewById(R.id.app_introduction);
		appTag = (ImageView) convertView.findViewById(R.id.app_tag);
	}

}
