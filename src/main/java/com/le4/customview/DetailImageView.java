package com.le4.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * The detail screens' pictures: the older detail loads them by URL as a NetworkImageView, the newer
 * one sets them with Glide, which a NetworkImageView without a URL would clear on each layout.
 */
public class DetailImageView extends NetworkImageView {

    public DetailImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Skips the layout only when there is no URL and a picture was set directly, so that
        // picture isn't cleared.
        if (getImageURL() != null || getDrawable() == null) {
            super.onLayout(changed, left, top, right, bottom);
        }
    }
}
