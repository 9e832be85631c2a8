/*
 * Creating the attacher registers it on the ImageView as touch, layout-change and pre-draw
 * listener, and fits the current picture at once. The drawn transform is two matrices composed in
 * applyMatrix. mBaseMatrix fits the drawable into the padded view according to mScaleType, and
 * mSuppMatrix holds the user's zoom and pan, in view coordinates, on top of it. Pinch and drag
 * gestures change only mSuppMatrix, and a double tap clears it. A new drawable, a size change or a
 * new scale type rebuilds mBaseMatrix. The ImageView is switched to MATRIX scale type so that it
 * draws with the composed matrix.
 */
package com.le4.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * 图片缩放: attaches pinch zoom, drag and double-tap reset to an ImageView. The picture is first
 * fitted by the chosen scale type, then zoomed between 1x and 3x of that fit.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener,
		ViewTreeObserver.OnPreDrawListener {

	/**
	 * This is relative to the fitted size, because getScale reads only mSuppMatrix.
	 */
	private static final float MAX_SCALE = 3.0f;

	private final ImageView mImageView;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;
	/**
	 * Holds the drawable that was last fitted; onPreDraw compares it by identity to notice that a
	 * new picture was set.
	 */
	private Drawable mFittedDrawable;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mImageView.setOnTouchListener(this);
		mImageView.addOnLayoutChangeListener(this);
		mImageView.getViewTreeObserver().addOnPreDrawListener(this);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						float scale = getScale();
						// Keeps the zoom between the fitted size and MAX_SCALE times it.
						if (scale * factor > MAX_SCALE) {
							// For example, at scale 2.5 with factor 1.5 the zoom would reach 3.75,
							// so the factor becomes 3 / 2.5 = 1.2 and the zoom stops at 3.
							factor = MAX_SCALE / scale;
						} else if (scale * factor < 1f) {
							// For example, at scale 1.2 with factor 0.5 the zoom would fall to
							// 0.6, so the factor becomes 1 / 1.2 ≈ 0.833 and the zoom stops at 1.
							factor = 1f / scale;
						}
						// Scaling about the focus point keeps the spot between the fingers fixed
						// on screen.
						mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						applyMatrix();
						return true;
					}
				});
		mGestureDetector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
						// dx and dy are the distances scrolled since the last event, and they run
						// opposite to the finger's movement, hence the negation.
						mSuppMatrix.postTranslate(-dx, -dy);
						applyMatrix();
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						mSuppMatrix.reset();
						applyMatrix();
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						// The touch listener consumes every event, so without this the view's
						// click listener would never fire. Only a confirmed single tap, not the
						// first tap of a double tap, is forwarded.
						return mImageView.performClick();
					}
				});
		update();
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		// MATRIX is ignored because the attacher itself keeps the ImageView in MATRIX mode;
		// mScaleType only selects how the base fit is done.
		if (scaleType == null || scaleType == ImageView.ScaleType.MATRIX) {
			return;
		}
		mScaleType = scaleType;
		update();
	}

	public ImageView.ScaleType getScaleType() {
		return mScaleType;
	}

	public float getScale() {
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		// mSuppMatrix only ever receives uniform scales and translations, so its x scale entry
		// equals the zoom factor.
		return values[Matrix.MSCALE_X];
	}

	/** Fits the current drawable again and drops any zoom. */
	public void update() {
		mSuppMatrix.reset();
		updateBaseMatrix();
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		applyMatrix();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mImageView.getDrawable() == null) {
			// Returning false without a drawable leaves the touch to the view's normal handling.
			return false;
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
			int oldTop, int oldRight, int oldBottom) {
		// Only a change in size refits the picture; a pure move keeps the current matrices.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			updateBaseMatrix();
			applyMatrix();
		}
	}

	/** A picture that arrives later (loaded from the network) is fitted before it is drawn. */
	@Override
	public boolean onPreDraw() {
		if (mImageView.getDrawable() != mFittedDrawable) {
			update();
		}
		return true;
	}

	private void updateBaseMatrix() {
		mBaseMatrix.reset();
		Drawable d = mImageView.getDrawable();
		// The drawable is recorded before the early returns, so one that cannot be fitted yet (for
		// example, while the view has zero size) is not refitted on every frame. A later size
		// change refits it through onLayoutChange.
		mFittedDrawable = d;
		float viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		float viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		if (d == null || viewWidth <= 0 || viewHeight <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0) {
			return;
		}
		float widthScale = viewWidth / dw;
		float heightScale = viewHeight / dh;
		switch (mScaleType) {
		case CENTER:
			// The picture is not scaled, only centred; for example, a 200-wide picture in a
			// 1080-wide view is offset by 440.
			mBaseMatrix.postTranslate((viewWidth - dw) / 2f, (viewHeight - dh) / 2f);
			break;
		case CENTER_CROP: {
			// For a 540×540 picture in a 1080×720 view, the scales are 2 and 1.333, so the larger,
			// 2, is used. The picture fills 1080×1080 and is shifted up by 180 to centre the crop.
			float scale = Math.max(widthScale, heightScale);
			mBaseMatrix.postScale(scale, scale);
			mBaseMatrix.postTranslate((viewWidth - dw * scale) / 2f, (viewHeight - dh * scale) / 2f);
			break;
		}
		case CENTER_INSIDE: {
			// Capping at 1 means the picture is shrunk but never enlarged; a 200×100 picture in a
			// 1080×720 view stays at scale 1 with offset (440, 310).
			float scale = Math.min(1.0f, Math.min(widthScale, heightScale));
			mBaseMatrix.postScale(scale, scale);
			mBaseMatrix.postTranslate((viewWidth - dw * scale) / 2f, (viewHeight - dh * scale) / 2f);
			break;
		}
		default: {
			RectF src = new RectF(0, 0, dw, dh);
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			Matrix.ScaleToFit fit;
			if (mScaleType == ImageView.ScaleType.FIT_START) {
				fit = Matrix.ScaleToFit.START;
			} else if (mScaleType == ImageView.ScaleType.FIT_END) {
				fit = Matrix.ScaleToFit.END;
			} else if (mScaleType == ImageView.ScaleType.FIT_XY) {
				fit = Matrix.ScaleToFit.FILL;
			} else {
				// FIT_CENTER and any other remaining type land here.
				fit = Matrix.ScaleToFit.CENTER;
			}
			mBaseMatrix.setRectToRect(src, dst, fit);
			break;
		}
		}
	}

	private void applyMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		// postConcat applies the user's zoom after the base fit, so gesture focus points in view
		// coordinates line up.
		mDrawMatrix.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(mDrawMatrix);
	}
}
