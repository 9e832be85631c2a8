/*
 * Drives SearchActivity under Robolectric against StandInServer. It checks the tag grid, keyword
 * and tag searches, the no-result toast, a search made offline then online, the hint search,
 * opening a result, and the home screen's hint button. Each test builds its activity through
 * start, which blocks until the tag grid has loaded. It then acts on views and polls with waitFor,
 * because results arrive asynchronously. Typing into the box alone starts a search, as the tests
 * that never click the button show. Packages set up with ManageTests.install decide which label
 * each result's button carries.
 */
package com.le4.features.search;

import static com.le4.testsupport.ScreenSupport.waitFor;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.le4.constant.AppConstant;
import com.le4.features.detail.DetailActivity;
import com.le4.features.home.MainActivity;
import com.le4.market.R;
import com.le4.testsupport.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.le4.features.manage.ManageTests.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search screen against the stand-in server: tags, keyword results with their download
 * buttons, a tag's search, no result, the empty box, the hint, and a result's detail page.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Runs before every test so the server answers the requests start makes at once.
     */
    @Before
    public void server() {
        StandInServer.ensureRunning();
    }

    /**
     * Builds, creates, starts and resumes the activity with the given intent. It returns only
     * after the tag grid's adapter holds at least one item, so tests reading tag positions 0 and 2
     * never meet an empty grid.
     */
    private static SearchActivity start(Intent intent) {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        GridView tags = activity.findViewById(R.id.search_tag_gridview);
        waitFor(() -> tags.getAdapter() != null && tags.getAdapter().getCount() > 0);
        return activity;
    }

    /**
     * Collects the text of view textId from each attached row, so only laid-out children count,
     * not every adapter item.
     */
    private static List<String> rows(ListView list, int textId) {
        // Drains pending main-thread work first, so rows posted by the last result are laid out
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return names;
    }

    @Test
    public void tagsAndTagAppsShow() {
        SearchActivity activity = start(new Intent());
        GridView tags = activity.findViewById(R.id.search_tag_gridview);
        ListView apps = activity.findViewById(R.id.search_tag_app);
        // Tag apps load separately from the tags, so the test waits for their rows before counting
        // eight adapter items.
        waitFor(() -> apps.getChildCount() > 0);
        // The two most downloaded apps lead the tags and open their page; words follow.
        SearchTagBean.DataBean.ResultBean first = (SearchTagBean.DataBean.ResultBean) tags.getAdapter().getItem(0);
        SearchTagBean.DataBean.ResultBean third = (SearchTagBean.DataBean.ResultBean) tags.getAdapter().getItem(2);
        assertTrue(!first.getAppid().isEmpty() && third.getAppid().isEmpty());
        assertEquals(first.getName(), ((TextView) tags.getChildAt(0).findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals(8, apps.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_recommend_view).getVisibility());
    }

    @Test
    public void keywordListsMatchingAppsWithTheirButtons() {
        // Installed at version 9021 and 5000, these give the two results different buttons: the
        // final assertion expects 打开 for the first and 更新 for the second.
        install("com.kugou.android", "酷狗音乐", 9021, 0);
        install("com.netease.cloudmusic", "网易云音乐", 5000, 0);
        SearchActivity activity = start(new Intent());
        ListView list = activity.findViewById(R.id.search_listview);
        ((EditText) activity.findViewById(R.id.search_edittext)).setText("音乐");
        activity.findViewById(R.id.search_searchbtn).performClick();
        // Both conditions are needed: the list can turn visible before its two matching rows are
        // drawn.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.search_recommend_view).getVisibility());
        assertEquals(Arrays.asList("酷狗音乐", "网易云音乐"), rows(list, R.id.app_name));
        assertEquals(Arrays.asList("打开", "更新"), rows(list, R.id.down_btn));
    }

    @Test
    public void tagWordSearchesForItself() {
        SearchActivity activity = start(new Intent());
        GridView tags = activity.findViewById(R.id.search_tag_gridview);
        SearchTagBean.DataBean.ResultBean word = (SearchTagBean.DataBean.ResultBean) tags.getAdapter().getItem(2);
        // Clicking the third tag must copy its name into the box and run a search with it.
        tags.performItemClick(tags.getChildAt(2), 2, 2);
        ListView list = activity.findViewById(R.id.search_listview);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        assertEquals(word.getName(), ((EditText) activity.findViewById(R.id.search_edittext)).getText().toString());
        assertTrue(list.getAdapter().getCount() > 0);
    }

    @Test
    public void noMatchShowsTheEmptyState() {
        SearchActivity activity = start(new Intent());
        ListView list = activity.findViewById(R.id.search_listview);
        ((EditText) activity.findViewById(R.id.search_edittext)).setText("音乐");
        // The first search must show the list before the unmatched one can be seen hiding it
        // again; waiting on GONE alone would pass before any search ran.
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        ((EditText) activity.findViewById(R.id.search_edittext)).setText("没有这种应用");
        waitFor(() -> list.getVisibility() == View.GONE);
        // The toast embeds the typed keyword between 没有找到关于 and 的应用.
        assertEquals("没有找到关于没有这种应用的应用", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.search_recommend_view).getVisibility());
    }

    @Test
    public void aSearchAfterAnOfflineOneShowsItsResults() {
        SearchActivity activity = start(new Intent());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        EditText box = activity.findViewById(R.id.search_edittext);
        // With no active network, the first search is made offline. Restoring the saved
        // NetworkInfo before typing 视频 checks that the later search still fills the list with its
        // two results.
        shadowOf(cm).setActiveNetworkInfo(null);
        box.setText("音乐");
        shadowOf(cm).setActiveNetworkInfo(online);
        box.setText("视频");
        ListView list = activity.findViewById(R.id.search_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertTrue(list.isShown());
    }

    @Test
    public void emptyBoxSendsNothingAndHintIsSearched() throws Exception {
        SearchActivity plain = start(new Intent());
        plain.findViewById(R.id.search_searchbtn).performClick();
        // An empty box should send nothing, so there is no result to wait for. A short sleep plus
        // idling gives any stray request time to land before the test checks that the recommend
        // view stayed and the list stayed hidden.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, plain.findViewById(R.id.search_recommend_view).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.search_listview).getVisibility());

        // The hint_text extra becomes the box's hint. Searching with an empty box searches the
        // hint, copies it into the text and puts back the default search_hint string.
        SearchActivity hinted = start(new Intent().putExtra("hint_text", "塔防"));
        EditText box = hinted.findViewById(R.id.search_edittext);
        assertEquals("塔防", box.getHint().toString());
        hinted.findViewById(R.id.search_searchbtn).performClick();
        ListView list = hinted.findViewById(R.id.search_listview);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("塔防", box.getText().toString());
        assertEquals(Arrays.asList("植物大战僵尸2", "保卫萝卜3"), rows(list, R.id.app_name));
        assertEquals(hinted.getString(R.string.search_hint), box.getHint().toString());
    }

    @Test
    public void resultOpensItsDetailPage() {
        SearchActivity activity = start(new Intent());
        ListView list = activity.findViewById(R.id.search_listview);
        ((EditText) activity.findViewById(R.id.search_edittext)).setText("视频");
        waitFor(() -> list.getChildCount() == 2);
        // Clicking row 1 starts DetailActivity carrying that result's app id, 1002, under the key
        // AppConstant supplies.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1002", next.getStringExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY()));
    }

    @Test
    public void mainSearchHintIsTheFirstTagAndOpensSearch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView hint = main.findViewById(R.id.homepage_search_btn);
        // MainActivity.tagList is static and filled asynchronously. The test therefore waits until
        // it has entries and the home button shows the first tag's name before clicking.
        waitFor(() -> MainActivity.tagList.size() > 0 && MainActivity.tagList.get(0).getName().equals(hint.getText().toString()));
        hint.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(hint.getText().toString(), next.getStringExtra("hint_text"));
    }
}
