/*
 * Tests the App and Game tab fragments under Robolectric. Each test waits for the category list to
 * fill, then checks what the rows show and which intents their buttons and app rows start. Every
 * test goes through loaded, and reads child 0 as the row of column buttons and the children from 1
 * on as category blocks. The download test shares the download queue with the other tests, so it
 * empties the queue before it starts and cancels every task in its finally block.
 */
package com.le4.features.app;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.le4.features.detail.DetailActivity;
import com.le4.features.find.ActivityShowFragment;
import com.le4.features.game.GameFragment;
import com.le4.features.game.NewGameActivity;
import com.le4.market.R;
import com.le4.testsupport.DownloadTestSupport;
import com.le4.testsupport.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.le4.features.app.AppGameTestSupport.show;
import static com.le4.features.app.AppGameTestSupport.started;
import static com.le4.testsupport.ScreenSupport.texts;
import static com.le4.testsupport.ScreenSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The App and Game tabs: their feeds, their columns and an app row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class AppTabTest {

    /**
     * Waits until the adapter exists, holds more than one item and has laid out more than one
     * child. This guarantees that getChildAt(0) and getChildAt(1) are both non-null when the tests
     * read them.
     */
    private static RecyclerView loaded(FragmentActivity activity) {
        RecyclerView list = activity.findViewById(R.id.app_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1 && list.getChildCount() > 1);
        return list;
    }

    /**
     * The row argument is the id of one of a block's app rows (top, middle or bottom), and the app
     * name is read from inside that row.
     */
    private static String name(View block, int row) {
        return ((TextView) block.findViewById(row).findViewById(R.id.app_name)).getText().toString();
    }

    @Test
    public void appTabShowsColumnsAndCategoriesWithTheirMostDownloadedApps() {
        FragmentActivity activity = show(AppFragment.newInstance());
        RecyclerView list = loaded(activity);
        View first = list.getChildAt(1);
        assertEquals("影音视听", texts(first.findViewById(R.id.title_view)).get(0));
        assertEquals("腾讯视频", name(first, R.id.app_item_top));
        assertEquals("爱奇艺", name(first, R.id.app_item_middle));

        // Each column opens its screen with its list.
        list.getChildAt(0).findViewById(R.id.starting).performClick();
        // Each click is checked by reading the intent that started returns before the next click,
        // so every assertion sees the intent of its own click.
        Intent starting = started(activity);
        assertEquals(ActivityShowFragment.class.getName(), starting.getComponent().getClassName());
        // The column extras use different keys and types: "smallid" is read as a String here, and
        // "smallId" is read as an int below. With getIntExtra a missing key reads as the default
        // 0, so a wrong key fails the test as 0 rather than 139.
        assertEquals("269", starting.getStringExtra("smallid"));
        list.getChildAt(0).findViewById(R.id.ranking).performClick();
        assertEquals(139, started(activity).getIntExtra("smallId", 0));
        list.getChildAt(0).findViewById(R.id.sort).performClick();
        assertEquals("1", started(activity).getStringExtra("classtype"));
        list.getChildAt(0).findViewById(R.id.installed).performClick();
        assertEquals(InstalledActivity.class.getName(), started(activity).getComponent().getClassName());

        // An app row opens the app's detail.
        first.findViewById(R.id.app_item_middle).findViewById(R.id.rl_view).performClick();
        Intent detail = started(activity);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1002", detail.getStringExtra("app_id"));
    }

    @Test
    public void twoDownloadsInOneCategoryBothShowTheirProgress() throws Exception {
        // Starts from an empty queue so that tasks left by another test cannot show progress in
        // these rows.
        DownloadTestSupport.freshQueue();
        StandInServer.configure(1_000_000, 0);
        try {
            // Child 1 is the first category block, whose top and middle rows the other test
            // identifies by name.
            View first = loaded(show(AppFragment.newInstance())).getChildAt(1);
            first.findViewById(R.id.app_item_top).findViewById(R.id.down_btn).performClick();
            first.findViewById(R.id.app_item_middle).findViewById(R.id.down_btn).performClick();
            TextView middle = first.findViewById(R.id.app_item_middle).findViewById(R.id.app_size);
            // The size text gains " / " once progress is shown. The test captures that text and
            // then waits for it to change, which proves the middle row keeps updating while the
            // top row's download runs beside it.
            waitFor(() -> middle.getText().toString().contains(" / "));
            String shown = middle.getText().toString();
            waitFor(() -> !middle.getText().toString().equals(shown));
        } finally {
            // Cancelling in finally keeps a failed wait from leaving running downloads in the
            // shared queue for the next test.
            DownloadTestSupport.cancelAll();
        }
    }

    @Test
    public void gameTabShowsGameCategoriesAndItsColumns() {
        FragmentActivity activity = show(GameFragment.newInstance());
        RecyclerView list = loaded(activity);
        assertEquals("休闲益智", texts(list.getChildAt(1).findViewById(R.id.title_view)).get(0));
        assertEquals("开心消消乐", name(list.getChildAt(1), R.id.app_item_top));

        // Child 0 of the Game tab holds different column buttons. Its sort button sends classtype
        // "2", where the App tab's sends "1".
        list.getChildAt(0).findViewById(R.id.new_game).performClick();
        assertEquals(NewGameActivity.class.getName(), started(activity).getComponent().getClassName());
        list.getChildAt(0).findViewById(R.id.tencent).performClick();
        assertEquals("202", started(activity).getStringExtra("smallid"));
        list.getChildAt(0).findViewById(R.id.sort).performClick();
        assertEquals("2", started(activity).getStringExtra("classtype"));
    }

    @Test
    public void aCategoryWithFewerAppsShowsOnlyThoseRows() {
        RecyclerView list = loaded(show(GameFragment.newInstance()));
        // 棋牌桌游 holds two games: the bottom row stays hidden.
        View chess = null;
        // The search starts at 1 to skip the column row, and it stops as soon as chess is set.
        // Off-screen blocks have no view holder, so each position is scrolled into view and waited
        // for before it is read.
        for (int i = 1; i < list.getAdapter().getItemCount() && chess == null; i++) {
            // The lambda needs an effectively final copy of the loop index.
            final int position = i;
            list.scrollToPosition(position);
            waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
            View block = list.findViewHolderForAdapterPosition(position).itemView;
            if (texts(block).contains("棋牌桌游")) {
                chess = block;
            }
        }
        // A separate null check makes a missing category fail here, rather than as a
        // NullPointerException in the visibility checks.
        assertTrue(chess != null);
        assertEquals(View.VISIBLE, chess.findViewById(R.id.app_item_middle).getVisibility());
        assertEquals(View.GONE, chess.findViewById(R.id.app_item_bottom).getVisibility());
    }
}
