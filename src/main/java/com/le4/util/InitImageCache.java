/*
 * Backs Volley's ImageLoader with an LruCache of bitmaps keyed by URL, evicting the least recently
 * used ones once their byte total passes the bound.
 */
package com.le4.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley's in-memory picture cache for InitImageLoader, sized in bytes (1/8 of the heap).
 */
public class InitImageCache implements ImageLoader.ImageCache {

	private final LruCache<String, Bitmap> mCache;

	public InitImageCache() {
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counts bytes so the heap-based bound applies; a 480x800 ARGB_8888 bitmap costs
				// 1,536,000.
				return bitmap.getByteCount();
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}
}
