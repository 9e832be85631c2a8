package com.le4.features.manage.clearview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.view.animation.LinearInterpolator;

/**
 * 清理动画控件: a filled circle in the current background colour with a white arc that turns
 * while a clean or speed-up runs. When the last turn ends the listener's clearFinishState is
 * called; finishAinm then shows the finished state (a full ring). An ImageView, because the older
 * ManageFragment finds the same view in manage_layout as an ImageView.
 */
public class ClearView extends ImageView {

    /**
     * Length of one turn of the arc.
     */
    private static final long TURN_DURATION = 1000;

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private ValueAnimator mAnimator;
    private ClearViewListener mListener;
    /**
     * Extra turns after the first; the screens that want a single turn set 0.
     */
    private int mRepeatCount = 2;
    private float mAngle;
    private boolean mRunning;
    private boolean mFinished;

    public ClearView(Context context) {
        this(context, null);
    }

    public ClearView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClearView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Grey until setCurrentBackgroundColor is called.
        mCirclePaint.setColor(Color.GRAY);
        mArcPaint.setColor(Color.WHITE);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnClearViewListener(ClearViewListener listener) {
        mListener = listener;
    }

    public void setCurrentBackgroundColor(int color) {
        mCirclePaint.setColor(color);
        invalidate();
    }

    public void setRepeatCount(int repeatCount) {
        // Also applied to an animator already made, so it counts from its next start. The value is
        // kept across initAnim.
        mRepeatCount = repeatCount;
        if (mAnimator != null) {
            mAnimator.setRepeatCount(repeatCount);
        }
    }

    /**
     * Prepares a fresh animation and shows the idle state; a running one is dropped without a
     * callback.
     */
    public void initAnim() {
        if (mAnimator != null) {
            // Listeners go first, so cancelling the old animator cannot reach clearFinishState.
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        mRunning = false;
        mFinished = false;
        mAngle = 0;
        // One turn goes from 0 to 360 degrees in TURN_DURATION. With mRepeatCount 2 the arc turns
        // three times, 3 seconds in all.
        mAnimator = ValueAnimator.ofFloat(0f, 360f);
        mAnimator.setDuration(TURN_DURATION);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(mRepeatCount);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // Cancel is followed by onAnimationEnd, so this flag keeps a cancelled run, such as
            // finishAinm's, from reporting the finish. It is reset on each start because the
            // animator is reused.
            private boolean mCanceled;

            @Override
            public void onAnimationStart(Animator animation) {
                mCanceled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Lets runningAinm start the animator again. onDraw then draws no arc until
                // finishAinm.
                mRunning = false;
                if (!mCanceled && mListener != null) {
                    mListener.clearFinishState();
                }
            }
        });
        invalidate();
    }

    /**
     * Starts the turning arc; a call while it already turns is ignored.
     */
    public void runningAinm() {
        // A call before initAnim makes the animator here.
        if (mAnimator == null) {
            initAnim();
        }
        if (mRunning) {
            return;
        }
        mRunning = true;
        mFinished = false;
        mAnimator.start();
    }

    /**
     * Stops the arc and shows the finished state.
     */
    public void finishAinm() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
        mRunning = false;
        mFinished = true;
        mAngle = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f;
        canvas.drawCircle(cx, cy, radius, mCirclePaint);
        // The stroke is 1/24 of the shorter side, at least 2 px, and the arc sits two strokes
        // inside the edge. For a 240 px side: stroke 10, arc radius 120 - 20 = 100.
        float stroke = Math.max(2f, size / 24f);
        mArcPaint.setStrokeWidth(stroke);
        float r = radius - stroke * 2;
        mArcRect.set(cx - r, cy - r, cx + r, cy + r);
        // The finished ring wins over the running arc. When neither state holds, only the circle
        // is drawn.
        if (mFinished) {
            canvas.drawArc(mArcRect, 0, 360, false, mArcPaint);
        } else if (mRunning) {
            // A quarter arc starting mAngle degrees past 12 o'clock, so it runs clockwise round
            // the ring.
            canvas.drawArc(mArcRect, mAngle - 90, 90, false, mArcPaint);
        }
    }
}
