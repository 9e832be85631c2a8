/*
 * Creates the chat app's folders under a fixed MicroMsg path and checks the chat cleaner's scan,
 * its one-tap clean, the picture screen and the case with no folders. setUp records whether
 * /storage already existed, so tearDown removes that whole tree only when the test made it and
 * otherwise removes just MicroMsg. scanned starts the cleaner and waits until the chat cache size
 * shows, which the tests take as the end of the scan. Files under the 32-character user folder are
 * expected in cache, moments and picture rows, MicroMsg/Download fills the download row, and a
 * diskcache under the folder named short is left alone.
 */
package com.le4.features.manage.wechatclean;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.le4.market.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static com.le4.testsupport.ScreenSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WeChat keeps its files under the fixed path the cleaner scans, so the phone's folders are made
 * there (and removed afterwards).
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatCleanActivityTest {
    /**
     * Root of the made tree; deleted only when setUp found it missing.
     */
    private static final File STORAGE = new File("/storage");
    private static final File MICRO_MSG = new File("/storage/emulated/0/tencent/MicroMsg");
    /**
     * 32 hex characters; the short folder in the first test does not have this shape, and its
     * files are expected to survive.
     */
    private static final String USER = "0123456789abcdef0123456789abcdef";
    private boolean madeStorage;

    @Before
    public void setUp() {
        // Read before any file is made, because file() creates the tree on first use.
        madeStorage = !STORAGE.exists();
    }

    @After
    public void tearDown() {
        // A /storage that existed before the test stays in place and only MicroMsg goes.
        delete(madeStorage ? STORAGE : MICRO_MSG);
    }

    private static void delete(File f) {
        // listFiles gives null for a plain file, which ends the recursion; children go first
        // because File.delete does not remove a folder that still has entries.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    private static File file(String path, int bytes) throws Exception {
        File f = new File(MICRO_MSG, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        return f;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static WeChatCleanActivity scanned() throws Exception {
        WeChatCleanActivity activity = Robolectric.setupActivity(WeChatCleanActivity.class);
        waitFor(() -> activity.findViewById(R.id.chat_cache_size).getVisibility() == View.VISIBLE);
        // Repeats the wait condition so the test fails here if the wait ended without it holding.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chat_cache_size).getVisibility());
        return activity;
    }

    @Test
    public void cleansTheTickedCacheAndKeepsChatData() throws Exception {
        File disk = file(USER + "/diskcache/a", 1000);
        File sns = file(USER + "/sns/b/c", 500);
        File picture = file(USER + "/image2/ab/cd/p1.jpg", 300);
        file(USER + "/video/v1.mp4", 700);
        file("Download/report.pdf", 200);
        File otherFolder = file("short/diskcache/x", 400);

        WeChatCleanActivity activity = scanned();
        // 1000 bytes must read 1.0 kB, so sizes count 1000 bytes to the kB.
        assertEquals("1.0 kB", text(activity.getWindow().getDecorView(), R.id.cache_cache_size));
        assertEquals("500 B", text(activity.getWindow().getDecorView(), R.id.cache_moments_size));
        // No favourites folder was made, so that row shows the empty text.
        assertEquals("干干净净", text(activity.getWindow().getDecorView(), R.id.cache_favorite_size));
        assertEquals("300 B", text(activity.getWindow().getDecorView(), R.id.chat_image_size));
        // Download/report.pdf sits outside the user folder yet fills the download row.
        assertEquals("200 B", text(activity.getWindow().getDecorView(), R.id.chat_download_size));
        assertTrue(((CheckBox) activity.findViewById(R.id.cache_cache_box)).isChecked());
        // Cache rows start ticked and chat pictures unticked, which decides what the button total
        // below includes.
        assertFalse(((CheckBox) activity.findViewById(R.id.chat_image_checkbox)).isChecked());
        // 1000 + 500 = 1500 bytes, shown as 1.5 kB; pictures, video and download are left out.
        assertEquals("一键清理(1.5 kB)", text(activity.getWindow().getDecorView(), R.id.cache_clean_btn));

        activity.findViewById(R.id.cache_clean_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(disk.exists() || sns.exists());
        // The unticked picture and the diskcache under the short folder both survive.
        assertTrue(picture.exists() && otherFolder.exists());
        assertEquals("干干净净", text(activity.getWindow().getDecorView(), R.id.cache_cache_size));
    }

    @Test
    public void chatPicturesCleanedWithTheCacheLeaveTheCacheHeaderAtZero() throws Exception {
        file(USER + "/diskcache/a", 1000);
        File picture = file(USER + "/image2/p1.jpg", 300);
        WeChatCleanActivity activity = scanned();
        // Ticking chat pictures shows a hint dialog; idle runs the fragment transaction so the
        // dialog can be found by its tag.
        activity.findViewById(R.id.chat_image_checkbox).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        CheckedHintDialogFragment hint = (CheckedHintDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ViewDialogFragment");
        hint.getDialog().findViewById(R.id.checked_hint_ok).performClick();
        activity.findViewById(R.id.cache_clean_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(picture.exists());
        // With the picture ticked and cleaned along with the cache, the cache header reads 0 B.
        assertEquals("0 B", text(activity.getWindow().getDecorView(), R.id.cache_size));
    }

    @Test
    public void picturesScreenDeletesTheTickedPicture() throws Exception {
        File p1 = file(USER + "/image2/p1.jpg", 300);
        File p2 = file(USER + "/image2/p2.jpg", 100);
        WeChatCleanActivity activity = scanned();
        activity.findViewById(R.id.chat_image_layout).performClick();
        // The pictures row starts the picture screen; its intent is reused below to build that
        // screen.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(WechatCleanCleanImageActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<WechatCleanCleanImageActivity> screen =
                Robolectric.buildActivity(WechatCleanCleanImageActivity.class, open).setup();
        GridView grid = screen.get().findViewById(R.id.manage_listViewSoft);
        // Lays out the grid's children so getChildAt(0) exists.
        shadowOf(grid).populateItems();
        assertEquals(2, grid.getAdapter().getCount());
        grid.getChildAt(0).findViewById(R.id.wechat_image_box).performClick();
        screen.get().findViewById(R.id.wechat_clean_image_btn).performClick();
        // Exactly one of the two pictures is gone; which one sits first in the grid is left open.
        assertTrue(p1.exists() != p2.exists());
        assertEquals(1, grid.getAdapter().getCount());
        // Result code 210 and the delete_size extra carry the freed bytes back to the cleaner.
        assertEquals(210, shadowOf(screen.get()).getResultCode());
        long freed = shadowOf(screen.get()).getResultIntent().getLongExtra("delete_size", 0);
        // The freed size must match the deleted file: 300 when p1 went, 100 when p2 went.
        assertEquals(p1.exists() ? 100 : 300, freed);
    }

    @Test
    public void noWeChatFoldersShowsClean() throws Exception {
        WeChatCleanActivity activity = scanned();
        assertEquals("干干净净", text(activity.getWindow().getDecorView(), R.id.cache_cache_size));
        assertEquals("干干净净", text(activity.getWindow().getDecorView(), R.id.chat_image_size));
        // With nothing found the clean button takes no clicks.
        assertFalse(activity.findViewById(R.id.cache_clean_btn).isClickable());
    }
}
