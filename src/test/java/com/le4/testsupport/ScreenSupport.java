package com.le4.testsupport;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Waiting on the main looper, and reading what a screen shows. */
public final class ScreenSupport {

    private ScreenSupport() {
    }

    /**
     * Runs the main looper, its clock in step with real time (network replies and delayed
     * messages arrive), until the condition holds, at most 15 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        // Hard limit of 15 s of real time.
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            // The looper runs before the first check, so a condition already true after one pass
            // returns without sleeping.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a pass that succeeds just at the limit still counts.
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // The real sleep lets background threads, such as network replies, post to the
                // looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for the seconds given, as waitFor does. */
    public static void runFor(int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        // Bound by waitFor's 15 s limit: a call of 15 seconds or more fails with "timed out".
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // GONE and INVISIBLE views and everything under them are skipped; empty texts are kept, so
        // positions in the list stay stable.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out;
    }
}
