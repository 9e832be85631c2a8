// Stand-in for com.beiing.flikerprogressbar.FlikerProgressBar (library not served): a download
// button that shows its label over a bar filled to the progress percent. Only the members the app
// calls: setText (from TextView), setProgress, reset.
package com.beiing.flikerprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class FlikerProgressBar extends TextView {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 0 to 100 */
    private float progress;

    public FlikerProgressBar(Context context) {
        this(context, null);
    }

    public FlikerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.rgb(0xBB, 0xDE, 0xFB));
        progressPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setClickable(true);
    }

    /**
     * This stub has no flicker animation over the fill, unlike the library's bar.
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /** Back to an empty bar. */
    public void reset() {
        setProgress(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), trackPaint);
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), progressPaint);
        super.onDraw(canvas);
    }
}
