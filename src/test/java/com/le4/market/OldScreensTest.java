package com.le4.market;

import static com.le4.features.welcome.SplashActivityTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.le4.customview.WebviewActivity;
import com.le4.testsupport.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The older version's list screens against the stand-in server, and its small pages. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureRunning();
    }

    static <T extends Activity> T start(Class<T> c, Intent in) {
        return Robolectric.buildActivity(c, in).setup().get();
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView) {
                out.add(((TextView) v).getText().toString());
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    out.addAll(texts(((ViewGroup) v).getChildAt(i)));
                }
            }
        }
        return out;
    }

    /** The list's rows once it holds at least minRows, as their texts (header and footer included). */
    static List<String> rows(ListView list, int minRows) throws InterruptedException {
        assertTrue(runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= minRows, 15));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    static Intent next(Activity a) {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void topicsListOpensATopicWithItsApps() throws Exception {
        SpecialActivity topics = start(SpecialActivity.class, null);
        ListView list = topics.findViewById(R.id.list_special);
        List<String> shown = rows(list, 3);
        // Newest topic first.
        assertTrue(shown.indexOf("开学季必备") < shown.indexOf("周末宅家玩什么"));
        assertTrue(shown.indexOf("周末宅家玩什么") < shown.indexOf("出行好帮手"));

        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent in = next(topics);
        assertEquals(ClassAppListActivity.class.getName(), in.getComponent().getClassName());
        assertEquals("301", in.getStringExtra("classid"));

        ClassAppListActivity apps = start(ClassAppListActivity.class, in);
        List<String> appRows = rows(apps.findViewById(R.id.listClassApp), 6);
        assertTrue(appRows.contains("腾讯视频") && appRows.contains("网易云音乐"));
        assertTrue(!appRows.contains("王者荣耀"));
    }

    @Test
    public void welfareAndTheGameListsShowTheirOwnEntries() throws Exception {
        List<String> gifts = rows(start(WelfareActivity.class, null).findViewById(R.id.welfare_listview), 4);
        // Newest gift first: 会员体验卡 (10-01) before 新手礼包 (09-30).
        assertTrue(gifts.indexOf("会员体验卡") >= 0 && gifts.indexOf("会员体验卡") < gifts.indexOf("新手礼包"));

        List<String> pojie = rows(start(GamePoJieActivity.class, null).findViewById(R.id.listClassApp), 9);
        // The 破解 list (classid 131), most downloaded first; 街机 games are not in it.
        assertTrue(pojie.indexOf("王者荣耀") < pojie.indexOf("地铁跑酷"));
        assertTrue(!pojie.contains("欢乐斗地主"));
        List<String> jieji = rows(start(GameJiejiActivity.class, null).findViewById(R.id.listClassApp), 7);
        assertTrue(jieji.indexOf("欢乐斗地主") < jieji.indexOf("植物大战僵尸2"));
        assertTrue(!jieji.contains("王者荣耀"));
    }

    @Test
    public void essentialsShowTheirTabsAndTheFirstTabsApps() throws Exception {
        EssentialActivity a = start(EssentialActivity.class, null);
        assertTrue(runUntil(() -> texts(a.getWindow().getDecorView()).contains("微信"), 15));
        assertEquals(java.util.Arrays.asList("精品", "新品"), texts(a.findViewById(R.id.indicator)));
    }

    @Test
    public void aboutShowsTheVersionAndOpensItsTwoPages() throws Exception {
        AboutActivity about = start(AboutActivity.class, null);
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertTrue(texts(about.getWindow().getDecorView()).contains("星河商店 " + version));
        about.findViewById(R.id.about_website).performClick();
        Intent site = next(about);
        assertEquals(WebviewActivity.class.getName(), site.getComponent().getClassName());
        assertEquals("http://www.appstore.example", site.getStringExtra("app_id"));
        about.findViewById(R.id.about_protocol).performClick();
        assertEquals("http://www.appstore.example/agreement.html", next(about).getStringExtra("app_id"));
    }

    @Test
    public void submitAppOpensSearch() {
        SubmitAppActivity submit = start(SubmitAppActivity.class, null);
        submit.findViewById(R.id.appupdate_imgSearch).performClick();
        assertEquals(SearchActivity.class.getName(), next(submit).getComponent().getClassName());
    }

    @Test
    public void wallpapersAndRingtonesListTheirSubcategory() throws Exception {
        Intent walls = new Intent().putExtra("module", "otherlist").putExtra("cate", "wallpaper")
                .putExtra("subcate", "pet").putExtra("name", "萌宠");
        ListView grid = start(WallPaperActivity.class, walls).findViewById(R.id.essence_listview);
        // 萌宠 holds three wallpapers: two rows of two.
        assertTrue(runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 2, 15));
        assertEquals(2, grid.getAdapter().getCount() - grid.getFooterViewsCount() - grid.getHeaderViewsCount());

        Intent rings = new Intent().putExtra("module", "otherlist").putExtra("cate", "ring")
                .putExtra("subcate", "fun").putExtra("name", "搞笑");
        List<String> shown = rows(start(TingActivity.class, rings).findViewById(R.id.essence_listview), 5);
        // Newest first: 搞笑铃声2 (07-25) before 搞笑铃声5 (07-02); no other sub-category's ringtones.
        assertTrue(shown.indexOf("搞笑铃声2") >= 0 && shown.indexOf("搞笑铃声2") < shown.indexOf("搞笑铃声5"));
        assertTrue(!shown.contains("流行铃声1"));
    }
}
