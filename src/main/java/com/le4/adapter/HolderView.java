/*
 * Holds view references for a list row: icon, name, size, download button, download count,
 * progress text, introduction, a tag image and the RelativeLayout container. init fills them from
 * a view using the same ids as EssenceHolderView, plus app_tag and recommend_view_one.
 * txtDownloading is not assigned by init. Inside CleanApkAdapter and CleanBigFileAdapter the name
 * HolderView refers to their nested classes, not this one.
 */
package com.le4.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.le4.market.R;

class HolderView {

	NetworkImageView imgAppIconLeft;
	TextView txtAppNameLeft;
	TextView txtAppSizeLeft;
	TextView btnDownLoadLeft;
	TextView down_numLeft;
	TextView down_textLeft;
	TextView appIntroduction;

	RelativeLayout recommend_view_oneLeft;
	ImageView appTag;//应用标签

	TextView txtDownloading;

	public void init(View view) {

		imgAppIconLeft = (NetworkImageView) view.findViewById(R.id.imgAppIcon);
		txtAppNameLeft = (TextView) view.findViewById(R.id.app_name);
		down_numLeft = (TextView) view.findViewById(R.id.down_num);
		txtAppSizeLeft = (TextView) view.findViewById(R.id.app_size);
		btnDownLoadLeft = (TextView) view.findViewById(R.id.down_btn);
		down_textLeft = (TextView) view.findViewById(R.id.down_text);
		appIntroduction = (TextView) view.findViewById(R.id.app_introduction);
		appTag = (ImageView) view.findViewById(R.id.app_tag);

		// recommend_view_one must be a RelativeLayout in the inflated layout, or this cast throws
		// ClassCastException.
		recommend_view_oneLeft = (RelativeLayout) view
				.findViewById(R.id.recommend_view_one);

	}

}
