/*
 * Tests the reservations screen end to end. They sign in, post three reservations through
 * RetrofitUtils to StandInServer, and then open MyReservationActivity. Each row's game name,
 * release text and disabled reserve button are checked, along with the loaded footer. Tapping a
 * row must open ReservationDetailWebView with the game's name and button status.
 */
package com.le4.features.find;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.le4.features.game.ReservationDetailWebView;
import com.le4.market.R;
import com.le4.net.RetrofitUtils;
import com.le4.testsupport.StandInServer;
import com.le4.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.le4.features.personalcenter.PersonalCenterTest.signIn;
import static com.le4.testsupport.ScreenSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My reservations: the signed-in user's reserved new games, with their release state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class MyReservationActivityTest {

    /**
     * Reads a view in the row-th laid-out child of the list, so only rows that are bound count;
     * the tall screen qualifier above gives room for all four.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void reservationsListShows() throws Exception {
        StandInServer.ensureRunning();
        signIn();
        String session = AppUtil.getInstance().getSession();
        // Each reservation must return status 1 before the screen opens, so the list it loads
        // holds all three games.
        assertEquals(1, RetrofitUtils.getInstance().postReservation("3001", session).execute().body().getStatus());
        assertEquals(1, RetrofitUtils.getInstance().postReservation("3002", session).execute().body().getStatus());
        assertEquals(1, RetrofitUtils.getInstance().postReservation("3003", session).execute().body().getStatus());

        MyReservationActivity activity = Robolectric.buildActivity(MyReservationActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.content_view);
        // Four children are the three reserved games plus the footer row.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 4);
        assertEquals("星际远征", text(list, 0, R.id.game_name));
        // 240 hours away: the release day; 30 hours away: coming soon. All are reserved.
        assertTrue(text(list, 0, R.id.game_time).endsWith("首发"));
        assertEquals("剑侠奇缘", text(list, 1, R.id.game_name));
        assertEquals("即将上线", text(list, 1, R.id.game_time));
        assertEquals("已预约", text(list, 1, R.id.game_btn));
        assertFalse(list.getChildAt(1).findViewById(R.id.game_btn).isEnabled());
        // 70 hours away: the release day too.
        assertEquals("海岛物语", text(list, 2, R.id.game_name));
        assertTrue(text(list, 2, R.id.game_time).endsWith("首发"));
        assertFalse(list.getChildAt(2).findViewById(R.id.game_btn).isEnabled());
        // The footer shows the loaded string, meaning no further page is fetched.
        assertEquals(activity.getString(R.string.loaded), text(list, 3, R.id.textListViewLoading));

        // Tapping the first row must start the detail page for that game, not act inside the list.
        list.getChildAt(0).findViewById(R.id.game_item_view).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReservationDetailWebView.class.getName(), page.getComponent().getClassName());
        assertEquals("星际远征", page.getStringExtra("game_name"));
        // The first row's reserved state goes to the detail page as the btnStatus extra 1.
        assertEquals(1, page.getIntExtra("btnStatus", 0));
    }
}
