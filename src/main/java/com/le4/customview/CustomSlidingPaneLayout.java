/*
 * Sliding pane layout that, while closed and hosted in an Activity, lets the base class intercept
 * only touches in the left third of the screen. Touches further right stay with the child views.
 * When the pane is open, or the context is not an Activity, every event goes to the base class.
 */
package com.le4.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;

public class CustomSlidingPaneLayout extends SlidingPaneLayout{

	/**
	 * Kept so the intercept check can reach the Activity's window manager and read the screen
	 * width.
	 */
	private Context mContext;
	
	public CustomSlidingPaneLayout(Context context) {
		super(context);
		
		mContext = context;
	}
	
	public CustomSlidingPaneLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public CustomSlidingPaneLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		boolean result = false;
		
		if(!isOpen() && mContext instanceof Activity){
			Point size = new Point();
			Display defaultDisplay = ((Activity)mContext).getWindowManager().getDefaultDisplay();
			int width;
			// Display.getSize exists from API 13; older devices fall back to getWidth.
			if (Build.VERSION.SDK_INT >= 13) {
				defaultDisplay.getSize(size);
				width = size.x;
			} else {
				width = defaultDisplay.getWidth();
			}
			// Integer division: on a 1080-pixel-wide screen the limit is 360, so a touch at x=300
			// may start opening the pane while x=500 stays with the children.
			if((ev.getX() < width / 3)){
				result = super.onInterceptTouchEvent(ev);
			}else{
				result = false;
			}
		}else{
			result = super.onInterceptTouchEvent(ev);
		}
		return result;
	}
}
