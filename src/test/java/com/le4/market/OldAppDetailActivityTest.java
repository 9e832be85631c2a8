/*
 * Opens AppDetailActivity for app 1001 against StandInServer. It checks the name, version, related
 * and hot grids, the screenshot gallery, and the full-size picture pager the gallery leads to. A
 * second test sends a package-added broadcast for an unrelated package right after setup and
 * expects the name to fill in afterwards. Every check polls, because the detail and images load
 * asynchronously.
 */
package com.le4.market;

import static com.le4.testsupport.ScreenSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.le4.bean.AppInfoBean;
import com.le4.testsupport.StandInServer;
import com.util.image.SmartImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OldAppDetailActivityTest {

    @Before
    public void server() {
        StandInServer.ensureRunning();
    }

    /**
     * Reads the AppInfoBean items from the adapter, not the views, so cells that are not laid out
     * still count.
     */
    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((AppInfoBean) grid.getAdapter().getItem(i)).name);
        }
        return names;
    }

    @Test
    public void showsTheAppItsPicturesAndRelatedApps() throws Exception {
        Intent open = new Intent().putExtra("app_id", "1001").putExtra("appname", "腾讯视频");
        AppDetailActivity a = Robolectric.buildActivity(AppDetailActivity.class, open).setup().get();
        TextView name = a.findViewById(R.id.detail_txtAppName);
        waitFor(() -> "腾讯视频".contentEquals(name.getText()));
        assertEquals("版本:6.2.1", ((TextView) a.findViewById(R.id.detail_textVersion)).getText().toString());
        // Related: the same class, most downloaded first; hot: the most downloaded others.
        assertEquals(Arrays.asList("爱奇艺", "酷狗音乐", "网易云音乐"), names(a.findViewById(R.id.recommend_gridview)));
        assertEquals(8, names(a.findViewById(R.id.hotrecommend_gridview)).size());

        AdapterView<?> gallery = a.findViewById(R.id.productMyGallery);
        assertEquals(3, gallery.getAdapter().getCount());
        // The first screenshot (270x480) takes the place of its 90x100 placeholder.
        ImageView shot = gallery.getChildAt(0).findViewById(R.id.imgDetailAppIcon);
        // The ratio tells the two images apart. For 270 by 480, 480 > 270*3/2 = 405; for 90 by
        // 100, 100 < 135. So the wait ends only when the real screenshot is drawn.
        waitFor(() -> shot.getDrawable() != null
                && shot.getDrawable().getIntrinsicHeight() > shot.getDrawable().getIntrinsicWidth() * 3 / 2);
        // Clicking position 1 with no view passes the whole screenshot list and the index, so the
        // second URL sits at index 1.
        gallery.performItemClick(null, 1, 1);
        Intent big = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailBigPicActivity.class.getName(), big.getComponent().getClassName());
        assertEquals("http://api.appstore.example/shot/1001_2.png", big.getStringArrayListExtra("detail_image_list").get(1));

        DetailBigPicActivity pics = Robolectric.buildActivity(DetailBigPicActivity.class, big).setup().get();
        ViewPager pager = pics.findViewById(R.id.detail_viewPagePic);
        assertEquals(3, pager.getAdapter().getCount());
        // The pager opens on the clicked picture, index 1 of three.
        assertEquals(1, pager.getCurrentItem());
        SmartImageView shown = pager.getChildAt(0).findViewById(R.id.detail_item_imgAppIcon);
        waitFor(() -> shown.getDrawable() != null);
        assertNotNull(shown.getDrawable());
    }

    @Test
    public void aPackageInstalledBeforeTheDetailArrivesIsIgnored() {
        StandInServer.configure(0, 1000);
        Intent open = new Intent().putExtra("app_id", "1001").putExtra("appname", "腾讯视频");
        AppDetailActivity a = Robolectric.buildActivity(AppDetailActivity.class, open).setup().get();
        // The broadcast names a package unrelated to app 1001, and the screen must still show the
        // detail's name afterwards.
        a.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        TextView name = a.findViewById(R.id.detail_txtAppName);
        waitFor(() -> "腾讯视频".contentEquals(name.getText()));
    }
}
