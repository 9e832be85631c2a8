/*
 * Runs the personal center screens against a server reached through RetrofitUtils. login fills the
 * login form and taps post without waiting; signIn first registers a new guest through the one-key
 * register call, then logs in and waits for the login screen to finish, so each test needing a
 * session gets its own user. The tests cover login results and input checks, the center's entries
 * and the reward entry's checks, nickname and photo edits reaching the server, and adding then
 * removing favourites, including two removals tapped close together. State passes through
 * AppUtil's session and user id and through PreferencesUtils, which the screens write and the
 * tests read back.
 */
package com.le4.features.personalcenter;

import static com.le4.testsupport.ScreenSupport.waitFor;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.le4.features.find.MyReservationActivity;
import com.le4.market.R;
import com.le4.net.RetrofitUtils;
import com.le4.testsupport.StandInServer;
import com.le4.util.AppUtil;
import com.le4.util.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The personal center against the stand-in server: the center, login, the user data and photo,
 * and the favourites.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalCenterTest {

    @Before
    public void server() {
        // Runs before each test, because every test makes real calls through RetrofitUtils that
        // need the server answering.
        StandInServer.ensureRunning();
    }

    static LoginActivity login(String name, String password) {
        // setup takes the activity through create, start and resume so the form views exist.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_username)).setText(name);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        // The caller decides what to wait for after the tap.
        activity.findViewById(R.id.login_post_btn).performClick();
        return activity;
    }

    /** A new guest account (the server keeps what the tests change), signed in through the login screen. */
    public static LoginListBean signIn() throws Exception {
        // execute makes the register call on this thread; getList gives the username and password
        // used for the login.
        LoginListBean guest = RetrofitUtils.getInstance().postOneKeyRegisterData().execute().body().getList();
        LoginActivity activity = login(guest.getUsername(), guest.getPassword());
        // Only a successful login finishes the screen, so a refused login makes this wait run out.
        waitFor(activity::isFinishing);
        return guest;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loginWithTheRightPasswordStoresTheUser() throws Exception {
        LoginListBean guest = RetrofitUtils.getInstance().postOneKeyRegisterData().execute().body().getList();
        LoginActivity activity = login(guest.getUsername(), guest.getPassword());
        waitFor(activity::isFinishing);
        // 19 is the result code the login screen sets on success.
        assertEquals(19, shadowOf(activity).getResultCode());
        assertEquals(String.valueOf(guest.getUid()), AppUtil.getInstance().getUserId());
        assertEquals("游客" + guest.getUid(), PreferencesUtils.getString(activity, "nickname"));
        // The stored session is 32 characters and differs from the register call's sessionid, so
        // the login stores a new one.
        assertEquals(32, AppUtil.getInstance().getSession().length());
        assertFalse(AppUtil.getInstance().getSession().equals(guest.getSessionid()));
    }

    @Test
    public void loginRefusesWrongAndEmptyInput() throws Exception {
        LoginActivity wrong = login("test01", "654321");
        // The refusals come back as toasts, so the test waits on the latest toast text.
        waitFor(() -> "账号或密码不正确".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        LoginActivity unknown = login("nobody", "123456");
        waitFor(() -> "用户名不存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(wrong.isFinishing() || unknown.isFinishing());
        // Neither failed attempt stored a session.
        assertNull(AppUtil.getInstance().getSession());

        LoginActivity empty = login("", "123456");
        // An empty name and a five-character password are refused on the form as field errors.
        assertEquals("用户名为空", String.valueOf(((EditText) empty.findViewById(R.id.login_username)).getError()));
        LoginActivity shortPassword = login("test01", "12345");
        assertEquals("密码长度为6-20个字", String.valueOf(((EditText) shortPassword.findViewById(R.id.login_password)).getError()));
        // The sleep and idle give any late answer time to arrive and be handled, so the finishing
        // check below would catch a request sent anyway.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(empty.isFinishing() || shortPassword.isFinishing());
        assertNull(AppUtil.getInstance().getSession());
    }

    @Test
    public void centerShowsTheUserAndOpensItsEntries() throws Exception {
        LoginListBean user = signIn();
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        waitFor(() -> ("游客" + user.getUid()).equals(text(center, R.id.p_nickname)));
        // A new guest's kubi label reads 0.
        assertEquals("0酷币", text(center, R.id.p_show_kubi));
        assertEquals(user.getIcon(), PreferencesUtils.getString(center, "photo"));

        center.findViewById(R.id.p_update_info).performClick();
        Intent edit = shadowOf(center).getNextStartedActivity();
        assertEquals(ModifyUserDataActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen gets the kubi count as a string extra.
        assertEquals("0", edit.getStringExtra("kubi"));
        center.findViewById(R.id.p_new_collect).performClick();
        assertEquals(CollectListActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        center.findViewById(R.id.p_game_reservation).performClick();
        assertEquals(MyReservationActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rewardEntryNeedsADeviceIdAndASession() throws Exception {
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        center.findViewById(R.id.p_game_money).performClick();
        // With no device id and no session, the first tap only shows a toast.
        assertEquals("咦,你不是我们的用户。", String.valueOf(ShadowToast.getTextOfLatestToast()));

        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With the phone permission granted and a device id set, the same tap passes the first
        // check and asks for a login instead.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        center.findViewById(R.id.p_game_money).performClick();
        assertEquals("请登录!", String.valueOf(ShadowToast.getTextOfLatestToast()));
        // Neither refused tap starts a screen.
        assertNull(shadowOf(center).getNextStartedActivity());

        signIn();
        center.findViewById(R.id.p_game_money).performClick();
        Intent money = shadowOf(center).getNextStartedActivity();
        assertEquals(MakeMoneyActivity.class.getName(), money.getComponent().getClassName());
        // After signIn the reward screen gets the user id and the stored userkey as extras.
        assertEquals(AppUtil.getInstance().getUserId(), money.getStringExtra("userid"));
        assertEquals(PreferencesUtils.getString(app, "userkey"), money.getStringExtra("userkey"));
    }

    @Test
    public void editedNicknameReachesTheServer() throws Exception {
        signIn();
        Intent intent = new Intent().putExtra("kubi", "120");
        ModifyUserDataActivity edit = Robolectric.buildActivity(ModifyUserDataActivity.class, intent).setup().get();
        // The edit screen shows the kubi extra as given, here 120.
        assertEquals("120酷币", text(edit, R.id.update_show_kubi));
        edit.findViewById(R.id.update_modify_nickname).performClick();
        ((EditText) edit.findViewById(R.id.update_edit_nickname)).setText("乐乐新名");
        edit.findViewById(R.id.update_save_nickname).performClick();
        // The new name shows once the save is answered, and the nickname preference holds it too.
        waitFor(() -> "乐乐新名".equals(text(edit, R.id.update_show_nickname)));
        assertEquals("乐乐新名", PreferencesUtils.getString(edit, "nickname"));

        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // A newly built center must also show the new name.
        waitFor(() -> "乐乐新名".equals(text(center, R.id.p_nickname)));
    }

    @Test
    public void photoFromTheCameraIsClippedSentAndShown() throws Exception {
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ModifyUserDataActivity edit = Robolectric.buildActivity(ModifyUserDataActivity.class).setup().get();
        edit.findViewById(R.id.update_modify_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_dialog_camera).performClick();
        // The camera choice starts a capture for result; the intent is kept so the result can be
        // delivered against it.
        Intent capture = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // The camera writes its picture where it was asked to.
        Bitmap shot = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // A 400 by 300 picture in rgb(200, 40, 40), so its colour can be checked after clipping.
        shot.eraseColor(Color.rgb(200, 40, 40));
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg"))) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivering RESULT_OK makes the edit screen start the clip screen for result.
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
        Intent clipIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(ModifyPhotoActivity.class.getName(), clipIntent.getComponent().getClassName());

        ActivityController<ModifyPhotoActivity> clip = Robolectric.buildActivity(ModifyPhotoActivity.class, clipIntent).setup();
        // Idle lets the clip screen load the picture before its save button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        clip.get().findViewById(R.id.head_download_ib).performClick();
        waitFor(() -> clip.get().isFinishing());
        // 11 is the clip screen's success code; its result intent is handed back to the edit
        // screen as it is.
        assertEquals(11, shadowOf(clip.get()).getResultCode());
        Intent result = shadowOf(clip.get()).getResultIntent();

        shadowOf(edit).receiveResult(clipIntent, 11, result);
        ImageView photo = edit.findViewById(R.id.update_show_photo);
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        int middle = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // The centre pixel must still be mostly red, red above 170 and green and blue below 80,
        // which allows for JPEG loss from 200, 40, 40.
        assertTrue(Color.red(middle) > 170 && Color.green(middle) < 80 && Color.blue(middle) < 80);

        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // The photo preference must end up holding an address with module=useravatar once the
        // center loads the user again.
        waitFor(() -> String.valueOf(PreferencesUtils.getString(center, "photo")).contains("module=useravatar"));
    }

    @Test
    public void favouritesListAndARemovalSticks() throws Exception {
        signIn();
        String session = AppUtil.getInstance().getSession();
        // Both collect calls for apps 1001 and 2016 must return status 1.
        assertEquals(1, RetrofitUtils.getInstance().getCollectAppData(session, "1001").execute().body().getStatus());
        assertEquals(1, RetrofitUtils.getInstance().getCollectAppData(session, "2016").execute().body().getStatus());

        CollectListActivity list = Robolectric.buildActivity(CollectListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.listClassApp);
        // Rows appear only after the list request is answered.
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals(Arrays.asList("保卫萝卜3", "腾讯视频"), names(rows));
        rows.getChildAt(0).findViewById(R.id.down_btn).performClick();
        // Tapping the button on the first favourite row removes it from the adapter.
        waitFor(() -> rows.getAdapter().getCount() == 1);

        CollectListActivity again = Robolectric.buildActivity(CollectListActivity.class).setup().get();
        ListView rowsAgain = again.findViewById(R.id.listClassApp);
        // A new list screen loads the favourites again, so one row here shows the removal was
        // kept.
        waitFor(() -> rowsAgain.getChildCount() == 1);
        assertEquals(Arrays.asList("腾讯视频"), names(rowsAgain));
    }

    @Test
    public void twoFavouritesCancelledQuicklyAreBothRemoved() throws Exception {
        signIn();
        String session = AppUtil.getInstance().getSession();
        RetrofitUtils.getInstance().getCollectAppData(session, "1001").execute();
        RetrofitUtils.getInstance().getCollectAppData(session, "2016").execute();

        CollectListActivity list = Robolectric.buildActivity(CollectListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.listClassApp);
        waitFor(() -> rows.getChildCount() == 2);
        // The second tap comes before the screen has handled the first answer.
        rows.getChildAt(0).findViewById(R.id.down_btn).performClick();
        // Half a second lets the first removal go out but, as the comment above says, not be
        // handled before the second tap.
        Thread.sleep(500);
        rows.getChildAt(1).findViewById(R.id.down_btn).performClick();
        // Both rows must go; a second removal that is lost would leave one.
        waitFor(() -> rows.getAdapter().getCount() == 0);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads app_name from the laid-out children only.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText().toString());
        }
        return names;
    }
}
