/*
 * A two-level cache for SmartImageView. get checks a process-wide memory LruCache, then a PNG file
 * in the app's cache directory, copying a disk hit back into memory; put writes to both. Files are
 * named from the URL, with each character other than letters, digits, dot, underscore and hyphen
 * replaced by '+'.
 */
package com.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Images fetched from the web, kept in memory and in the app's cache folder, keyed by URL.
 */
public class WebImageCache {

	private static final String DISK_CACHE_PATH = "/web_image_cache/";
	/**
	 * Static, so the 4 MB bound of bitmap bytes covers all instances together.
	 */
	private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private final File diskCacheDir;

	public WebImageCache(Context context) {
		diskCacheDir = new File(context.getApplicationContext().getCacheDir().getAbsolutePath() + DISK_CACHE_PATH);
		diskCacheDir.mkdirs();
	}

	Bitmap get(String url) {
		Bitmap bitmap = MEMORY.get(url);
		if (bitmap == null) {
			File file = new File(diskCacheDir, getCacheKey(url));
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				if (bitmap != null) {
					MEMORY.put(url, bitmap);
				}
			}
		}
		return bitmap;
	}

	void put(String url, Bitmap bitmap) {
		MEMORY.put(url, bitmap);
		File file = new File(diskCacheDir, getCacheKey(url));
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static String getCacheKey(String url) {
		// For example, a/b?c=1 becomes a+b+c+1.
		return url.replaceAll("[^A-Za-z0-9._-]", "+");
	}
}
