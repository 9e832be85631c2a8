/*
 * Hosts the market's four-tab home screen and the update, search-hint and statistics work around
 * it. The layout is bound in initView, tabs are wired in initListener and built in initData, and
 * network tasks start in initLogic, so later steps rely on views and the handler set up by earlier
 * ones. Retrofit callbacks and EventBus subscribers feed results back into shared fields. Examples
 * are destFileUrl, mItemsBean, redPoiont and the static tagList and updateList. The banner's
 * install button either installs a cached APK or starts NotificationDownLoad to fetch it.
 */
package com.le4.features.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.le4.base.BaseActivity;
import com.le4.customview.NoSlideViewPager;
import com.le4.download.newdownload.DownloadStatisticsEvent;
import com.le4.event.MessageEvent;
import com.le4.features.adapter.ViewPagerAdapter;
import com.le4.features.app.AppFragment;
import com.le4.features.downloadmanager.DownloadManagerActivity;
import com.le4.features.find.FindFragment;
import com.le4.features.game.GameFragment;
import com.le4.features.manage.ManagerFragment;
import com.le4.features.search.SearchActivity;
import com.le4.features.search.SearchTagBean;
import com.le4.features.search.SearchTagCallback;
import com.le4.features.search.SearchTagTask;
import com.le4.market.R;
import com.le4.net.RetrofitUtils;
import com.le4.service.NotificationDownLoad;
import com.le4.statistics.Statistics;
import com.le4.util.AppInfoUtils;
import com.le4.util.AppUtil;
import com.le4.util.LocalAppUtil;
import com.le4.util.PreferencesUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseActivity {

    /**
     * Public and static, so other screens can read the search tags; it is replaced wholesale by
     * the tag task's result rather than appended to.
     */
    public static ArrayList<SearchTagBean.DataBean.ResultBean> tagList = new ArrayList<>();
    /**
     * Holds the apps the server reports as updatable, written by getLocalAppUpdate's response; it
     * is a fresh list from each call until that response arrives.
     */
    public static ArrayList<AllAppUpdateBean.DataBean> updateList;
    private static final int APP_SCAN_FINISH = 1001;
    private static final int SEARCH_TAG_ROLL = 1002;
    private TabLayout mTabLayout;
    private RelativeLayout toolbar;
    private NoSlideViewPager mViewPager;
    private FindFragment recommendFragment;
    private AppFragment appFragment;
    private GameFragment gameFragment;
    private ManagerFragment managerFragment;
    private String[] titles = new String[]{"发现", "软件", "游戏", "管理"};
    /**
     * Reused for every update check and reset to length zero first, so each request carries only
     * the current app list.
     */
    private StringBuffer packageName = new StringBuffer();
    private StringBuffer version = new StringBuffer();
    private TextView redPoiont;
    private TextView searchHint;
    private ImageView downManager;
    private String searchHintText;
    private Handler mHandler;
    private RelativeLayout updateView;
    private TextView updateIgnore;
    private TextView updateInstall;
    private HomeCheckUpdateBean.ItemsBean mItemsBean;
    private String destFileUrl;
    /**
     * Paired by index with titles and with the four fragments added in initData; all three must
     * keep the same length and order.
     */
    private int[] icon = new int[]{R.drawable.ic_nav_home, R.drawable.ic_nav_cateloge, R.drawable.ic_nav_search, R.drawable.ic_nav_my};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_new_main);
    }

    @Override
    public void initView() {
        // Keeps the display on while this screen is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        toolbar = (RelativeLayout) findViewById(R.id.include);
        mViewPager = (NoSlideViewPager) findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) findViewById(R.id.tablayout);
        searchHint = (TextView) findViewById(R.id.homepage_search_btn);
        downManager = (ImageView) findViewById(R.id.homepage_downmanager_btn);
        updateView = (RelativeLayout) findViewById(R.id.rl_update_view);
        updateIgnore = (TextView) findViewById(R.id.tv_update_ignore);
        updateInstall = (TextView) findViewById(R.id.tv_update_install);
        // Runs on the thread that creates it, so the tag task's onFinish can post here and have
        // the hint updated on the UI thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case APP_SCAN_FINISH:
                        // A scan-finished message is accepted but has no effect.
                        break;
                    case SEARCH_TAG_ROLL:

                        // Stored as well as shown so onClick can pass the current hint to
                        // SearchActivity as "hint_text".
                        searchHintText = msg.obj.toString();

                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.text_small_to_big);
                        // Fill-after keeps the hint at the animation's end state instead of
                        // snapping back.
                        animation.setFillAfter(true);
                        searchHint.startAnimation(animation);
                        searchHint.setText(searchHintText);
                        break;

                }

            }
        };
        // The update check starts here, so the banner can appear before the tabs are built.
        checkUpdate();
    }

    @Override
    public void initListener() {
        searchHint.setOnClickListener(this);
        downManager.setOnClickListener(this);
        updateIgnore.setOnClickListener(this);
        updateInstall.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages 0 to 2 share the search toolbar; page 3 hides it and clears the update
                // dot, so opening that tab counts as seeing the pending updates.
                switch (position) {
                    case 0:
                    case 1:
                    case 2:
                        toolbar.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        toolbar.setVisibility(View.GONE);
                        // redPoiont is assigned at the end of initData, so that must run before
                        // page 3 can be selected.
                        redPoiont.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void initData() {
        recommendFragment = FindFragment.newInstance();
        appFragment = AppFragment.newInstance();
        gameFragment = GameFragment.newInstance();
        managerFragment = ManagerFragment.newInstance();
        mViewPager.setScrollble(false);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.addFragment(recommendFragment, "");
        viewPagerAdapter.addFragment(appFragment, "");
        viewPagerAdapter.addFragment(gameFragment, "");
        viewPagerAdapter.addFragment(managerFragment, "");
        mViewPager.setAdapter(viewPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setSelectedTabIndicatorHeight(0);

        // Replaces each tab with a custom view holding a title and an icon taken from the same
        // index, e.g. tab 2 gets titles[2] and icon[2].
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab itemTab = mTabLayout.getTabAt(i);
            if (itemTab != null) {
                itemTab.setCustomView(R.layout.main_tab_item);
                TextView textView = (TextView) itemTab.getCustomView().findViewById(R.id.tv_name);
                textView.setText(titles[i]);
                ImageView imageView = (ImageView) itemTab.getCustomView().findViewById(R.id.iv_img);
                imageView.setImageResource(icon[i]);
            }
        }

        // Only the first tab's view is marked selected up front, matching the pager's starting
        // page.
        mTabLayout.getTabAt(0).getCustomView().setSelected(true);
        // The red dot lives inside the fourth tab's custom view, so it can only be looked up after
        // the loop above has inflated that view.
        redPoiont = (TextView) mTabLayout.getTabAt(3).getCustomView().findViewById(R.id.tab_point);
    }

    @Override
    public void initLogic() {

        //SearchActivity : search Hint tip roll
        SearchTagTask searchTagTask = new SearchTagTask(new SearchTagCallback() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onProgress() {
            }

            @Override
            public void onFinish(ArrayList<SearchTagBean.DataBean.ResultBean> tagData) {
                // The first tag becomes the rolling hint; an empty result leaves the hint and
                // searchHintText unchanged.
                tagList = tagData;
                if (tagList.size() > 0) {
                    String getRollText = tagList.get(0).getName();
                    // Sent through mHandler, so initView must have created the handler before this
                    // task finishes.
                    Message mes = mHandler.obtainMessage(SEARCH_TAG_ROLL);
                    mes.obj = getRollText;
                    mes.sendToTarget();
                }
            }
        });
        searchTagTask.execute();

        // First launch: report a new install once, then set the flag whether or not the report was
        // sent, so it is never retried.
        if(!PreferencesUtils.getBoolean(this,"newadd")) {
            String imei = AppUtil.getDeviceIMEI(this);
            String model = Build.MODEL;
            if (imei != null && model != null) {
                // Sends if either value is non-empty; both must only be non-null.
                if (!imei.equals("") || !model.equals(""))
                    Statistics.newAdd(imei,model);
            }

            PreferencesUtils.putBoolean(this,"newadd",true);
        } else {
            // Later launches increment a counter until it reaches 2, e.g. launch 2 stores 1 and
            // launch 3 stores 2; from launch 4 on, the else branch runs.
            int second_action = PreferencesUtils.getInt(this,"second_action",0);
            if(second_action < 2) {
                second_action+=1;
                PreferencesUtils.putInt(this,"second_action",second_action);
            } else {
                Boolean isFail = PreferencesUtils.getBoolean(this,"isFail",false);
                // Runs only once a failure window has been recorded elsewhere. It sends that
                // window's start and end times, then clears isFail so the same window is not sent
                // twice.
                if(isFail) {
                    String imei = AppUtil.getDeviceIMEI(this);
                    String model = Build.MODEL;
                    if (imei != null && model != null) {
                        if (!imei.equals("") || !model.equals("")) {
                            long startTime = PreferencesUtils.getLong(this, "failStartTime", 0L);
                            long endTime = PreferencesUtils.getLong(this, "failEndTime", 0L);
                            Statistics.newAction(this, imei, model, startTime, endTime);
                            PreferencesUtils.putBoolean(this, "isFail", false);
                            second_action+=1;
                            PreferencesUtils.putInt(this,"second_action",second_action);
                        }
                    }
                }
            }
        }


    }

    /**
     * Builds two comma-joined lists in matching order. For example, apps a at version 3 and b at
     * version 7 give "a,b" and "3,7", and an empty list sends two empty strings.
     */
    public void getLocalAppUpdate(ArrayList<LocalAppBean> tempList) {
        packageName.setLength(0);
        version.setLength(0);
        for (int i = 0; i < tempList.size(); i++) {
            LocalAppBean temAppInfo = tempList.get(i);
            if (i == 0) {
                packageName.append(temAppInfo.getPackageName());
                version.append(temAppInfo.getVersionCode());
            } else {
                packageName.append(",").append(temAppInfo.getPackageName());
                version.append(",").append(temAppInfo.getVersionCode());
            }
        }
        updateList = new ArrayList<>();
        updateList.clear();

        Call<AllAppUpdateBean> call = RetrofitUtils.getInstance().getCheckAllAppUpdateData(packageName.toString(), version.toString());
        call.enqueue(new Callback<AllAppUpdateBean>() {
            @Override
            public void onResponse(Call<AllAppUpdateBean> call, Response<AllAppUpdateBean> response) {
                AllAppUpdateBean mBean = response.body();
                // Only status 1 with at least one entry shows the dot; nothing here hides it
                // again, so it stays until page 3 is selected.
                if (mBean != null && mBean.getStatus() == 1) {
                    updateList = (ArrayList<AllAppUpdateBean.DataBean>) mBean.getData();
                    boolean whetherShow = updateList != null && updateList.size() > 0;
                    if (whetherShow) {
                        redPoiont.setVisibility(View.VISIBLE);
                    }
                }
            }

            // A failed request leaves updateList as the empty list created above and the dot as it
            // was.
            @Override
            public void onFailure(Call<AllAppUpdateBean> call, Throwable t) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.homepage_downmanager_btn:
                Intent in_m = new Intent();
                in_m.setClass(this, DownloadManagerActivity.class);
                startActivity(in_m);
                break;
            case R.id.homepage_search_btn:
                Intent in_s = new Intent();
                // searchHintText is null until the first tag arrives, so SearchActivity may
                // receive no hint.
                in_s.putExtra("hint_text", searchHintText);
                in_s.setClass(this, SearchActivity.class);
                startActivity(in_s);
                // Zero animations make the search screen replace this one with no transition.
                overridePendingTransition(0, 0);
                break;

            case R.id.tv_update_ignore:
                updateView.setVisibility(View.GONE);
                break;

            case R.id.tv_update_install:
                // mItemsBean is assigned only when checkUpdate shows the banner, and this button
                // sits inside that banner.
                if (checkNewVersionExist()) {
                    // On Android 8.0 and later, the unknown-sources settings page for this package
                    // is opened before the install call is made.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    // destFileUrl was set by checkNewVersionExist just above.
                    AppInfoUtils.installApp(this, destFileUrl);
                } else {

                    // No verified APK is cached, so the download service gets the URL, app name
                    // and version code it needs to fetch one; the banner is then hidden.
                    Intent notiDownLoadIntent = new Intent(this, NotificationDownLoad.class);
                    notiDownLoadIntent.putExtra("downloadUrl", mItemsBean.getDownurl());
                    notiDownLoadIntent.putExtra("name", getText(R.string.app_name));
                    notiDownLoadIntent.putExtra("new_version_code", mItemsBean.getNewnumid());
                    startService(notiDownLoadIntent);
                    updateView.setVisibility(View.GONE);
                }

                break;
        }
    }

    private void checkUpdate() {
        // Sends this app's own version code as a string; the server decides whether a newer build
        // exists.
        Call<HomeCheckUpdateBean> call = RetrofitUtils.getInstance().checkLe4MarketUpdateData(AppInfoUtils.getAppInfo(this).getVersionCode() + "");
        call.enqueue(new Callback<HomeCheckUpdateBean>() {
            @Override
            public void onResponse(Call<HomeCheckUpdateBean> call, Response<HomeCheckUpdateBean> response) {
                HomeCheckUpdateBean mBean = response.body();
                if (mBean == null) {
                    return;
                }
                // Any status other than 1 leaves the banner in its current state.
                if (mBean.getStatus() == 1) {
                    updateView.setVisibility(View.VISIBLE);
                    mItemsBean = mBean.getItems();
                } else {
                    mBean.getStatus();
                }
            }

            @Override
            public void onFailure(Call<HomeCheckUpdateBean> call, Throwable t) {

            }
        });
    }

    /**
     * Looks for an already-downloaded APK of the offered version so the update can be installed
     * without downloading it again.
     */
    private boolean checkNewVersionExist() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) { // 判断是否插入SD卡
            File destDir = new File(Environment.getExternalStorageDirectory().getPath() + "/le4market/apk/"); //apk缓存目录
            if (destDir.exists()) {  //判断是否存在
                // The file name is the app name plus the new version number, matching the
                // "new_version_code" given to the download service. destFileUrl is set even when
                // the file turns out to be missing or invalid.
                File destFile = new File(destDir.getPath() + "/" + getString(R.string.app_name) + mItemsBean.getNewnumid() + ".apk");//同版本apk
                destFileUrl = destFile.getAbsolutePath();
                // The file must exist, be a regular file, and pass AppInfoUtils.checkApkFile
                // before it counts as a usable update.
                if (destFile.exists() && destFile.isFile() && AppInfoUtils.checkApkFile(getContext(), destFileUrl)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // If the video player consumes the back press, the screen stays; otherwise exit() takes
        // over.
        if (JCVideoPlayer.backPress()) {
            return;
        }

        exit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops every video when the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so a destroyed activity gets no more events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sticky, so the last MessageEvent posted before registration is delivered right after
     * onCreate registers; handling is on the main thread, as the UI work requires.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        if (event.message.equals("refresh_local_app")) {
            // Uses the shared list in LocalAppUtil, which must be filled before
            // "refresh_local_app" is posted.
            getLocalAppUpdate(LocalAppUtil.localAppList);
        } else if (event.message.equals("notify_install")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            // Installs from destFileUrl, which holds a path only after checkNewVersionExist has
            // run at least once.
            AppInfoUtils.installApp(this, destFileUrl);
        }
    }

    @Subscribe
    public void onEvent(DownloadStatisticsEvent event) {
        // Only "send_down_data" events with a non-empty app id are reported.
        if (event.event.equals("send_down_data") && !event.appId.equals("")) {
            Statistics.downloadStatistics(getContext(),event.appId);
        }
    }
}
