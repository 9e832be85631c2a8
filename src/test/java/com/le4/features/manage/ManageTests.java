/*
 * Static helpers shared by the Manager tab's tests, all working on Robolectric's application: they
 * add packages to its package manager, make connected Wi-Fi its active network, write files,
 * advance the main looper, and find text and rows on screen.
 */
package com.le4.features.manage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static com.le4.testsupport.ScreenSupport.texts;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the Manager tab's tests share: a phone's installed apps, network and storage files.
 */
public final class ManageTests {
    private ManageTests() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs an app as the phone would list it; flags as ApplicationInfo's (0 for a user app). */
    public static void install(String packageName, String label, int versionCode, int flags) {
        // Builds the PackageInfo that the shadow package manager keeps; the version name comes
        // from the code, so versionCode 3 gives "3.0".
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.versionName = versionCode + ".0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Set as nonLocalizedLabel so the label loads as given, with no resource behind it.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(context().getPackageManager()).installPackage(info);
    }

    static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connectivity checks then report a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    static File file(File dir, String path, int bytes) throws IOException {
        File f = new File(dir, path);
        // Parents are created first so deep paths like a/b/c/d/e/far.apk can be written; zero
        // bytes gives an empty file, and an existing file is overwritten.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        return f;
    }

    static void idle(long millis) {
        // Advances the paused main looper's clock by millis, running whatever falls due, such as
        // broadcast deliveries.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(View root, int id) {
        // Throws ClassCastException if the view isn't a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row of a list that shows the text. */
    static View row(ViewGroup list, String text) {
        // Only the list's current children are searched, so the rows must be laid out first, as
        // populateItems does.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
