package com.le4.features.manage.setting;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.le4.constant.AppConstant;
import com.le4.customview.WebviewActivity;
import com.le4.market.R;
import com.le4.util.CheckImage;
import com.le4.util.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class SettingActivityTest {

    private static View row(SettingActivity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.setting_recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.setting_txtButtomMessage);
            if (t != null && title.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static boolean shownOn(SettingActivity activity, String title) {
        return ((CheckImage) row(activity, title).findViewById(R.id.setting_checkImage)).isSelected();
    }

    @Test
    public void switchesKeepTheirStateAcrossRestarts() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        assertFalse(shownOn(activity, "省流量模式"));
        assertTrue(shownOn(activity, "非WIFI网络下载提示"));
        row(activity, "省流量模式").performClick();
        row(activity, "非WIFI网络下载提示").performClick();
        assertTrue(shownOn(activity, "省流量模式"));
        assertTrue(PreferencesUtils.getBoolean(activity, AppConstant.INSTANCE.getSET_NETWORK_NO_DOWNLOAD_IMAGE(), false));
        activity.finish();

        SettingActivity again = Robolectric.setupActivity(SettingActivity.class);
        assertTrue(shownOn(again, "省流量模式"));
        assertFalse(shownOn(again, "非WIFI网络下载提示"));
        assertFalse(shownOn(again, "下载完成后提示安装"));
    }

    @Test
    public void linksOpenTheWebPage() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        row(activity, "用户许可协议").performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://help.market.example/agreement.html", page.getStringExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY()));
        row(activity, "官方网站").performClick();
        page = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://www.market.example/", page.getStringExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY()));
    }
}
