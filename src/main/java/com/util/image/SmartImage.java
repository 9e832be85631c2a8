/*
 * Contract for any image source that produces a Bitmap from a Context.
 */
package com.util.image;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage {
	public Bitmap getBitmap(Context context);
}
