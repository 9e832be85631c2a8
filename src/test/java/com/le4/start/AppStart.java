/*
 * Runs the app under Robolectric as one long test, stepping the main looper in small slices of
 * real time. It keeps its own stack of activity controllers in place of the system's back stack.
 * In each slice it answers the top activity's newest permission request, launches the next
 * explicit intent the app started, and pops finished activities, restarting the one beneath. When
 * the time runs out, it prints the top activity's visible texts and draws its view into a PNG.
 */
package com.le4.start;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.le4.testsupport.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, under Robolectric, against the stand-in server: the manifest's
 * launcher activity, or the component given as -Dstart.component=com.le4.market/.Class (or a full
 * class name) with extras -Dstart.extras=key=value,key2=value2 as `am start -e` would. Each
 * permission the app asks for is granted, as a user tapping Allow; the main looper runs for
 * -Dstart.seconds (default 8) seconds of real time so that timers, Handler delays and network
 * replies arrive; each activity the app starts is started in turn. Then it prints the texts on
 * the screen and writes target/start/screen.png. Not a test: run it with
 * {@code mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * The top of the deque is the activity on screen; launch pushes onto it, and a finished
     * activity is popped off.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * The last request answered, compared by identity, so each request gets one answer even though
     * the shadow keeps returning it.
     */
    private ShadowActivity.PermissionsRequest answered;

    @Test
    public void start() throws Exception {
        StandInServer.ensureRunning();
        Context context = RuntimeEnvironment.getApplication();
        // The device id comes from start.imei, with a fixed default, for code that reads it.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId(System.getProperty("start.imei", "860000000000001"));
        launch(firstIntent(context));
        // start.seconds is read as an integer; the default 8 puts the end 8000 ms after now.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 8);
        while (System.currentTimeMillis() < end) {
            // Sleeping 50 ms of real time and then moving the looper clock by the same 50 ms lets
            // network threads reply while posted delays fall due.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            answerPermissions(stack.peek().get());
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An intent without a component cannot be built into an activity here, so it is
            // skipped.
            if (next != null && next.getComponent() != null) {
                launch(next);
            }
            // size() > 1 keeps the first activity even if it finishes, so peek after the loop
            // always has an activity to show.
            while (stack.size() > 1 && stack.peek().get().isFinishing()) {
                stack.pop().pause().stop().destroy();
                // The activity beneath comes back through restart, start and resume, as when the
                // one above it closes.
                stack.peek().restart().start().resume();
            }
        }
        Activity shown = stack.peek().get();
        System.out.println("Screen: " + shown.getClass().getName());
        printTexts(shown.getWindow().getDecorView());
        writePng(shown.getWindow().getDecorView());
    }

    private Intent firstIntent(Context context) {
        String component = System.getProperty("start.component", "");
        Intent intent;
        // An empty property means the manifest's launcher intent is used.
        if (component.isEmpty()) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        } else {
            // With a slash, the value is package/Class, where a leading dot adds the package;
            // without one, it is a class in the app's own package.
            ComponentName name = component.contains("/") ? ComponentName.unflattenFromString(component)
                    : new ComponentName(context.getPackageName(), component);
            intent = new Intent().setComponent(name);
        }
        // An empty property splits into one empty string, which has no '=' and so adds nothing.
        for (String extra : System.getProperty("start.extras", "").split(",")) {
            int eq = extra.indexOf('=');
            // eq > 0 skips entries with no key. "k=a=b" splits at the first '=' into key k and
            // value "a=b", and every value is added as a String extra.
            if (eq > 0) {
                intent.putExtra(extra.substring(0, eq), extra.substring(eq + 1));
            }
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws ClassNotFoundException {
        // The covered activity is paused and stopped before the new one is built, as Android does.
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible on the new activity.
        stack.push(Robolectric.buildActivity(type, intent).setup());
    }

    /** Grants what the activity asked for and hands it the answer, as Android does after Allow. */
    private void answerPermissions(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            // Permissions are granted before the callback, so checks made inside it see them as
            // held.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            // Every requested permission is answered as granted, none as denied.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    private void printTexts(View view) {
        // Skips INVISIBLE and GONE views together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to its hint, so empty input fields still print something.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private void writePng(View root) throws Exception {
        // Each side is at least 1 pixel, because a bitmap cannot be 0 wide or 0 high when the root
        // was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file is written under the server's base folder, and mkdirs creates target/start when
        // it is missing.
        File file = new File(StandInServer.baseDir().toFile(), "target/start/screen.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file);
    }
}
