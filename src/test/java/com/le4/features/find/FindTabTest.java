/*
 * Tests the Find tab feed inside MainActivity and the column screens it opens, against
 * StandInServer. startMain and openFeed set the shared host and feed fields. row, firstOf and
 * appRow then find and lay out feed rows, and openColumn builds whichever activity a column click
 * starts. The tests check row types and contents, paging to the end of the feed, behaviour while
 * the server is stopped, click targets, and each column's tabs and first app. The server is
 * started before every test, and the default time zone is put back after each one.
 */
package com.le4.features.find;

import static com.le4.testsupport.ScreenSupport.runFor;
import static com.le4.testsupport.ScreenSupport.waitFor;
import static com.le4.testsupport.ScreenSupport.texts;
import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.le4.customview.WebviewActivity;
import com.le4.decorate.BaseHolder;
import com.le4.decorate.MultiTypeAdapter;
import com.le4.decorate.Visitable;
import com.le4.features.detail.DetailActivity;
import com.le4.features.home.MainActivity;
import com.le4.features.personalcenter.NewGameTestActivity;
import com.le4.market.R;
import com.le4.testsupport.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.le4.features.manage.ManageTests.install;
import static org.robolectric.Shadows.shadowOf;

/** The Find tab (发现) against the stand-in server, and the screens its columns open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class FindTabTest {

    static {
        // Retrofit answers on the main thread only on Android, which it tells by this name.
        System.setProperty("java.vm.name", "Dalvik");
    }

    /**
     * Both are set by startMain, and are valid only after it has run. Each call replaces them with
     * a new MainActivity and its feed list.
     */
    private MainActivity host;
    private RecyclerView feed;

    /**
     * Captured when the test instance is created, before any test changes the default zone, so
     * that restoreZone can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void server() {
        // Some tests stop the server, so each test makes sure it is running before starting.
        StandInServer.ensureRunning();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }
    /** The program's main screen with its Find tab's fragment. */
    private FindFragment startMain() {
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Looks through the fragments that MainActivity added for the Find fragment, and takes its
        // list as feed.
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof FindFragment) {
                feed = f.getView().findViewById(R.id.home_list);
                return (FindFragment) f;
            }
        }
        throw new AssertionError("no Find tab");
    }

    /** The Find tab, with its first page loaded. */
    private MultiTypeAdapter openFeed() {
        FindFragment fragment = startMain();
        // The first page has arrived once the adapter holds any item.
        waitFor(() -> fragment.getAdapter().getItemCount() > 0);
        return fragment.getAdapter();
    }

    /** The row of adapter position i, laid out. */
    private View row(int i) {
        feed.scrollToPosition(i);
        // A row has a view holder only once it is laid out, so the position is scrolled to and
        // waited for before it is read.
        waitFor(() -> feed.findViewHolderForAdapterPosition(i) != null);
        return feed.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Returns the first adapter position with the given view type, and fails the test if there is
     * none.
     */
    private int firstOf(MultiTypeAdapter adapter, int type) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == type) {
                return i;
            }
        }
        throw new AssertionError("no row of type " + type);
    }

    private static Intent started(Activity a) {
        // Returns and consumes the next intent the activity started, or null if there is none
        // left.
        return shadowOf(a).getNextStartedActivity();
    }

    /** The position of the app row showing this app. */
    private static int appRow(MultiTypeAdapter adapter, String name) {
        // Only app entries are compared by name. Ads and other entries are skipped even when they
        // carry the same name.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Visitable v = (Visitable) adapter.getData().get(i);
            if (v instanceof FineAppListBean.DataBean.ResultBean && name.equals(((FineAppListBean.DataBean.ResultBean) v).getName())) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theFeedShowsItsRowsAndEachAppsState() {
        install("com.tencent.mm", "微信", 1200, 0);      // older than the market's 1280: 更新
        install("com.tencent.mobileqq", "QQ", 850, 0); // the market's version: 打开
        MultiTypeAdapter adapter = openFeed();
        assertEquals(FindFactory.TYPE_COLUMN, adapter.getItemViewType(0));
        assertEquals(FindFactory.TYPE_AD_SLIDE, adapter.getItemViewType(1));
        assertTrue(texts(row(0)).containsAll(Arrays.asList("装机必备", "榜单", "二次元", "新游测试", "单机")));
        // The carousel row is expected to hold three children in its linQuanQuan group.
        assertEquals(3, ((ViewGroup) row(1).findViewById(R.id.linQuanQuan)).getChildCount());

        // App rows, most downloaded first: name, size and the download button's state.
        assertEquals(2, appRow(adapter, "王者荣耀"));
        View game = row(2);
        assertEquals("下载", text(game, R.id.down_btn));
        assertEquals("27.8MB", text(game, R.id.app_size));
        assertEquals("网游", text(game, R.id.app_tag));
        assertEquals("更新", text(row(appRow(adapter, "微信")), R.id.down_btn));
        assertEquals("打开", text(row(appRow(adapter, "QQ")), R.id.down_btn));

        assertTrue(texts(row(firstOf(adapter, FindFactory.TYPE_AD_INTRO))).contains("阴阳师：新式神降临"));
        assertTrue(texts(row(firstOf(adapter, FindFactory.TYPE_AD_VIDEO))).contains("王者荣耀新英雄演示"));
        View multi = row(firstOf(adapter, FindFactory.TYPE_AD_MULTI_IMG));
        assertTrue(texts(multi).contains("淘宝 618 好物"));
        assertEquals("下载", text(multi, R.id.multi_down_btn));
        assertTrue(row(firstOf(adapter, FindFactory.TYPE_AD_BIG_IMG)).findViewById(R.id.iv_big_ad).hasOnClickListeners());
    }

    @Test
    public void scrollingToTheEndLoadsPagesUntilTheLastEndsTheList() {
        MultiTypeAdapter adapter = openFeed();
        // Page 1: column, carousel, 16 entries and the footer, which says more may come.
        assertEquals(2 + 16 + 1, adapter.getItemCount());
        assertTrue(((FindBottomBooleanVisitable) last(adapter)).getBoolean());
        feed.smoothScrollToPosition(adapter.getItemCount() - 1);
        // After the first scroll to the end, the second page of 16 arrives: 2 + 32 + 1 = 35 items.
        waitFor(() -> adapter.getItemCount() == 2 + 32 + 1);
        feed.smoothScrollToPosition(adapter.getItemCount() - 1);
        // The third page holds the last 9 of the 41 entries (37 apps and 4 ads): the list ends.
        waitFor(() -> adapter.getItemCount() == 2 + 41 + 1);
        assertEquals(Boolean.FALSE, ((FindBottomBooleanVisitable) last(adapter)).getBoolean());
        assertTrue(texts(row(adapter.getItemCount() - 1)).contains("已全部加载"));
    }

    @Test
    public void aFeedPageThatFailsToLoadIsAskedForAgainOnTheNextScroll() {
        MultiTypeAdapter adapter = openFeed();
        // With the server stopped, scrolling to the end must leave the item count at 2 + 16 + 1 =
        // 19. The test runs for a second, then waits for the scroll to settle.
        StandInServer.stop();
        try {
            feed.smoothScrollToPosition(adapter.getItemCount() - 1);
            runFor(1);
            waitFor(() -> feed.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
            assertEquals(2 + 16 + 1, adapter.getItemCount());
        } finally {
            StandInServer.ensureRunning();
        }
        // After the server restarts, a small scroll back up must request the same page again and
        // grow the list to 35 items.
        feed.smoothScrollBy(0, -50);
        waitFor(() -> adapter.getItemCount() == 2 + 32 + 1);
    }

    private static Visitable last(MultiTypeAdapter adapter) {
        // The footer is the last entry in the adapter's data.
        return (Visitable) adapter.getData().get(adapter.getItemCount() - 1);
    }

    @Test
    public void theCarouselAndPictureItemsOpenTheAppsDetailOrTheLinksPage() {
        MultiTypeAdapter adapter = openFeed();
        CustomHomeGallery gallery = row(1).findViewById(R.id.customHomeGallery);
        // The picture fills the band.
        assertEquals(gallery.getWidth(), gallery.getSelectedView().getWidth());
        assertEquals(gallery.getHeight(), gallery.getSelectedView().getHeight());
        // Carousel position 0 opens an app's detail. Position 2 is a link, and its address travels
        // under the same "app_id" key.
        gallery.performItemClick(null, 0, 0);
        Intent detail = started(host);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2007", detail.getStringExtra("app_id"));
        gallery.performItemClick(null, 2, 2);
        Intent link = started(host);
        assertEquals(WebviewActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://www.market.example/activity/summer.html", link.getStringExtra("app_id"));

        View big = row(firstOf(adapter, FindFactory.TYPE_AD_BIG_IMG));
        big.findViewById(R.id.iv_small_top).performClick();
        assertEquals("2016", started(host).getStringExtra("app_id"));
    }

    /** An ad entry whose ad list holds the picture of one app only. */
    private static FineAppListBean.DataBean.ResultBean adWithOnePicture() {
        // Gson's fromJson accepts this single-quoted, unquoted-key text because it reads
        // leniently. The ad list holds one app, 2016.
        return new Gson().fromJson("{appid: '2014', name: '王者荣耀', package: 'com.example.none', versionCode: '1',"
                + " adlist: [{appid: '2016', name: '阴阳师'}]}", FineAppListBean.DataBean.ResultBean.class);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aBigPictureAdWithOneAppShowsItAndOpensIt() {
        MultiTypeAdapter adapter = startMain().getAdapter();
        TypeBigImageADBean ad = new TypeBigImageADBean();
        ad.setResultBean(adWithOnePicture());
        // The holder is built straight from the factory, using host as the context, so the ad can
        // be bound without going through the feed.
        BaseHolder row = new FindFactory(host).createViewHolder(FindFactory.TYPE_AD_BIG_IMG, feed, adapter);
        row.setUpView(ad, 0, adapter);
        // Bottom is clicked before top. Then the first started intent must be 2016 from the top
        // picture, and the following null shows that the empty bottom slot started nothing.
        row.itemView.findViewById(R.id.iv_small_bottom).performClick();
        row.itemView.findViewById(R.id.iv_small_top).performClick();
        assertEquals("2016", started(host).getStringExtra("app_id"));
        assertNull(started(host));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aSeveralPicturesAdWithOneAppShowsItsApp() {
        MultiTypeAdapter adapter = startMain().getAdapter();
        TypeMultiImageBean ad = new TypeMultiImageBean();
        ad.setResultBean(adWithOnePicture());
        BaseHolder row = new FindFactory(host).createViewHolder(FindFactory.TYPE_AD_MULTI_IMG, feed, adapter);
        row.setUpView(ad, 0, adapter);
        // With only one app in the ad list, the row shows the entry's own name and a download
        // button.
        assertEquals("王者荣耀", text(row.itemView, R.id.app_name));
        assertEquals("下载", text(row.itemView, R.id.multi_down_btn));
    }

    /** Clicks a column of the feed and starts the screen it opens, as Android would. */
    private Activity openColumn(int columnId) {
        // Opens a new main screen each time, so a test that opens two columns gets a fresh feed
        // for the second one.
        openFeed();
        row(0).findViewById(columnId).performClick();
        Intent intent = started(host);
        // Builds whichever activity class the intent names, as Android would resolve it.
        return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Loads the class by the component's class name. A missing class fails the test as an
            // AssertionError.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The list of the pager's shown page once it holds at least min rows. */
    private static ListView shownList(Activity a, int min) {
        ViewPager pager = a.findViewById(R.id.viewpager);
        waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                ListView l = page.findViewById(R.id.content_view);
                // The page being shown is the pager child whose left edge minus the pager's scroll
                // offset is 0. The wait also needs that page's list to have an adapter and at
                // least min rows.
                if (page.getLeft() - pager.getScrollX() == 0 && l.getAdapter() != null && l.getCount() >= min) {
                    return true;
                }
            }
            return false;
        });
        // Finds the shown page again, now that the wait has confirmed its list is filled.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() - pager.getScrollX() == 0) {
                return pager.getChildAt(i).findViewById(R.id.content_view);
            }
        }
        throw new AssertionError();
    }

    private static List<String> tabs(Activity a) {
        TabLayout t = a.findViewById(R.id.tabLayout);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < t.getTabCount(); i++) {
            // String.valueOf turns each tab's text into a String, and gives "null" for a tab
            // without text.
            out.add(String.valueOf(t.getTabAt(i).getText()));
        }
        return out;
    }

    @Test
    public void theNecessaryColumnOpensItsTwoTabs() {
        Activity a = openColumn(R.id.bibei);
        assertTrue(a instanceof NecessaryActivity);
        assertEquals(Arrays.asList("精品", "新品"), tabs(a));
        // 精品: the best rated first, a page of 15 and the footer.
        ListView list = shownList(a, 16);
        assertEquals("网易云音乐", text(list.getChildAt(0), R.id.app_name));
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        // 新品: the newest first.
        assertEquals("微信", text(shownList(a, 16).getChildAt(0), R.id.app_name));
    }

    @Test
    public void theListAndStandAloneColumnsOpenTheirRankings() {
        Activity list = openColumn(R.id.list);
        assertTrue(list instanceof ListActivity);
        assertEquals(Arrays.asList("人气榜", "畅销榜", "月榜"), tabs(list));
        assertEquals("王者荣耀", text(shownList(list, 16).getChildAt(0), R.id.app_name));

        Activity alone = openColumn(R.id.stand_alone);
        assertTrue(alone instanceof StandAloneActivity);
        assertEquals(Arrays.asList("精选", "棋牌", "休闲", "街机", "策略"), tabs(alone));
        // 精选: the games, best rated first.
        assertEquals("王者荣耀", text(shownList(alone, 2).getChildAt(0), R.id.app_name));
    }

    @Test
    public void theAcgColumnShowsItsCategoriesAndEachOpensItsList() {
        Activity a = openColumn(R.id.twoimension);
        assertTrue(a instanceof ACGActivity);
        ListView list = a.findViewById(R.id.individuality_listview);
        // More than three children ensures the header and at least the first categories are laid
        // out.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 3);
        // The header, then one row per category with its most downloaded apps.
        View rpg = list.getChildAt(1);
        assertEquals("二次元手游", ((TextView) rpg.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(texts(rpg).containsAll(Arrays.asList("梦幻西游", "阴阳师", "问道")));
        // The second category lists fewer apps, so its third app view stays hidden.
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.ll_view_three).getVisibility());
        rpg.findViewById(R.id.tv_type).performClick();
        Intent more = started(a);
        assertEquals("301", more.getStringExtra("smallid"));
        // The more link's intent carries the category's smallid, and the category name appears as
        // the list screen's title.
        Activity shown = Robolectric.buildActivity(ActivityShowFragment.class, more).setup().get();
        ListView all = shown.findViewById(R.id.content_view);
        waitFor(() -> all.getAdapter() != null && all.getCount() == 3 + 1);
        assertEquals("二次元手游", ((TextView) shown.findViewById(R.id.head_title_tv)).getText().toString());
    }

    @Test
    public void theNewGameTestColumnListsTheGamesInTestSoonestFirst() {
        // Test dates are days in China's time.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        Activity a = openColumn(R.id.newgametest);
        assertTrue(a instanceof NewGameTestActivity);
        ListView list = a.findViewById(R.id.game_test_listview);
        // Three games in test are expected, in order of their test dates.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        assertEquals("问道", ((TextView) list.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
        // The date is printed as a day in the default time zone, which this test set to
        // Asia/Shanghai. restoreZone puts the previous zone back afterwards.
        assertEquals("2018-06-25", ((TextView) list.getChildAt(0).findViewById(R.id.tv_time)).getText().toString());
        // Clicking the first game opens the detail of app 2006.
        shadowOf(list).performItemClick(0);
        assertEquals("2006", started(a).getStringExtra("app_id"));
    }

    @Test
    public void withTheServerDownTheFeedStaysEmptyAndAListShowsItsErrorStateUntilOpenedAgain() {
        StandInServer.stop();
        try {
            FindFragment fragment = startMain();
            Activity a = Robolectric.buildActivity(ListActivity.class).setup().get();
            // The status view may not exist before the error state is inflated, so it is checked
            // for null before its text is read.
            waitFor(() -> a.findViewById(R.id.msv_status_text) != null
                    && "加载失败".equals(text(a.getWindow().getDecorView(), R.id.msv_status_text)));
            // The feed, which started while the server was stopped, holds no entries.
            assertEquals(0, fragment.getAdapter().getItemCount());
        } finally {
            StandInServer.ensureRunning();
        }
        // A list opened after the server restarts loads normally and shows a page of 15 plus the
        // footer.
        Activity again = Robolectric.buildActivity(ListActivity.class).setup().get();
        assertEquals(15 + 1, shownList(again, 16).getCount());
    }
}
