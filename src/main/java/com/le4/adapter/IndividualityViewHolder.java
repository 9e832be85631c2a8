/*
 * Caches the picture and four labels of an individuality_item row for IndividualityAdapter; init
 * must be called on the inflated row before any field is read.
 */
package com.le4.adapter;

import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.le4.market.R;

class IndividualityViewHolder {

	NetworkImageView individualityItemImg;
	TextView individualityItemName;
	TextView individualityItemOne;
	TextView individualityItemTwo;
	TextView individualityItemThree;
	/**
	 * The three label ids looked up here are the same ids IndividualityAdapter uses as keys when
	 * tagging each label with its row position.
	 */
	public void init(View view) {

		individualityItemImg = (NetworkImageView) view
				.findViewById(R.id.individuality_item_img);
		individualityItemName = (TextView) view
				.findViewById(R.id.individuality_item_name);
		individualityItemOne = (TextView) view
				.findViewById(R.id.individuality_item_one);
		individualityItemTwo = (TextView) view
				.findViewById(R.id.individuality_item_two);
		individualityItemThree = (TextView) view
				.findViewById(R.id.individuality_item_three);
	}
}
