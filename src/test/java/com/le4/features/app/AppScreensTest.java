/*
 * Drives the App tab's ranking, category and installed-apps screens through Robolectric, against
 * the server that start makes sure is running. Each test waits for its list to fill, then checks
 * the rows shown and the intents a click sends. The checks read visible text, so they depend on
 * the server's data and the app's strings.
 */
package com.le4.features.app;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.le4.features.find.ActivityShowFragment;
import com.le4.market.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static com.le4.features.app.AppGameTestSupport.intent;
import static com.le4.features.app.AppGameTestSupport.start;
import static com.le4.features.app.AppGameTestSupport.started;
import static com.le4.testsupport.ScreenSupport.texts;
import static com.le4.testsupport.ScreenSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens the App tab's columns open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class AppScreensTest {

    /**
     * Waits until the adapter exists and holds at least minRows rows, since the screens load
     * asynchronously.
     */
    private static ListView list(android.app.Activity activity, int minRows) {
        ListView list = activity.findViewById(R.id.content_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= minRows);
        return list;
    }

    @Test
    public void rankingsListTheAppsByDownloads() {
        // The extras pick the ranking the screen requests; the checks test only relative order, so
        // extra rows don't break them.
        Intent in = intent(RankingActivity.class).putExtra("bigId", 32).putExtra("smallId", 139);
        RankingActivity activity = start(RankingActivity.class, in);
        List<String> shown = texts(list(activity, 2));
        // 微信, QQ, 淘宝 are the three most downloaded apps, in that order.
        assertTrue(shown.indexOf("微信") >= 0 && shown.indexOf("微信") < shown.indexOf("QQ"));
        assertTrue(shown.indexOf("QQ") < shown.indexOf("淘宝"));
        assertTrue(!shown.contains("王者荣耀"));
    }

    @Test
    public void categoriesOpenTheirAppListsAndAnEmptyCategoryShowsNothingButItsEnd() {
        Intent in = intent(AppSortActivity.class).putExtra("module", "categories_list").putExtra("classtype", "1");
        AppSortActivity activity = start(AppSortActivity.class, in);
        RecyclerView categories = activity.findViewById(R.id.content_view);
        // Waits for exactly seven laid-out rows; the tall screen set in Config lets all seven
        // exist as children, so getChildAt(6) works.
        waitFor(() -> categories.getAdapter() != null && categories.getChildCount() == 7);
        assertEquals("系统工具", texts(categories.getChildAt(2)).get(0));

        categories.getChildAt(2).findViewById(R.id.ll_app_view).performClick();
        Intent tools = started(activity);
        // The intent is then replayed into ActivityShowFragment, so the list shown is the one its
        // apitag selects.
        assertEquals(4, tools.getIntExtra("apitag", 0));
        List<String> shown = texts(list(start(ActivityShowFragment.class, tools), 4));
        assertTrue(shown.contains("搜狗输入法") && shown.contains("ES文件浏览器") && !shown.contains("微信"));

        categories.getChildAt(6).findViewById(R.id.ll_app_view).performClick();
        // The seventh category has no apps, so its only row is the end-of-list text.
        ListView empty = start(ActivityShowFragment.class, started(activity)).findViewById(R.id.content_view);
        waitFor(() -> empty.getAdapter() != null);
        assertEquals(1, empty.getCount());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.loaded), texts(empty).get(0));
    }

    @Test
    public void installedAppsShowOpenForThePackagesTheDeviceHas() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.versionCode = 1280;
        // The package must be registered with the shadow package manager before the screen starts,
        // so the screen sees it as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        InstalledActivity activity = start(InstalledActivity.class, intent(InstalledActivity.class));
        ListView shown = list(activity, 2);
        View row = null;
        for (int i = 0; i < shown.getChildCount(); i++) {
            if (texts(shown.getChildAt(i).findViewById(R.id.app_name)).contains("微信")) {
                row = shown.getChildAt(i);
            }
        }
        assertTrue(row != null);
        // The row's button shows the open label because the package is present.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.open), texts(row.findViewById(R.id.down_btn)).get(0));
    }
}
