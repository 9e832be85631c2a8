/*
 * Caches the text, image and layout views of one list row, looked up once by id, so a row can be
 * rebound without searching its view tree again. Call init on the inflated row before update,
 * because update uses the play image view that init fills in.
 */
package com.le4.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.le4.market.R;

class TingJPHolderView {
	TextView tingJPNumber;
	TextView tingJPName;
	NetworkImageView tingJPPlay;
	NetworkImageView tingJPDownLoad;
	TextView tingJPBar;
	RelativeLayout tingJPlayout;
	/**
	 * Sets only the placeholder a NetworkImageView shows before its image loads or when it has no
	 * URL; no image URL is set here.
	 */
	public void update(){
		tingJPPlay.setDefaultImageResId(R.drawable.pp_icon_ring_play_normal);
	}

	/**
	 * Each cast must match the widget type in the row layout, or it throws ClassCastException.
	 */
	public void init(View itemView) {
		tingJPNumber = (TextView) itemView.findViewById(R.id.ting_jp_number);
		tingJPName = (TextView) itemView.findViewById(R.id.ting_jp_name);
		tingJPPlay = (NetworkImageView) itemView.findViewById(R.id.ting_jp_play);
		tingJPDownLoad = (NetworkImageView) itemView.findViewById(R.id.ting_jp_download);
		tingJPBar = (TextView) itemView.findViewById(R.id.ting_jp_bar);
		tingJPlayout = (RelativeLayout) itemView.findViewById(R.id.ting_jp_layout);
	}
}
