/*
 * Lazily creates one shared Volley ImageLoader backed by a request queue built from the
 * application context and an InitImageCache.
 */
package com.le4.util;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.le4.application.LeMarketApplication;

public class InitImageLoader extends ImageLoader {

	private static RequestQueue mQueue;
	
	private static InitImageLoader instance = null;

	private InitImageLoader(RequestQueue queue, ImageCache imageCache) {
		super(queue, imageCache);
	}

	public static InitImageLoader getInstance() {
		// The first call builds the queue and loader, and later calls return that same instance.
		if (null == instance) {
			mQueue = Volley.newRequestQueue(LeMarketApplication.getAppContext());
			instance = new InitImageLoader(mQueue, new InitImageCache());
		}
		return instance;
	}
}
