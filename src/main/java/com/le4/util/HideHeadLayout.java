/*
 * Lets a two-child frame slide its first child (the header) up out of view while the second child
 * follows it, driven by vertical drags. onInterceptTouchEvent decides from the drag direction and
 * the header's current offset whether to take the gesture from the children. The GestureDetector's
 * onScroll then moves both views with the finger, and onTouchEvent snaps them fully open or fully
 * folded when the finger lifts. onLayout re-applies whichever state mIsFold holds. All positions
 * are translationY offsets, with the header ranging from 0 down to -mHeaderHeight.
 */
package com.le4.util;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

public class HideHeadLayout extends FrameLayout implements
		GestureDetector.OnGestureListener {

	private View mHeader; // 頭部
	private View mBottom; // 底部
	private GestureDetector mGestureDetector;
	private float mLastX;
	private float mLastY;
	/**
	 * Set once a vertical drag passes the 10 px threshold, so a plain tap never triggers the snap
	 * on release.
	 */
	boolean mIsMove = false;
	/**
	 * True when the finger has moved down or not at all since ACTION_DOWN (y not decreasing).
	 */
	boolean mMoveUp = false;

	boolean mMoveHorizontal = false;

	private Interpolator mInterpolator = new DecelerateInterpolator();

	// 頭部高度，用于自動滑動的計算
	private int mHeaderHeight = 0;
	/**
	 * Stays 0 here, so the first layout places the bottom view exactly one header height down.
	 */
	private int mHeaderReserveHeight = 0;

	private boolean mIsFirst = true;
	private boolean mIsFold = false;

	public HideHeadLayout(Context context) {
		this(context, null);
	}

	public HideHeadLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HideHeadLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mGestureDetector = new GestureDetector(context, this);

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Needs at least two children: child 0 is taken as the header and child 1 as the bottom
		// view on the first layout only.
		if (mIsFirst) {
			mHeader = getChildAt(0);
			mBottom = getChildAt(1);
			ViewCompat.setTranslationY(getChildAt(1), getChildAt(0).getHeight() - mHeaderReserveHeight);
			mIsFirst = false;
		}
		// Re-read on every layout and re-applied with zero duration, so a resized header keeps the
		// folded or expanded state.
		mHeaderHeight = mHeader.getHeight();
		if (mIsFold) {
			headerFold(0);
		} else {
			headerExpand(0);
		}
	}


	private void headerFold(long duration) {
		ViewCompat.animate(mHeader).translationY(-mHeaderHeight)
				.setDuration(duration).setInterpolator(mInterpolator).start();
		ViewCompat.animate(mBottom).translationY(0).setDuration(duration)
		.setInterpolator(mInterpolator).start();
		mIsFold = true;
	}


	private void headerExpand(long duration) {
		ViewCompat.animate(mHeader).translationY(0).setDuration(duration)
				.setInterpolator(mInterpolator).start();
		ViewCompat.animate(mBottom).translationY(mHeaderHeight)
		.setDuration(duration).setInterpolator(mInterpolator).start();
		mIsFold = false;
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean isIntercept = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mLastY = ev.getY();
			// The detector sees ACTION_DOWN here because onTouchEvent may not receive it while a
			// child handles the touch, and onScroll needs it as the start point.
			mGestureDetector.onTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveUp = ev.getY() - mLastY >= 0;
			// 横向滑动不拦截；纵向滑动超过阈值时，按头部位置和方向决定是否拦截
			mMoveHorizontal = Math.abs(ev.getX() - mLastX) > Math.abs(ev.getY() - mLastY);
			if (!mMoveHorizontal && Math.abs(ev.getY() - mLastY) >= 10) {
				mIsMove = true;
				float headerY = ViewCompat.getTranslationY(mHeader);
				// Intercept when the header is partly shown, fully shown with the finger moving
				// up, or fully hidden with the finger moving down.
				if (headerY > -mHeaderHeight && headerY < 0) {
					isIntercept = true;
				} else if (headerY == 0 && !mMoveUp) {
					isIntercept = true;
				} else if (headerY == -mHeaderHeight && mMoveUp) {
					isIntercept = true;
				}
			}
			break;
		}
		return isIntercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true keeps the later MOVE and UP events coming to this view.
		mGestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsMove) {
				// Downward finger expands and upward folds, animated over 100 ms.
				if (mMoveUp) {
					headerExpand(100);
				} else {
					headerFold(100);
				}
			}
			mLastX = 0;
			mLastY = 0;
			mIsMove = false;
			mMoveUp = false;
			mMoveHorizontal = false;
			break;
		}
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// distanceY is the previous y minus the current y, so the header follows the finger. With
		// height 200, offset -50 and a 30 px downward move, distanceY is -30 and headerY is -20.
		// The bottom view then goes to 180.
		float headerY = ViewCompat.getTranslationY(mHeader) - distanceY;
		if (headerY >= 0) {
			headerExpand(0);
		} else if (headerY <= -mHeaderHeight) {
			headerFold(0);
		} else {
			ViewCompat.animate(mHeader).translationY(headerY)
			.setDuration(0).start();
			ViewCompat.animate(mBottom).translationY(headerY + mHeaderHeight)
			.setDuration(0).start();
			
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
}
