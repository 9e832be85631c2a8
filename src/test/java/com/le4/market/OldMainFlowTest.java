/*
 * Runs the older screens' splash-to-main flow and self-update check against StandInServer. The
 * first test installs an older com.tencent.qqlive and lets SplashActivity hand over to
 * MainActivity. It then checks the installed_app records, the five bottom tabs, the side panel's
 * storage and version texts, the update count with its notification, and the badge on a later
 * start. The second test checks that MainActivity offers a newer own version in a dialog whose
 * positive button opens the APK URL. It also checks that nothing is offered once the running
 * version code equals the catalogue's.
 */
package com.le4.market;

import static com.le4.testsupport.ScreenSupport.runFor;
import static com.le4.testsupport.ScreenSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.le4.bean.AppInfo;
import com.le4.features.app.AppFragment;
import com.le4.features.find.FindFragment;
import com.le4.features.game.GameFragment;
import com.le4.fragment.RankingFragment;
import com.le4.fragment.ManageFragment;
import com.le4.testsupport.StandInServer;
import com.le4.util.BusinessUtils;

import net.tsz.afinal.FinalDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OldMainFlowTest {

    /**
     * Shared by the package manager shadow, the preferences and the notification service.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() {
        StandInServer.ensureRunning();
    }

    @Test
    public void splashOpensMainWithTabsStorageAndTheUpdateCount() throws Exception {
        // An app the catalogue has in a newer version (6210), installed by the user.
        PackageInfo old = new PackageInfo();
        old.packageName = "com.tencent.qqlive";
        old.versionName = "5.0";
        old.versionCode = 5000;
        old.applicationInfo = new ApplicationInfo();
        old.applicationInfo.packageName = old.packageName;
        old.applicationInfo.nonLocalizedLabel = "腾讯视频";
        old.applicationInfo.sourceDir = "/data/app/com.tencent.qqlive.apk";
        shadowOf(app.getPackageManager()).installPackage(old);
        shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon(old.packageName,
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The one-slot array keeps the polled intent, since getNextStartedActivity removes it from
        // the queue.
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // The first start rebuilt the "installed_app" records from the installed packages.
        FinalDb db = FinalDb.create(app, "installed_app", true);
        waitFor(() -> db.findAllByWhere(AppInfo.class, "myId='com.tencent.qqlive'", null).size() == 1);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        // The bottom buttons switch the five tabs.
        int[] buttons = {R.id.nav_bottom_home, R.id.nav_bottom_software, R.id.nav_bottom_game,
                R.id.nav_bottom_rank, R.id.nav_bottom_manager};
        Class<?>[] shown = {FindFragment.class, AppFragment.class, GameFragment.class,
                RankingFragment.class, ManageFragment.class};
        // Walking from the last button to the first makes each click switch away from the tab just
        // checked, ending on home. Each click must select the matching index and fragment class.
        for (int i = buttons.length - 1; i >= 0; i--) {
            main.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, tabs.getCurrentTab());
            assertEquals(shown[i], main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()).getClass());
        }

        // The side panel: used/total of the phone's and the card's storage, and the version.
        assertTrue(((TextView) main.findViewById(R.id.phone_allsize)).getText().toString().matches(".+/.+"));
        assertTrue(((TextView) main.findViewById(R.id.sd_allsize)).getText().toString().matches(".+/.+"));
        assertEquals("当前版本：1.0", ((TextView) main.findViewById(R.id.slider_app_version)).getText().toString());

        // The server finds one update: counted for the badge and announced in a notification.
        waitFor(() -> BusinessUtils.getSharedPreference(app).getInt("can_upgrade_count", 0) == 1);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // MainActivity.mNotificationId identifies the posted notification, whose title carries the
        // count.
        assertEquals("你有1款软件可以升级", shadowOf(nm).getNotification(MainActivity.mNotificationId)
                .extras.getString("android.title"));
        // The next start shows the count on the tab.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView badge = again.findViewById(R.id.update_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void theUpdateCheckOffersOnlyANewerVersion() throws Exception {
        // The running app is version code 1; the catalogue holds com.le4.market 3 (1.2.0).
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.2.0", shadowOf(offer).getTitle().toString());
        assertTrue(shadowOf(offer).getMessage().toString().contains("新增游戏预约"));
        // The positive button starts an ACTION_VIEW intent for the catalogue's APK URL.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://api.appstore.example/apk/1.apk", download.getDataString());

        // Running the catalogue's version: nothing is offered.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 3;
        Robolectric.buildActivity(MainActivity.class).setup();
        runFor(2);
        // The same dialog is still the latest one, so the second main screen showed none within
        // two seconds.
        assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
    }
}
