// Stand-in for fm.jiecao.jcvideoplayer_lib.JCVideoPlayer (not served): a small replacement written
// from its callers in this app, with the calls they make.
package fm.jiecao.jcvideoplayer_lib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Video player view: shows its picture until started, then plays the video given to setUp in
 * place, or full screen (a second player of the same class over the activity's content, turned
 * to FULLSCREEN_ORIENTATION). Only one video plays at a time.
 */
public abstract class JCVideoPlayer extends FrameLayout {

    public static final int SCREEN_LAYOUT_NORMAL = 0;
    public static final int SCREEN_WINDOW_FULLSCREEN = 2;

    /** Orientation the activity turns to while a video is full screen. */
    public static int FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR;

    private static JCVideoPlayer playing;
    private static JCVideoPlayer fullscreen;
    private static int orientationBeforeFullscreen;

    public String url;
    public int currentScreen = SCREEN_LAYOUT_NORMAL;
    public Object[] objects;
    private VideoView videoView;

    public JCVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** Builds the player's own views. */
    protected abstract void init(Context context);

    /** Called when playing starts or stops, to show or hide the picture and buttons. */
    protected abstract void onPlayingChanged(boolean isPlaying);

    /**
     * Gives the player its video and the screen it is shown on; objects[0], if any, is the title.
     * Returns false when the player already has this url and screen.
     */
    public boolean setUp(String url, int screen, Object... objects) {
        if (this.url != null && this.url.equals(url) && currentScreen == screen) {
            return false;
        }
        if (playing == this) {
            releaseAllVideos();
        }
        this.url = url;
        this.currentScreen = screen;
        this.objects = objects;
        return true;
    }

    /** Plays the video in place, stopping any other. */
    public void startVideo() {
        if (url == null || url.length() == 0) {
            return;
        }
        if (playing != null && playing != this) {
            playing.stopVideo();
        }
        if (videoView == null) {
            // Each player has its own VideoView here. The library's players share one media
            // player.
            videoView = new VideoView(getContext());
            addView(videoView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
        playing = this;
        onPlayingChanged(true);
    }

    private void stopVideo() {
        if (videoView != null) {
            videoView.stopPlayback();
            removeView(videoView);
            videoView = null;
        }
        if (playing == this) {
            playing = null;
        }
        onPlayingChanged(false);
    }

    /** Shows this player's video full screen, in a new player of the same class. */
    public void startWindowFullscreen() {
        Activity activity = activityOf(getContext());
        if (activity == null || fullscreen != null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        try {
            JCVideoPlayer player = getClass().getConstructor(Context.class).newInstance(activity);
            player.setUp(url, SCREEN_WINDOW_FULLSCREEN, objects);
            // Full screen here only covers the content view. The library's player also hides the
            // action bar and status bar.
            content.addView(player, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            fullscreen = player;
            orientationBeforeFullscreen = activity.getRequestedOrientation();
            activity.setRequestedOrientation(FULLSCREEN_ORIENTATION);
            player.startVideo();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Leaves full screen if a video is shown so; true when it did (the back press is used up). */
    public static boolean backPress() {
        if (fullscreen == null) {
            return false;
        }
        JCVideoPlayer player = fullscreen;
        fullscreen = null;
        player.stopVideo();
        Activity activity = activityOf(player.getContext());
        if (player.getParent() != null) {
            ((ViewGroup) player.getParent()).removeView(player);
        }
        if (activity != null) {
            activity.setRequestedOrientation(orientationBeforeFullscreen);
        }
        return true;
    }

    /** Stops every video, leaving full screen first. */
    public static void releaseAllVideos() {
        backPress();
        if (playing != null) {
            playing.stopVideo();
        }
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
