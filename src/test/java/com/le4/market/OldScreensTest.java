package com.le4.market;

import static com.le4.testsupport.ScreenSupport.runFor;
import static com.le4.testsupport.ScreenSupport.texts;
import static com.le4.testsupport.ScreenSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.le4.customview.WebviewActivity;
import com.le4.fragment.RankingFragment;
import com.le4.testsupport.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The older version's list screens against the stand-in server, and its small pages. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

    /**
     * Runs once for the whole class, since every test here needs the server up before its first
     * screen asks it for data.
     */
    @BeforeClass
    public static void server() {
        StandInServer.ensureRunning();
    }

    /**
     * setup runs the activity through create, start and resume, so its layout exists and its first
     * requests are sent. The tests pass null when a screen needs no extras.
     */
    static <T extends Activity> T start(Class<T> c, Intent in) {
        return Robolectric.buildActivity(c, in).setup().get();
    }

    /** The list's rows once it holds at least minRows, as their texts (header and footer included). */
    static List<String> rows(ListView list, int minRows) throws InterruptedException {
        // getCount includes header and footer rows, so minRows counts them too. Waiting on the
        // adapter rather than on child views means rows are counted whether or not the list has
        // been laid out.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= minRows);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each position is inflated anew with a null convertView. This reads off-screen rows
            // as well as visible ones and leaves the list's own views untouched.
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    /**
     * The argument is not read, because the intent comes from the application's shadow, which
     * records starts from every activity. Each call takes the intent off that queue, and null
     * means nothing new was started.
     */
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
        // Runs what the click posted to the main looper before the started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent in = next(topics);
        assertEquals(ClassAppListActivity.class.getName(), in.getComponent().getClassName());
        assertEquals("301", in.getStringExtra("classid"));

        // Reuses the intent the topic list produced, so the app list receives the same classid.
        ClassAppListActivity apps = start(ClassAppListActivity.class, in);
        List<String> appRows = rows(apps.findViewById(R.id.listClassApp), 6);
        assertTrue(appRows.contains("腾讯视频") && appRows.contains("网易云音乐"));
        // An app from another topic must not appear in this topic's list.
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
    public void tappingTheWelfareListsEndRowOpensNothing() throws Exception {
        WelfareActivity a = start(WelfareActivity.class, null);
        ListView list = a.findViewById(R.id.welfare_listview);
        rows(list, 4);
        // The last adapter position is the end row after the gifts. Passing both view and position
        // makes the click reach the list's item listener with that position.
        int end = list.getAdapter().getCount() - 1;
        list.performItemClick(list.getAdapter().getView(end, null, list), end, end);
        // Gives anything the click set off time to run before checking that no screen was opened.
        runFor(1);
        assertNull(next(a));
    }

    @Test
    public void essentialsShowTheirTabsAndTheFirstTabsApps() throws Exception {
        EssentialActivity a = start(EssentialActivity.class, null);
        waitFor(() -> texts(a.getWindow().getDecorView()).contains("微信"));
        // Both tab titles, in this order, and nothing more.
        assertEquals(java.util.Arrays.asList("精品", "新品"), texts(a.findViewById(R.id.indicator)));
    }

    @Test
    public void aboutShowsTheVersionAndOpensItsTwoPages() throws Exception {
        AboutActivity about = start(AboutActivity.class, null);
        // The expected text is built from the installed versionName, so the check follows whatever
        // version the build sets.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertTrue(texts(about.getWindow().getDecorView()).contains("星河商店 " + version));
        about.findViewById(R.id.about_website).performClick();
        Intent site = next(about);
        assertEquals(WebviewActivity.class.getName(), site.getComponent().getClassName());
        // The website button hands its address to the web view through the app_id extra.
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
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 2);
        // Subtracting header and footer rows leaves grid rows: three wallpapers at two per row
        // give ceil(3 / 2) = 2 rows.
        assertEquals(2, grid.getAdapter().getCount() - grid.getFooterViewsCount() - grid.getHeaderViewsCount());

        Intent rings = new Intent().putExtra("module", "otherlist").putExtra("cate", "ring")
                .putExtra("subcate", "fun").putExtra("name", "搞笑");
        List<String> shown = rows(start(TingActivity.class, rings).findViewById(R.id.essence_listview), 5);
        // Newest first: 搞笑铃声2 (07-25) before 搞笑铃声5 (07-02); no other sub-category's ringtones.
        assertTrue(shown.indexOf("搞笑铃声2") >= 0 && shown.indexOf("搞笑铃声2") < shown.indexOf("搞笑铃声5"));
        assertTrue(!shown.contains("流行铃声1"));
    }

    @Test
    public void rankingTabShowsItsThreeLists() throws Exception {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow attaches the fragment at once, so its tab indicator is already in the view
        // tree on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RankingFragment()).commitNow();
        assertEquals(java.util.Arrays.asList("权威榜", "新品榜", "好评榜"), texts(host.findViewById(R.id.indicator)));
        // Reads the texts of page i. The host's first fragment is the RankingFragment, and index i
        // of its child fragments is taken as tab i's page.
        java.util.function.IntFunction<List<String>> page = i -> texts(host.getSupportFragmentManager().getFragments()
                .get(0).getChildFragmentManager().getFragments().get(i).getView());
        // Authority: most downloaded first.
        waitFor(() -> page.apply(0).contains("QQ"));
        assertTrue(page.apply(0).indexOf("王者荣耀") < page.apply(0).indexOf("微信"));
        // Well rated: best score first.
        ((ViewPager) host.findViewById(R.id.pager)).setCurrentItem(2);
        waitFor(() -> page.apply(2).contains("王者荣耀"));
        assertTrue(page.apply(2).indexOf("网易云音乐") < page.apply(2).indexOf("王者荣耀"));
    }

    @Test
    public void entertainmentOpensWallpapersAndRingtones() throws Exception {
        IndividualityActivity a = start(IndividualityActivity.class, null);
        ListView list = a.findViewById(R.id.individuality_listview);
        // Rows 0 and 1 are both clicked below, so both must exist as laid-out children, not just
        // be counted by the adapter.
        waitFor(() -> list.getChildCount() >= 2);
        // Each row holds several tiles. The third tile of row 0 leads to the pet wallpapers, and
        // the second tile of row 1 leads to the 搞笑 ringtones.
        list.getChildAt(0).findViewById(R.id.individuality_item_three).performClick();
        Intent walls = next(a);
        assertEquals(WallPaperActivity.class.getName(), walls.getComponent().getClassName());
        assertEquals("pet", walls.getStringExtra("subcate"));
        list.getChildAt(1).findViewById(R.id.individuality_item_two).performClick();
        Intent rings = next(a);
        assertEquals(TingActivity.class.getName(), rings.getComponent().getClassName());
        assertEquals("ring", rings.getStringExtra("cate"));
        assertEquals("搞笑", rings.getStringExtra("name"));
    }

    @Test
    public void leavingTheRingtonesBeforeTheirListArrives() {
        // Slows the server's replies so that the screen is destroyed before its list arrives.
        StandInServer.configure(0, 1000);
        Intent rings = new Intent().putExtra("module", "otherlist").putExtra("cate", "ring")
                .putExtra("subcate", "fun").putExtra("name", "搞笑");
        // The whole lifecycle runs in one chain, so the list request is still pending at destroy.
        Robolectric.buildActivity(TingActivity.class, rings).setup().pause().stop().destroy();
        // Lets the late reply come back to a destroyed activity. The test passes if handling that
        // reply throws nothing.
        runFor(2);
    }

    /** The device's media index, knowing one file (row 7). */
    public static class MediaIndex extends ContentProvider {
        /**
         * Path of the one file the index knows, set by the test before the provider is queried. It
         * is static so it outlives the provider instance Robolectric makes.
         */
        static String path;
        /**
         * Values of the last update, kept for the test to read; null until an update arrives.
         */
        static ContentValues flags;

        @Override public boolean onCreate() { return true; }
        /**
         * Answers any query with a one-column cursor. It holds one row with _id 7 when the first
         * selection argument equals path, and no rows otherwise. It expects at least one selection
         * argument.
         */
        @Override public Cursor query(Uri u, String[] p, String sel, String[] args, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id"});
            if (args[0].equals(path)) c.addRow(new Object[] {7});
            return c;
        }
        /**
         * Records the values and reports one row changed, whatever the uri or selection.
         */
        @Override public int update(Uri u, ContentValues v, String sel, String[] args) { flags = v; return 1; }
        @Override public String getType(Uri u) { return "audio/wav"; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
    }

    @Test
    public void aRingtonePlaysAndIsSet() throws Exception {
        // With storage mounted, the app can write its cache and ringtone folders.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every MediaPlayer the app creates, so the test can find the one
        // that starts.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Gives every data source a 4000 ms duration and no preparation delay, so any player can
        // be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        Intent rings = new Intent().putExtra("module", "otherlist").putExtra("cate", "ring")
                .putExtra("subcate", "fun").putExtra("name", "搞笑");
        TingActivity a = start(TingActivity.class, rings);
        ListView list = a.findViewById(R.id.essence_listview);
        waitFor(() -> list.getChildCount() > 1);
        // Row 0 is 搞笑铃声2, the newest in this sub-category, which is the name of the cached file
        // checked below.
        list.getChildAt(0).findViewById(R.id.ting_jp_play).performClick();
        File cached = new File(Environment.getExternalStorageDirectory(), "le4market/cache/ting/搞笑铃声2.mp3");
        // A one-element array lets the lambda hand out the player it found.
        ShadowMediaPlayer[] playing = new ShadowMediaPlayer[1];
        waitFor(() -> (playing[0] = players.stream()
                .filter(p -> p.getState() == ShadowMediaPlayer.State.STARTED).findFirst().orElse(null)) != null);
        // The sound the server sends, played from its cached copy.
        assertEquals("RIFF", new String(Files.readAllBytes(cached.toPath()), 0, 4, "ISO-8859-1"));
        // The started player's source is the cached file on storage, not the server's address.
        assertEquals(DataSource.toDataSource(cached.getPath()), playing[0].getDataSource());

        // Saved: the cached sound moves to the ringtones; then the same button offers to set it.
        list.getChildAt(0).findViewById(R.id.ting_jp_download).performClick();
        // Saving moves the file from the cache folder to the ringtone folder, so the cached copy
        // no longer exists afterwards.
        File saved = new File(Environment.getExternalStorageDirectory(), "le4market/ring/搞笑铃声2.mp3");
        assertTrue(saved.exists() && !cached.exists());
        // Lets the row refresh after saving, so the same button now starts the set dialog.
        runFor(1);
        list.getChildAt(0).findViewById(R.id.ting_jp_download).performClick();
        Intent set = next(a);
        // The dialog receives the saved file's path.
        assertEquals(saved.getPath(), set.getStringExtra("tingFileUrl"));

        // Set before the provider is registered and before the dialog looks the file up.
        MediaIndex.path = saved.getPath();
        // Registers MediaIndex under the media authority, so the dialog's MediaStore queries and
        // updates reach it.
        Robolectric.setupContentProvider(MediaIndex.class, "media");
        TingJPDialog dialog = start(TingJPDialog.class, set);
        // Picks the alarm option before confirming.
        dialog.findViewById(R.id.ting_jp_dialog_alarm_layout).performClick();
        dialog.findViewById(R.id.ting_jp_dialog_ok).performClick();
        assertTrue(MediaIndex.flags.getAsBoolean(MediaStore.Audio.Media.IS_ALARM));
        // The dialog's query finds row 7 for the saved path, and the default alarm uri it stores
        // ends in that id, so its last segment is "7".
        Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(dialog, RingtoneManager.TYPE_ALARM);
        assertEquals("7", alarm.getLastPathSegment());
        assertTrue(dialog.isFinishing());
    }

    /** Robolectric's own WallpaperManager shadow can't load under SDK 35 (it names an SDK 36 class). */
    @Implements(WallpaperManager.class)
    public static class WallpaperSet {
        /**
         * The last bitmap handed to setBitmap. It is static, and nothing here clears it, so it
         * keeps its value until the next call overwrites it.
         */
        static Bitmap set;

        /**
         * Replaces the four-argument setBitmap: it keeps the bitmap and returns 1 instead of
         * changing a real wallpaper.
         */
        @Implementation
        protected int setBitmap(Bitmap b, Rect crop, boolean backup, int which) {
            set = b;
            return 1;
        }
    }

    /**
     * The shadow is installed for this test only.
     */
    @Test
    @Config(shadows = WallpaperSet.class)
    public void aWallpapersDetailSetsItAsTheWallpaper() throws Exception {
        Intent walls = new Intent().putExtra("module", "otherlist").putExtra("cate", "wallpaper")
                .putExtra("subcate", "pet").putExtra("name", "萌宠");
        ListView grid = start(WallPaperActivity.class, walls).findViewById(R.id.essence_listview);
        waitFor(() -> grid.getChildCount() > 1);
        grid.getChildAt(0).findViewById(R.id.wlp_one).performClick();
        // next ignores its argument, so null is enough to read what the tile started.
        Intent in = next(null);
        assertEquals(WallpaperDetail.class.getName(), in.getComponent().getClassName());
        WallpaperDetail detail = start(WallpaperDetail.class, in);
        NetworkImageView big = detail.findViewById(R.id.wlp_detail_bigimg);
        // Waits for the preview image to load before the set button is pressed.
        waitFor(() -> big.getDrawable() != null);

        detail.findViewById(R.id.wlp_detail_setting).performClick();
        waitFor(() -> WallpaperSet.set != null);
        // The whole picture the server sends, not the preview's scaled copy.
        assertEquals(720, WallpaperSet.set.getWidth());
        // The picture is also saved to the wallpaper folder, named by the img_name extra the tile
        // passed.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "le4market/wallpaper/" + in.getStringExtra("img_name") + ".jpg").exists());
    }
}
