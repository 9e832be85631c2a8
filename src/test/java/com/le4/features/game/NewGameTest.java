/*
 * Drives the new games screen and AlphaFragment under Robolectric against StandInServer, checking
 * what their lists show and how they page. The private helpers find things on screen: page
 * switches the ViewPager and waits for the visible page's list to fill, visibleList picks that
 * page by its position, and row picks a laid-out row by its text. showCategoryPage and
 * scrollToTheEnd drive an apitag 2 list page by page. The reservation test needs a guest session
 * stored before the activity starts, and the alpha tests stop the server or rebuild the fragment's
 * view to check that the list survives both.
 */
package com.le4.features.game;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.le4.features.personalcenter.LoginBean;
import com.le4.net.RetrofitUtils;
import com.le4.testsupport.StandInServer;
import com.le4.util.PreferencesUtils;

import com.le4.market.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static com.le4.features.app.AppGameTestSupport.intent;
import static com.le4.features.app.AppGameTestSupport.start;
import static com.le4.testsupport.ScreenSupport.runFor;
import static com.le4.testsupport.ScreenSupport.texts;
import static com.le4.testsupport.ScreenSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The new games screen: its tabs, the reservation tab, and the lists an apitag asks for. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class NewGameTest {

    /**
     * Switches to the tab without a smooth scroll, then polls until the page on screen has a list
     * whose adapter holds at least minRows rows; the null check on the first child keeps the poll
     * from searching a pager that has laid out no page yet.
     */
    private static ListView page(NewGameActivity activity, int tab, int minRows) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(tab, false);
        waitFor(() -> {
            ListView l = pager.getChildAt(0) == null ? null : visibleList(pager);
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() >= minRows;
        });
        // Looked up again because the lambda's local can't be returned; by now waitFor has seen it
        // non-null.
        return visibleList(pager);
    }

    /** AlphaFragment's apitag 2 list for bigid/smallid 133/261, which holds all 37 apps and games, shown. */
    private static AlphaFragment showCategoryPage() {
        AlphaFragment fragment = AlphaFragment.newInstance(2, "", "", "133", "261", "", "");
        com.le4.features.app.AppGameTestSupport.show(fragment);
        // Marks the fragment as the page the user sees, as a pager does for its current page.
        fragment.setUserVisibleHint(true);
        return fragment;
    }

    /** Scrolls to the list's end, which asks for the next page, until all 37 rows and the footer are there. */
    private static void scrollToTheEnd(ListView list) {
        waitFor(() -> {
            // Selecting the last row, the footer, brings the list's end on screen on each poll; 37
            // games in pages of 15 take three loads, 15, 30 then 37, before the count reaches 38.
            list.setSelection(list.getCount() - 1);
            return list.getCount() == 37 + 1;
        });
    }

    private static ListView visibleList(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i);
            // A page's left edge minus the pager's scroll is zero only for the page that fills the
            // view; on tab 2 the scroll and that page's left are both twice the page width.
            // Returns null when no page lines up, as in mid-scroll.
            if (v.getLeft() - pager.getScrollX() == 0) {
                return v.findViewById(R.id.content_view);
            }
        }
        return null;
    }

    /**
     * Only the rows currently laid out as children are searched, so a row scrolled off screen
     * fails with an AssertionError naming the text.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not shown");
    }

    @Test
    public void aNewGameIsReservedOnceAndAReleasedOneOffersItsDownload() throws Exception {
        // The guest registration below is a real call, so the server must be up before it.
        StandInServer.ensureRunning();
        LoginBean guest = RetrofitUtils.getInstance().postOneKeyRegisterData().execute().body();
        // Stores the guest's session id under the preference key "session" before the screen
        // starts, so its reservation request goes out as this guest.
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "session", guest.getList().getSessionid());

        NewGameActivity activity = start(NewGameActivity.class, intent(NewGameActivity.class));
        // Tab 2 is the reservation list; four rows is enough for the four games the test looks up.
        ListView list = page(activity, 2, 4);
        TextView reserve = row(list, "星际远征").findViewById(R.id.game_btn);
        assertEquals("预约", reserve.getText().toString());
        assertEquals("即将上线", ((TextView) row(list, "剑侠奇缘").findViewById(R.id.game_time)).getText().toString());
        assertEquals("下载", ((TextView) row(list, "保卫萝卜3").findViewById(R.id.game_btn)).getText().toString());

        reserve.performClick();
        // The reservation is answered asynchronously, so the poll waits for the new button text
        // and finds the row afresh each time; afterwards the button must also be disabled so the
        // game can't be reserved twice.
        waitFor(() -> "已预约".equals(((TextView) row(list, "星际远征").findViewById(R.id.game_btn)).getText().toString()));
        assertFalse(row(list, "星际远征").findViewById(R.id.game_btn).isEnabled());

        // The server keeps it: the list loaded again shows it reserved, the others not.
        ListView again = page(start(NewGameActivity.class, intent(NewGameActivity.class)), 2, 4);
        // A new activity loads tab 2 from the server again, so this reads what the server stored,
        // not what the first list remembered.
        assertEquals("已预约", ((TextView) row(again, "星际远征").findViewById(R.id.game_btn)).getText().toString());
        // Another game on the same list stays unreserved, so the reservation applies to one game
        // only.
        assertEquals("预约", ((TextView) row(again, "海岛物语").findViewById(R.id.game_btn)).getText().toString());
    }

    @Test
    public void theAlphaTabListsTheNewestGamesAndPagesEndWithTheLastOne() {
        NewGameActivity activity = start(NewGameActivity.class, intent(NewGameActivity.class));
        // Tab 3 is the alpha tab; waiting for five rows means its first page is in.
        List<String> alpha = texts(page(activity, 3, 5));
        // 内测: the five most recently updated games.
        assertTrue(alpha.contains("王者荣耀") && alpha.contains("梦幻西游") && !alpha.contains("神庙逃亡2"));
        // The footer shows the loaded string, meaning no page follows these five games.
        assertTrue(alpha.contains(RuntimeEnvironment.getApplication().getString(R.string.loaded)));
    }

    @Test
    public void alphaFragmentPagesThroughACategoryList() {
        AlphaFragment fragment = showCategoryPage();
        ListView list = fragment.getView().findViewById(R.id.content_view);
        // More than one row means at least one game has arrived besides the footer.
        waitFor(() -> list.getAdapter() != null && list.getCount() > 1);
        // Pages of 15 (plus the footer row); each end of the list asks for the next page.
        assertEquals(15 + 1, list.getCount());
        scrollToTheEnd(list);
        // Once the last page is in, the footer shows the loaded string.
        assertTrue(texts(list).contains(RuntimeEnvironment.getApplication().getString(R.string.loaded)));
    }

    @Test
    public void aRebuiltAlphaPageShowsItsLoadedGamesOnce() {
        AlphaFragment fragment = showCategoryPage();
        FragmentActivity host = fragment.getActivity();
        ListView list = fragment.getView().findViewById(R.id.content_view);
        waitFor(() -> list.getAdapter() != null && list.getCount() > 1);
        scrollToTheEnd(list);
        // The page's view is made again, as a pager does with a page two tabs away.
        host.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        // Attaching makes a new view, so the list is looked up again rather than reusing the
        // detached one.
        ListView again = fragment.getView().findViewById(R.id.content_view);
        // Gives any reload started by the rebuilt view a second to land, so rows added by a second
        // fetch would show in the count.
        runFor(1);
        // Still 37 games plus the footer, not the 74 that appending the loaded games a second time
        // would give.
        assertEquals(37 + 1, again.getCount());
    }

    @Test
    public void anAlphaPageThatFailsToLoadKeepsTheListAndIsAskedForAgain() {
        AlphaFragment fragment = showCategoryPage();
        ListView list = fragment.getView().findViewById(R.id.content_view);
        // Waits for exactly the first page, so the request that fails is the second page's.
        waitFor(() -> list.getAdapter() != null && list.getCount() == 15 + 1);
        // With the server down, the next page's request fails.
        StandInServer.stop();
        try {
            list.setSelection(list.getCount() - 1);
            runFor(1);
            // The failed load must leave the list shown rather than hiding it.
            assertEquals(View.VISIBLE, list.getVisibility());
        } finally {
            // Restarted in finally so later tests get a server even if the assertion fails.
            StandInServer.ensureRunning();
        }
        // This passes only if the list asks for the failed page again once the server is back.
        scrollToTheEnd(list);
    }
}
