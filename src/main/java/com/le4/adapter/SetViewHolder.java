/*
 * Holds the icon, name and cache text views of one row.
 */
package com.le4.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class SetViewHolder {
	ImageView iv_icon; // 图标
	TextView tv_name; // 名称
	TextView tv_cache; // 缓存
}
