/*
 * Text view that counts between two integers over 1500 ms with an accelerate-decelerate curve,
 * showing each intermediate value as its text.
 */
package com.le4.util;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * description:扫描数字跳转的动画
 */
public class CountView extends android.support.v7.widget.AppCompatTextView {

    int duration = 1500;
    int number;

    public CountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 值由小到大
     */
    public void showNumberSmallToBigWithAnimation(int smallNum, int bigNum) {
        // ObjectAnimator finds setNumber(int) by reflection from the property name "number", so
        // renaming that setter stops the animation. With explicit start and end values the getter
        // is not consulted. E.g. 0 to 100 calls setNumber with rising values ending at 100.
        final ObjectAnimator objectAnimator = ObjectAnimator.ofInt(this, "number",smallNum,bigNum);
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.start();
    }

    /**
     * 值由大到小
     */
    public void showNumberBigToSmallWithAnimation(int bigNum, int smallNum) {
        final ObjectAnimator objectAnimator = ObjectAnimator.ofInt(this, "number",bigNum,smallNum);
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.start();
    }


    public float getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
        setText(number+"");
    }

}
