/*
 * Tests the reward-task screens. MakeMoneyActivity loads a task page signed with an MD5 of the
 * user id, the user key and SALT, and exposes itself to the page as "moneyitem".
 * MoneyDetailActivity loads a page signed with the task id, app id, user id and device IMEI. Once
 * the page calls getInfo, it shows a button whose label changes when the game is installed. Play
 * time is measured from the private openTime when the activity resumes. A step is rewarded only
 * after five minutes of play, at most once per day of the year kept under "today".
 */
package com.le4.features.personalcenter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.le4.features.manage.ManageTests;
import com.le4.market.R;
import com.le4.testsupport.StandInServer;
import com.le4.util.AppUtil;
import com.le4.util.PreferencesUtils;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import static com.le4.features.personalcenter.PersonalCenterTest.signIn;
import static com.le4.testsupport.ScreenSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reward tasks: the task page's signature and bridges, and a task's step posted to task_set.php
 * only when the game was installed through the task and played five minutes, once a day.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardTaskTest {
    /**
     * Expected URLs are built from this value, so it must equal the salt the activities sign with.
     */
    private static final String SALT = "AUTH_SALT_PLACEHOLDER";
    /**
     * The device id the shadow TelephonyManager reports; it appears in the detail page URL and in
     * its signature.
     */
    private static final String IMEI = "860000000000001";
    /** Catalogue app 2001. */
    private static final String GAME = "com.happyelements.AndroidAnimal";

    @Before
    public void server() {
        StandInServer.ensureRunning();
        Context app = RuntimeEnvironment.getApplication();
        // Reading the device id needs READ_PHONE_STATE, so it is granted before any activity asks
        // for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        // BigInteger with signum 1 reads the digest as positive, and %032x pads it to 32 hex
        // digits, so a digest starting with zero bytes keeps its leading zeros.
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void taskPageIsSignedAndItsBridgeOpensATask() throws Exception {
        Intent intent = new Intent().putExtra("userid", "10001").putExtra("userkey", "k3y");
        MakeMoneyActivity money = Robolectric.buildActivity(MakeMoneyActivity.class, intent).setup().get();
        WebView page = money.findViewById(R.id.money_webview);
        assertEquals("http://zhushou.market.example/game.php?userid=10001&userkey=k3y&auth="
                + md5("10001k3y" + SALT) + "&show=1", shadowOf(page).getLastLoadedUrl());
        assertSame(money, shadowOf(page).getJavascriptInterface("moneyitem"));
        assertFalse(page.getSettings().getAllowFileAccess());

        // The page calls toDetail(id, appId) for a task.
        money.toDetail(5, 2001);
        Intent task = shadowOf(money).getNextStartedActivity();
        assertEquals(MoneyDetailActivity.class.getName(), task.getComponent().getClassName());
        assertEquals(5, task.getIntExtra("id", 0));
        assertEquals(2001, task.getIntExtra("appId", 0));

        // A url extra replaces the task page, and for that page no "moneyitem" bridge is added.
        Intent foreign = new Intent(intent).putExtra("url", "http://elsewhere.example/page.html");
        MakeMoneyActivity other = Robolectric.buildActivity(MakeMoneyActivity.class, foreign).setup().get();
        WebView otherPage = other.findViewById(R.id.money_webview);
        assertEquals("http://elsewhere.example/page.html", shadowOf(otherPage).getLastLoadedUrl());
        assertNull(shadowOf(otherPage).getJavascriptInterface("moneyitem"));
    }

    private static ActivityController<MoneyDetailActivity> task(int typeId) throws Exception {
        Intent intent = new Intent().putExtra("id", 7).putExtra("appId", 2001);
        ActivityController<MoneyDetailActivity> c = Robolectric.buildActivity(MoneyDetailActivity.class, intent).setup();
        WebView page = c.get().findViewById(R.id.money_detail_webview);
        // The auth value joins id, appId, user id, IMEI and SALT in that order, so id 7 and appId
        // 2001 give the prefix "72001".
        assertEquals("http://appstore.example/cons.php?id=7&appid=2001&userid=" + AppUtil.getInstance().getUserId()
                + "&imei=" + IMEI + "&auth=" + md5("72001" + AppUtil.getInstance().getUserId() + IMEI + SALT),
                shadowOf(page).getLastLoadedUrl());
        // The page calls getInfo(type, step, appid) once it knows the task.
        c.get().getInfo(typeId, 3, "2001");
        TextView button = c.get().findViewById(R.id.start_task_text);
        // getInfo's result shows up later, so the wait lasts until the button is visible and
        // labelled.
        waitFor(() -> c.get().findViewById(R.id.start_task_view).isShown() && button.getText().length() > 0);
        return c;
    }

    /** Plays the game for minutes minutes (the activity's open time is set back) and comes back. */
    private static void play(ActivityController<MoneyDetailActivity> c, int minutes) throws Exception {
        c.get().findViewById(R.id.start_task_view).performClick();
        // openTime is private, so reflection moves it back by minutes * 60,000 ms; for 6 minutes
        // that is 360,000 ms, which the resume then counts as time played.
        Field openTime = MoneyDetailActivity.class.getDeclaredField("openTime");
        openTime.setAccessible(true);
        openTime.setLong(c.get(), openTime.getLong(c.get()) - minutes * 60_000L);
        // Pausing and resuming is the return from the game, which triggers the play-time check.
        c.pause().resume();
    }

    @Test
    public void stepIsPostedAfterInstallAndFiveMinutesOnceADay() throws Exception {
        signIn();
        ActivityController<MoneyDetailActivity> c = task(-1);
        // Before the game is installed, the button offers to start the task.
        assertEquals(c.get().getString(R.string.start_task), ((TextView) c.get().findViewById(R.id.start_task_text)).getText().toString());

        ManageTests.install(GAME, "开心消消乐", 149, 0);
        // The package-added broadcast is how the open activity learns that the game was installed
        // through the task.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + GAME)));
        waitFor(() -> c.get().getString(R.string.open_game).equals(((TextView) c.get().findViewById(R.id.start_task_text)).getText().toString()));
        // "today" stays 0 until a reward has been given.
        assertEquals(0, PreferencesUtils.getInt(c.get(), "today"));

        play(c, 2);
        // Two minutes is under five, so the toast reports the task unfinished along with the
        // minutes played.
        assertEquals("未完成任务,游戏时间:2分钟", String.valueOf(ShadowToast.getTextOfLatestToast()));
        play(c, 6);
        assertEquals("完成任务,获得奖励", String.valueOf(ShadowToast.getTextOfLatestToast()));
        // After a rewarded play, the activity's result code becomes 27.
        waitFor(() -> shadowOf(c.get()).getResultCode() == 27);
        // The reward day is stored as the day of the year.
        assertEquals(DateTime.now().getDayOfYear(), PreferencesUtils.getInt(c.get(), "today"));
        // Step 3 of task 7 is worth 30 coins, which the center then shows.
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        waitFor(() -> "30酷币".equals(((TextView) center.findViewById(R.id.p_show_kubi)).getText().toString()));

        play(c, 6);
        // A second rewarded-length play on the same day earns nothing and is told to come back
        // tomorrow.
        assertEquals("明天再来玩吧", String.valueOf(ShadowToast.getTextOfLatestToast()));
        // Days missed in between still earn the day's reward.
        PreferencesUtils.putInt(c.get(), "today", DateTime.now().minusDays(3).getDayOfYear());
        play(c, 6);
        assertEquals("完成任务,获得奖励", String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void gameInstalledBeforeTheTaskEarnsNothing() throws Exception {
        signIn();
        ManageTests.install(GAME, "开心消消乐", 149, 0);
        // The game is installed before the task opens, so the button shows open game at once, yet
        // play must earn no reward.
        ActivityController<MoneyDetailActivity> c = task(0);
        assertEquals(c.get().getString(R.string.open_game), ((TextView) c.get().findViewById(R.id.start_task_text)).getText().toString());
        play(c, 6);
        // The sleep and main-looper idle give any late reply the chance to show a toast before the
        // test asserts that none appeared.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(c.get()).getResultCode() != 27);
    }
}
