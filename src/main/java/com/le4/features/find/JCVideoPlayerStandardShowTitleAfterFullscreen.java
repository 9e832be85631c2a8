package com.le4.features.find;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * Video player of the feed's video rows: the title shows only once the video is full screen.
 */
public class JCVideoPlayerStandardShowTitleAfterFullscreen extends JCVideoPlayerStandard {

    public JCVideoPlayerStandardShowTitleAfterFullscreen(Context context) {
        super(context);
    }

    public JCVideoPlayerStandardShowTitleAfterFullscreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean setUp(String url, int screen, Object... objects) {
        // Only a successful setUp changes the title. When the parent returns false, the title
        // keeps its old visibility. INVISIBLE still reserves the title's space.
        if (super.setUp(url, screen, objects)) {
            titleTextView.setVisibility(currentScreen == SCREEN_WINDOW_FULLSCREEN ? View.VISIBLE : View.INVISIBLE);
            return true;
        }
        return false;
    }
}
