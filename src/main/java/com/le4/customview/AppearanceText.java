package com.le4.customview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.le4.market.R;

/**
 * The framed text that the lists use as a download button: it shows the app's state
 * (download, pause, continue, install, open ...) as its text.
 */
public class AppearanceText extends AppCompatTextView {

    public AppearanceText(Context context) {
        this(context, null);
    }

    public AppearanceText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppearanceText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        // Only when no background came from XML or a style, so a background given there wins.
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.appearance_text_bg);
        }
    }
}
