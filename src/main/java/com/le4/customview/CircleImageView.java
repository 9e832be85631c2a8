/*
 * onDraw rebuilds a circular clip path from the current size on every draw and paints the normal
 * image through it.
 */
package com.le4.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 圆形头像：图片只画在控件内切圆里。
 */
public class CircleImageView extends AppCompatImageView {

    private final Path mClipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mClipPath.reset();
        // The radius is the smaller half side: a 100×60 view gets a circle of radius 30 centred at
        // (50, 30), and the corners outside it stay empty.
        mClipPath.addCircle(cx, cy, Math.min(cx, cy), Path.Direction.CW);
        // Saving and restoring keeps the clip limited to the image's own drawing.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
