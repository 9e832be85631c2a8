/*
 * Holds one scan size as a long, through a public field or accessors.
 */
package com.le4.features.manage.wechatclean;

public class dataProgress {
	
	public  long scanSize ;

	public  long getScanSize() {
		return scanSize;
	}

	public  void setScanSize(long scanSize) {
		this.scanSize = scanSize;
	}
	

}
