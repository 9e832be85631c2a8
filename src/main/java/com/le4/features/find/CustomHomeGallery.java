/*
 * A Gallery that advances itself: startTimer posts a runnable on the main thread that selects the
 * next item every INTERVAL and re-posts itself, wrapping to the first item after the last.
 * Selection changes, whether by timer or by touch, go to the ItemChange listener, and taps go to
 * OnItemClick. The timer stops when the view leaves the window and resumes on reattach if
 * startTimer was called before.
 */
package com.le4.features.find;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * The feed's banner: a Gallery that moves on to the next picture every few seconds (back to the
 * first after the last), tells its listener which picture shows, and which one was tapped.
 */
public class CustomHomeGallery extends Gallery {

    /**
     * Milliseconds between two automatic moves.
     */
    private static final long INTERVAL = 4000;

    public interface ItemChange {
        void change(int position);
    }

    public interface OnItemClick {
        void click(int position);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean timerStarted;
    private ItemChange itemChange;
    private OnItemClick onItemClick;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            int count = getCount();
            // With an empty adapter nothing moves, but the runnable keeps re-posting, so it starts
            // moving once items arrive.
            if (count > 0) {
                int position = getSelectedItemPosition() + 1;
                // For example, with 3 items and item 2 showing, 3 is past the end and the
                // selection goes back to 0; passing true animates the move.
                setSelection(position >= count ? 0 : position, true);
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public CustomHomeGallery(Context context) {
        super(context);
        init();
    }

    public CustomHomeGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (itemChange != null) {
                    itemChange.change(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemClick != null) {
                    onItemClick.click(position);
                }
            }
        });
    }

    public void setOnItemChanged(ItemChange itemChange) {
        this.itemChange = itemChange;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * Starts (or restarts) moving on every few seconds while the banner is on screen.
     */
    public void startTimer() {
        timerStarted = true;
        // Removing first means repeated calls keep a single pending move instead of stacking
        // several and speeding up.
        handler.removeCallbacks(next);
        handler.postDelayed(next, INTERVAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timerStarted) {
            startTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending move so a detached banner stops posting; timerStarted stays set so
        // onAttachedToWindow can restart it.
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
