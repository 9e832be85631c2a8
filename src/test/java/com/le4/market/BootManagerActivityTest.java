/*
 * Installs three packages through ShadowPackageManager: a user app requesting
 * RECEIVE_BOOT_COMPLETED, a user app without it, and a system app with it. It then builds
 * BootManagerActivity and reads every row's name from its list adapter. Only the first app may
 * appear, and exactly once.
 */
package com.le4.market;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

/** The boot manager lists the user's apps that ask to start at boot. */
@RunWith(RobolectricTestRunner.class)
public class BootManagerActivityTest {

    /**
     * Builds a PackageInfo whose requested permissions and FLAG_SYSTEM bit are what the screen
     * filters on; nonLocalizedLabel is the name the rows display.
     */
    private static void install(String pkg, String label, boolean system, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
    }

    @Test
    public void listsUserAppsThatStartAtBoot() {
        String boot = "android.permission.RECEIVE_BOOT_COMPLETED";
        install("com.example.alarm", "闹钟助手", false, boot);
        install("com.example.notes", "便签", false, "android.permission.INTERNET");
        install("com.example.systemclock", "系统时钟", true, boot);

        BootManagerActivity activity = Robolectric.setupActivity(BootManagerActivity.class);
        ListView list = activity.findViewById(R.id.cleancache_listview);

        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Calling getView with no recycled view builds each row on demand, so all adapter
            // items are read even if the list was never laid out.
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.cleancache_item_name);
            names.add(name.getText().toString());
        }
        // Counting, rather than checking contains, also catches the user app being listed twice.
        assertEquals(1, names.stream().filter("闹钟助手"::equals).count());
        assertEquals(0, names.stream().filter(n -> n.equals("便签") || n.equals("系统时钟")).count());
    }
}
