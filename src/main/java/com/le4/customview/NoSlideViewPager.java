package com.le4.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose pages change by swiping only while scrolling is allowed; setCurrentItem
 * (the tabs) always works.
 */
public class NoSlideViewPager extends ViewPager {

    private boolean scrollble = true;

    public NoSlideViewPager(Context context) {
        super(context);
    }

    public NoSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollble(boolean scrollble) {
        this.scrollble = scrollble;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting lets the children keep their touches while swiping is off.
        return scrollble && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false drops the gesture, so a swipe never turns the page; setCurrentItem isn't
        // affected.
        return scrollble && super.onTouchEvent(ev);
    }
}
