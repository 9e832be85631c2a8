/*
 * Caches the two thumbnail views of a two-wallpaper row, filled once by init and kept in the row's
 * tag by WallpaperJPAdapter.
 */
package com.le4.adapter;

import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.le4.market.R;

class WallpaperJPHolderView {

	NetworkImageView wlpOneIcon;
	NetworkImageView wlpTwoIcon;

	public void init(View itemView) {
		wlpOneIcon = (NetworkImageView) itemView.findViewById(R.id.wlp_one);
		wlpTwoIcon = (NetworkImageView) itemView.findViewById(R.id.wlp_two);
	}
}
