/*
 * Callback the grid adapters call with a cell's position when its checkbox is clicked.
 */
package com.le4.features.manage.wechatclean;

public interface WechatCleanImageCheckClick {
	void imgCheckClick(int position);
}
