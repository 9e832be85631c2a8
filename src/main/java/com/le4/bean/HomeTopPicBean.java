package com.le4.bean;

/**
 * A focus picture or scroll text of the home page: its title, target address, date and picture.
 */
public class HomeTopPicBean {

	public String title;
	public String url;
	/**
	 * The date is kept as the server's text, not parsed.
	 */
	public String date;
	public String pictureSrc;

}
