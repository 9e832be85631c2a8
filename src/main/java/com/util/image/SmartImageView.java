/*
 * Loads a bitmap on a shared pool of four threads and sets it back on the main thread. setImageUrl
 * and setImageLocalUrl wrap their source in a SmartImage whose getBitmap runs on the pool.
 * setImage then rotates or rounds the bitmap as the config asks and posts it. currentSource holds
 * the last requested source, so a late result from an earlier request is dropped.
 */
package com.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * An ImageView that loads its picture from a URL (through WebImageCache) or from a local file off
 * the main thread. The config decides whether a picture missing from the cache is downloaded,
 * whether a landscape picture is turned upright and whether the corners are rounded.
 */
public class SmartImageView extends ImageView {

	/**
	 * Shared by every instance, so at most four pictures load at once in the process and the rest
	 * wait in the queue.
	 */
	private static final ExecutorService LOADERS = Executors.newFixedThreadPool(4);
	private static final OkHttpClient HTTP = new OkHttpClient();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	/**
	 * Created by the first setImageUrl call, then shared by all views.
	 */
	private static WebImageCache webImageCache;

	private String currentSource;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageUrl(String url, SmartImageConfig config) {
		setImageUrl(url, null, null, config);
	}

	/**
	 * fallbackResource and loadingResource may be null, which leaves the view as it is in that
	 * case.
	 */
	public void setImageUrl(final String url, Integer fallbackResource, Integer loadingResource,
			final SmartImageConfig config) {
		if (webImageCache == null) {
			webImageCache = new WebImageCache(getContext());
		}
		setImage(url, new SmartImage() {
			@Override
			public Bitmap getBitmap(Context context) {
				if (url == null) {
					return null;
				}
				Bitmap bitmap = webImageCache.get(url);
				// A cache miss while downloading is off yields null, which shows the fallback, if
				// any.
				if (bitmap == null && config.isDownloadImage) {
					bitmap = download(url);
					if (bitmap != null) {
						webImageCache.put(url, bitmap);
					}
				}
				return bitmap;
			}
		}, fallbackResource, loadingResource, config);
	}

	public void setImageLocalUrl(final String path, int fallbackResource, int loadingResource) {
		setImage(path, new SmartImage() {
			@Override
			public Bitmap getBitmap(Context context) {
				// Local files skip the cache and decode at full size, with rotation and rounding
				// off.
				return path == null ? null : BitmapFactory.decodeFile(path);
			}
		}, fallbackResource, loadingResource, new SmartImageConfig(false, false, false));
	}

	private void setImage(final String source, final SmartImage image, final Integer fallbackResource,
			Integer loadingResource, final SmartImageConfig config) {
		// Set on the main thread before the load is queued, since the posted result is compared
		// against it.
		currentSource = source;
		if (loadingResource != null) {
			setImageResource(loadingResource);
		}
		final Context context = getContext();
		LOADERS.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = image.getBitmap(context);
				// Only landscape bitmaps turn, always 90 degrees clockwise: 800x600 becomes
				// 600x800, and a square one stays.
				if (bitmap != null && config.isAutoRotate && bitmap.getWidth() > bitmap.getHeight()) {
					Matrix matrix = new Matrix();
					matrix.postRotate(90);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				}
				if (bitmap != null && config.isRound) {
					bitmap = round(bitmap);
				}
				final Bitmap result = bitmap;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						// A row that was given another picture meanwhile keeps the new one.
						if (source == null ? currentSource != null : !source.equals(currentSource)) {
							return;
						}
						if (result != null) {
							setImageBitmap(result);
						} else if (fallbackResource != null) {
							setImageResource(fallbackResource);
						}
					}
				});
			}
		});
	}

	/**
	 * Runs on a pool thread because execute() blocks; a non-2xx status, a missing body, a network
	 * error or a malformed URL all give null.
	 */
	private static Bitmap download(String url) {
		if (url == null) {
			return null;
		}
		try {
			Response response = HTTP.newCall(new Request.Builder().url(url).build()).execute();
			try {
				if (!response.isSuccessful() || response.body() == null) {
					return null;
				}
				InputStream in = response.body().byteStream();
				return BitmapFactory.decodeStream(in);
			} finally {
				// Closing releases the connection whether or not the body was decoded.
				response.close();
			}
		} catch (IOException | IllegalArgumentException e) {
			return null;
		}
	}

	private static Bitmap round(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The corner radius is an eighth of the shorter side: 400x300 gives 37.5 pixels.
		float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 8f;
		canvas.drawRoundRect(rect, radius, radius, paint);
		// SRC_IN keeps the picture's pixels only where the rounded rectangle was drawn, leaving
		// the corners transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
}
