// Stand-in for fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard (not served): a small replacement
// written from its callers in this app, with the calls they make.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Player with a picture (thumbImageView), a title along the top, a play button in the middle and a
 * full-screen button in a corner.
 */
public class JCVideoPlayerStandard extends JCVideoPlayer {

    public ImageView thumbImageView;
    public TextView titleTextView;
    public Button startButton;
    public Button fullscreenButton;

    public JCVideoPlayerStandard(Context context) {
        super(context);
    }

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds its views in code, with the play and full-screen controls as text Buttons; the
     * library's JCVideoPlayerStandard instead inflates a layout where these are ImageViews,
     * alongside a seek bar and time labels that this stub does not have.
     */
    @Override
    protected void init(Context context) {
        setBackgroundColor(Color.BLACK);
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setPadding(16, 8, 16, 8);
        addView(titleTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        startButton = new Button(context);
        startButton.setText("播放");
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideo();
            }
        });
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        fullscreenButton = new Button(context);
        fullscreenButton.setText("全屏");
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
                    backPress();
                } else {
                    startWindowFullscreen();
                }
            }
        });
        addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    @Override
    public boolean setUp(String url, int screen, Object... objects) {
        if (!super.setUp(url, screen, objects)) {
            return false;
        }
        titleTextView.setText(objects != null && objects.length > 0 && objects[0] != null ? objects[0].toString() : "");
        fullscreenButton.setText(screen == SCREEN_WINDOW_FULLSCREEN ? "退出" : "全屏");
        return true;
    }

    @Override
    protected void onPlayingChanged(boolean isPlaying) {
        thumbImageView.setVisibility(isPlaying ? GONE : VISIBLE);
        startButton.setVisibility(isPlaying ? GONE : VISIBLE);
    }
}
