/*
 * Flags for image handling. The no-argument constructor turns off rotation and rounding and leaves
 * downloading on.
 */
package com.util.image;

public class SmartImageConfig {

	public boolean isAutoRotate;
	public boolean isRound;
	public boolean isDownloadImage;

	public SmartImageConfig() {
		isAutoRotate = false;
		isRound = false;
		isDownloadImage = true;
	}

	public SmartImageConfig(boolean isAutoRotate, boolean isRound, boolean isDownloadImage) {
		this.isAutoRotate = isAutoRotate;
		this.isRound = isRound;
		this.isDownloadImage = isDownloadImage;
	}

}
