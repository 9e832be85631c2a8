/*
 * Lets the user pan and pinch-zoom a bitmap behind a fixed square window, then cut out what the
 * window shows. One Matrix is the only transform of the child ImageView: placeImage sets it once
 * per bitmap after layout, scale gestures and one-finger drags post changes to it, and clip
 * renders the ImageView through it. dispatchDraw paints the shade and border over the child each
 * frame, so they never enter the matrix.
 */
package com.le4.features.personalcenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 头像裁剪区：图片可拖动、双指缩放，中间的正方形框是裁下的部分 (clip)。
 */
public class ClipImageLayout extends RelativeLayout {

    /**
     * 裁剪框离左右边的距离 (dp)。
     */
    private static final int HORIZONTAL_PADDING_DP = 20;

    private final ImageView mImageView;
    private final Matrix mMatrix = new Matrix();
    private final Paint mShadePaint = new Paint();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector mScaleDetector;
    private final int mHorizontalPadding;
    private Bitmap mBitmap;
    /**
     * True once the current bitmap has been fitted; it keeps later layouts from undoing the user's
     * pan and zoom, and setImageBitMap clears it for a new bitmap.
     */
    private boolean mPlaced;
    private float mLastX, mLastY;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHorizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                HORIZONTAL_PADDING_DP, getResources().getDisplayMetrics());
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mShadePaint.setColor(Color.parseColor("#aa000000"));
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, so posting it each time
                // compounds the zoom around the fingers' focus point.
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                mImageView.setImageMatrix(mMatrix);
                return true;
            }
        });
        setWillNotDraw(false);
    }

    public void setImageBitMap(Bitmap bitmap) {
        mBitmap = bitmap;
        mImageView.setImageBitmap(bitmap);
        mPlaced = false;
        placeImage();
    }

    /**
     * 裁剪框在本控件里的位置：左右各留边距的正方形，上下居中。
     */
    private RectF getClipRect() {
        // Example: a 1080 x 1600 px view with a 40 px margin gives side 1000 and top 300, so the
        // rect runs from 40,300 to 1040,1300.
        float side = getWidth() - 2 * mHorizontalPadding;
        float top = (getHeight() - side) / 2f;
        return new RectF(mHorizontalPadding, top, mHorizontalPadding + side, top + side);
    }

    /**
     * 图片铺满裁剪框并居中。
     */
    private void placeImage() {
        // Before the first layout the width is 0 and the square would be meaningless, so placement
        // waits for onLayout to call again.
        if (mBitmap == null || mPlaced || getWidth() == 0) {
            return;
        }
        RectF clip = getClipRect();
        // The larger ratio makes the image cover the square with no gap: a 2000 x 1000 bitmap in a
        // 1000 px square takes max(0.5, 1.0) = 1.0.
        float scale = Math.max(clip.width() / mBitmap.getWidth(), clip.height() / mBitmap.getHeight());
        mMatrix.reset();
        mMatrix.postScale(scale, scale);
        // Centres the scaled image in the view, which also centres it on the square; for the same
        // example in 1080 x 1600 the shift is (-460, 300).
        mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2f,
                (getHeight() - mBitmap.getHeight() * scale) / 2f);
        mImageView.setImageMatrix(mMatrix);
        mPlaced = true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        placeImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // When one of two fingers lifts, the last position moves to the finger that stays,
                // so the next one-finger move does not leap by the gap between them.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(remaining);
                mLastY = event.getY(remaining);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // Drags only with one finger and no pinch in progress; the last position is still
                // updated below so a drag resumes from the current point.
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    mImageView.setImageMatrix(mMatrix);
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        RectF clip = getClipRect();
        // Four rects shade around the square without overlap: full-width bands above and below it,
        // then side strips between clip.top and clip.bottom.
        canvas.drawRect(0, 0, getWidth(), clip.top, mShadePaint);
        canvas.drawRect(0, clip.bottom, getWidth(), getHeight(), mShadePaint);
        canvas.drawRect(0, clip.top, clip.left, clip.bottom, mShadePaint);
        canvas.drawRect(clip.right, clip.top, getWidth(), clip.bottom, mShadePaint);
        canvas.drawRect(clip, mBorderPaint);
    }

    /**
     * 裁剪框里的图片。
     */
    public Bitmap clip() {
        RectF clip = getClipRect();
        // The output is in view pixels, not bitmap pixels: its side is the square's width
        // truncated, whatever the bitmap's own size.
        int side = (int) clip.width();
        Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // Shifts the canvas so the square's top-left lands at 0,0; drawing only mImageView keeps
        // the shade and border out of the result.
        canvas.translate(-clip.left, -clip.top);
        mImageView.draw(canvas);
        return out;
    }
}
