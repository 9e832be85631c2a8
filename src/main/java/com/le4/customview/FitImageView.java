package com.le4.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image that fills the width of its parent and takes the height that keeps the picture's
 * proportions, once setSize has told it the picture's size.
 */
public class FitImageView extends ImageView {

    private int picWidth;
    private int picHeight;

    public FitImageView(Context context) {
        super(context);
    }

    public FitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSize(int width, int height) {
        picWidth = width;
        picHeight = height;
        // FIT_XY stretches the picture to a box that already has its ratio.
        setScaleType(ScaleType.FIT_XY);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until setSize gives two positive sizes it measures like a plain ImageView; this also
        // avoids dividing by zero.
        if (picWidth > 0 && picHeight > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Width from the parent, height by ratio: 1080 wide with a 600×300 picture gives 540.
            setMeasuredDimension(width, width * picHeight / picWidth);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
