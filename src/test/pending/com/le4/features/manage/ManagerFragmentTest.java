package com.le4.features.manage;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.le4.features.home.AllAppUpdateBean;
import com.le4.features.home.MainActivity;
import com.le4.features.manage.setting.SettingActivity;
import com.le4.features.manage.trashclean.TrashCleanActivity;
import com.le4.features.manage.wechatclean.WeChatCleanActivity;
import com.le4.market.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static com.le4.features.manage.ManageTests.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManagerFragmentTest {

    private FragmentActivity host;

    private View show(int updates) {
        MainActivity.updateList = new ArrayList<>();
        for (int i = 0; i < updates; i++) {
            MainActivity.updateList.add(new AllAppUpdateBean.DataBean());
        }
        host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ManagerFragment.newInstance()).commitNow();
        return host.findViewById(R.id.update_view).getRootView();
    }

    private Class<?> opens(View root, int entry) throws Exception {
        root.findViewById(entry).performClick();
        return Class.forName(shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabShowsUpdatesAndOpensItsTools() throws Exception {
        install("com.tencent.mm", "微信", 1000, 0);
        View root = show(2);
        assertEquals(View.VISIBLE, root.findViewById(R.id.manager_app_update_num).getVisibility());
        assertEquals("应用有更新", text(root, R.id.update_hint_intro));
        assertEquals(View.VISIBLE, root.findViewById(R.id.update_icon_two).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.update_icon_three).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.manager_clean_wechat).getVisibility());

        assertEquals(AppUpdateActivity.class, opens(root, R.id.update_view));
        assertEquals(View.GONE, root.findViewById(R.id.manager_app_update_num).getVisibility());
        assertEquals(AppUninstallActivity.class, opens(root, R.id.manager_app_uninstall));
        assertEquals(TrashCleanActivity.class, opens(root, R.id.manager_clean_trash));
        assertEquals(CleanApkActivity.class, opens(root, R.id.manager_clean_apk));
        assertEquals(WeChatCleanActivity.class, opens(root, R.id.manager_clean_wechat));
        assertEquals(SpeedUpActivity.class, opens(root, R.id.manager_phone_speedup));
        assertEquals(SettingActivity.class, opens(root, R.id.manager_setting));

        root.findViewById(R.id.infoOperating).performClick();
        idle(5000);
        assertEquals("状态完美", text(root, R.id.clean_state));
        assertEquals("100", text(root, R.id.clean_big_num));
    }

    @Test
    public void upToDateAndNoWeChat() {
        View root = show(0);
        assertEquals(View.GONE, root.findViewById(R.id.manager_app_update_num).getVisibility());
        assertEquals("所有应用都是最新版本", text(root, R.id.update_hint_intro));
        assertEquals(View.GONE, root.findViewById(R.id.update_icon_one).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.manager_clean_wechat).getVisibility());
    }
}
