package com.le4.features.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.le4.testsupport.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


import static org.robolectric.Shadows.shadowOf;

/** Runs screens of the App and Game tabs against the stand-in server. */
public final class AppGameTestSupport {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private AppGameTestSupport() {
    }
    /** The fragment shown in an activity, as MainActivity shows its tabs. */
    public static FragmentActivity show(Fragment fragment) {
        // The server must be running before the fragment is added, because the fragment starts its
        // requests as soon as it is shown.
        StandInServer.ensureRunning();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, so its views exist when this returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** An activity started with this intent, once its lists have had time to load. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        StandInServer.ensureRunning();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity the given one started last. */
    public static Intent started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // start, and null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }
    public static Intent intent(Class<?> type) {
        // An explicit intent for the given type, built on the test application.
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }
}
