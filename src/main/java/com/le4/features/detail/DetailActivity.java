/*
 * Shows one app's detail page. The app id comes from the launching intent, a single Retrofit
 * request fetches the details, and showData fills the header, screenshots, two related-app grids
 * and the intro. The download button runs on shared fields (gameId, gameVersion, apk name, url)
 * that InitData sets from the loaded data. UpdateStatus reads those fields on each click to start,
 * pause, resume, install or open the app through the download manager. Download-manager events
 * arrive over EventBus between onCreate and onDestroy, and configWithData or the queue handler
 * turns them into the button's label and progress.
 */
package com.le4.features.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beiing.flikerprogressbar.FlikerProgressBar;
import com.le4.application.LeMarketApplication;
import com.le4.base.BaseActivity;
import com.le4.constant.AppConstant;
import com.le4.customview.WebviewActivity;
import com.le4.download.newdownload.TKAppInfo;
import com.le4.download.newdownload.TKDownloadManager;
import com.le4.download.newdownload.TKDownloadMessages.TKDownloadMessageTaskProgress;
import com.le4.download.newdownload.TKDownloadMessages.TKDownloadMessageTaskQueueChanged;
import com.le4.download.newdownload.TKDownloadMessages.TKDownloadMessageTaskStateChanged;
import com.le4.download.newdownload.TKDownloadTask;
import com.le4.download.newdownload.TKDownloadTaskState;
import com.le4.features.downloadmanager.DownloadManagerActivity;
import com.le4.features.search.SearchActivity;
import com.le4.market.R;
import com.le4.net.RetrofitUtils;
import com.le4.net.SetNetIcon;
import com.le4.util.AppInfoUtils;
import com.le4.util.DownloadNetHint;
import com.le4.util.OneTimeToast;
import com.le4.util.PreferencesUtils;
import com.le4.util.SpaceItemDecoration;
import com.le4.util.TKPM;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * app详情页面
 */
public class DetailActivity extends BaseActivity implements OnItemClickListener {

    private ImageButton backIB, downIB, searchIB, shareIB;//head
    private ImageView appIcon;
    private TextView appName, appDownNum, appFileSize, appScores, appIntro, appIntroSpread, toolbarName;
    private FlikerProgressBar appDownloadView;
    /**
     * appID is read from the intent in initData. tempName holds the loaded app name for the
     * toolbar title and stays null until a response arrives.
     */
    private String appID, tempName;
    private DetailRecycleViewAdapter largeImageAdapter;
    private RecyclerView largeImageListView;
    private GridView similarApp, editorChoice;
    private DetailGridviewAdapter gridviewAdapter;
    /**
     * Stays null until a response with status 1 arrives. The download click checks it, and the
     * grid clicks and event handlers read it.
     */
    private DetailBean.DataBean dataBean;
    private Context mContext;
    private LinearLayout oneKeyFeedback;
    private NestedScrollView nestedScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Pairs with the unregister call in onDestroy. The @Subscribe methods below receive
        // download events only while the activity is between the two calls.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Records whether the intro is shown in full. It starts false, meaning the collapsed form.
     */
    private boolean isExpand;

    /**
     * 监听点击事件
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent Intent_d;
        Intent Intent_s;
        switch (v.getId()) {
            case R.id.onekey_feedback:
                Intent mIntent = new Intent();
                mIntent.putExtra("title", getString(R.string.onekey_feedback));
                // The feedback URL travels under the same extra key used elsewhere for app ids,
                // with the title as a separate extra.
                mIntent.putExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY(), "http://api.appmarket.example/feedback.php");
                mIntent.setClass(this, WebviewActivity.class);
                startActivity(mIntent);
                break;
            case R.id.head_back_ib://后退
                finish();
                break;
            case R.id.head_download_ib:
                Intent_d = new Intent();
                Intent_d.setClass(this, DownloadManagerActivity.class);
                startActivity(Intent_d);
                break;
            case R.id.head_search_ib:
                Intent_s = new Intent();
                Intent_s.setClass(this, SearchActivity.class);
                startActivity(Intent_s);
                break;
            case R.id.detail_download_view:
                // Clicks that come before the detail response has loaded are ignored, because
                // UpdateStatus needs the fields that InitData fills.
                if (dataBean == null) {
                    return;
                }
                UpdateStatus();
                break;
            case R.id.detail_intro_spread:
                // Toggles between 50 and 2 visible lines and swaps the arrow drawable; isExpand
                // tracks which form is showing.
                if (!isExpand) {
                    appIntro.setMaxLines(50);
                    appIntroSpread.setBackgroundResource(R.drawable.arrow_top);
                    isExpand = true;
                } else {
                    appIntro.setMaxLines(2);
                    appIntroSpread.setBackgroundResource(R.drawable.arrow_bottom);
                    isExpand = false;
                }
                break;
            default:
                break;
        }
    }


    /**
     * gridview点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent mIntent = new Intent();
        switch (parent.getId()) {
            case R.id.gridview_similar_app://类似应用
                // Grid adapters are attached only in showData, after dataBean is set, so a clicked
                // position indexes the same related or hot list the grid displays. The chosen app
                // opens in a new DetailActivity on top of this one.
                mIntent.putExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY(), dataBean.getRelated().get(position).getAppid());
                mIntent.setClass(getContext(), DetailActivity.class);
                startActivity(mIntent);
                break;
            case R.id.gridview_editor_choice://编辑推荐
                mIntent.putExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY(), dataBean.getHot().get(position).getAppid());
                mIntent.setClass(getContext(), DetailActivity.class);
                startActivity(mIntent);
                break;
            default:
                break;
        }
    }


    /**
     * 设置当前布局
     */
    @Override
    public void setContentView() {
        setContentView(R.layout.app_detail_layout);
    }


    /**
     * 初始化views
     */
    @Override
    public void initView() {
        backIB = (ImageButton) findViewById(R.id.head_back_ib);
        downIB = (ImageButton) findViewById(R.id.head_download_ib);
        searchIB = (ImageButton) findViewById(R.id.head_search_ib);
        shareIB = (ImageButton) findViewById(R.id.head_share_ib);
        toolbarName = (TextView) findViewById(R.id.base_boolbar_name);
        appIcon = (ImageView) findViewById(R.id.detail_app_icon);
        appName = (TextView) findViewById(R.id.detail_app_name);
        appDownNum = (TextView) findViewById(R.id.detail_download_num);
        appFileSize = (TextView) findViewById(R.id.detail_file_size);
        appScores = (TextView) findViewById(R.id.detail_app_scores);
        appDownloadView = (FlikerProgressBar) findViewById(R.id.detail_download_view);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view);
        largeImageListView = (RecyclerView) findViewById(R.id.detail_large_image);
        appIntro = (TextView) findViewById(R.id.detail_app_intro);
        appIntroSpread = (TextView) findViewById(R.id.detail_intro_spread);
        appIntroSpread.setOnClickListener(this);
        oneKeyFeedback = (LinearLayout) findViewById(R.id.onekey_feedback);
        oneKeyFeedback.setOnClickListener(this);
        similarApp = (GridView) findViewById(R.id.gridview_similar_app);
        editorChoice = (GridView) findViewById(R.id.gridview_editor_choice);
    }


    /**
     * 设置监听
     */
    @Override
    public void initListener() {
        backIB.setOnClickListener(this);
        downIB.setOnClickListener(this);
        searchIB.setOnClickListener(this);
        shareIB.setOnClickListener(this);
        appDownloadView.setOnClickListener(this);
        similarApp.setOnItemClickListener(this);
        editorChoice.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // A missing extra yields null, which is passed to the request unchanged.
        appID = getIntent().getStringExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY());
        getNetData();

    }

    /**
     * 具体逻辑方法
     */
    @Override
    public void initLogic() {
        nestedScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Once scrollY passes 150 the toolbar shows the loaded app name, and at 150 or
                // less the title is cleared. For example, 151 shows the name and 150 clears it.
                if (scrollY > 150) {
                    toolbarName.setText(tempName);
                } else {
                    toolbarName.setText("");
                }
            }
        });
    }


    /**
     * 获取详情页数据
     */
    private void getNetData() {
        Call<DetailBean> call = RetrofitUtils.getInstance().getAppDetailData(appID);
        call.enqueue(new Callback<DetailBean>() {
            @Override
            public void onResponse(Call<DetailBean> call, Response<DetailBean> response) {
                DetailBean mBean = response.body();
                // An empty body or any status other than 1 leaves the page unfilled with no
                // message. Only transport failures reach onFailure and show the toast.
                if (mBean != null && mBean.getStatus() == 1) {
                    dataBean = mBean.getData();
                    showData(dataBean);
                }
            }

            @Override
            public void onFailure(Call<DetailBean> call, Throwable t) {
                OneTimeToast.getSingleton().show("网络异常");
            }
        });
    }

    /**
     * 显示网络数据
     */
    private void showData(final DetailBean.DataBean mDataBean) {
        // tempName is the value the scroll listener in initLogic puts into the toolbar.
        tempName = mDataBean.getName();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //加载头标
                SetNetIcon.setNetIcon(getApplicationContext(), mDataBean.getHeadPictureSrc(), appIcon);
            }

        });
        //加载体部信息数据
        appName.setText(mDataBean.getName());
        appDownNum.setText(mDataBean.getDownloads());
        appFileSize.setText(mDataBean.getFilesize());
        appScores.setText(mDataBean.getScore() + "分");

        // checkAppStatus gets the package name and the server version code. InitData maps its
        // result as follows: above 0 offers Update, -2 offers Download, and any other value offers
        // Open.
        gameVersion = AppInfoUtils.checkAppStatus(dataBean.getPackname(), dataBean.getVersionCode());
        InitData(dataBean.getAppid(), dataBean.getName(), dataBean.getHeadPictureSrc(), dataBean.getDownloadUrl(), dataBean.getPackname(), gameVersion);

        //设置大图适配器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(OrientationHelper.HORIZONTAL);
        largeImageListView.setLayoutManager(linearLayoutManager);
        // The screenshot list is cast to ArrayList, so getScreenShot must return an ArrayList
        // instance or this line throws ClassCastException.
        largeImageAdapter = new DetailRecycleViewAdapter((ArrayList<String>) mDataBean.getScreenShot(), DetailActivity.this);
        largeImageListView.addItemDecoration(new SpaceItemDecoration(36));
        largeImageListView.setAdapter(largeImageAdapter);


        //类似应用
        gridviewAdapter = new DetailGridviewAdapter(mDataBean.getRelated(), this);
        similarApp.setAdapter(gridviewAdapter);
        //编辑推荐
        gridviewAdapter = new DetailGridviewAdapter(mDataBean.getHot(), this);
        editorChoice.setAdapter(gridviewAdapter);

        //底部简介数据
        if (mDataBean.getIntro().length() > 100) {
            appIntroSpread.setBackgroundResource(R.drawable.arrow_bottom);
            appIntro.setMaxLines(2);
            appIntro.setEllipsize(TextUtils.TruncateAt.END);
            appIntro.setText(mDataBean.getIntro());
        } else {
            appIntro.setText(mDataBean.getIntro());
        }
    }


    /**
     * The default -2 is the value InitData labels as Download. showData replaces it with the
     * result of checkAppStatus.
     */
    public int gameVersion = -2;//游戏版本
    public String gameId, gameName, iconPath, gameUrl, apkName;

    /**
     * Copies the app's values into the shared fields that UpdateStatus and AddNewTask use, then
     * labels the button. With no download-manager task the label follows gameversion; with a task
     * it follows the task state, and a paused task also gets its saved percent back. Task states
     * other than the four checked here leave the label as it was.
     */
    public void InitData(String gameid, String gamename, String iconpath, String gameurl, String apkname, int gameversion) {

        gameId = gameid;
        gameName = gamename;
        iconPath = iconpath;
        gameUrl = gameurl;
        gameVersion = gameversion;
        apkName = apkname;

        TKDownloadTask task = TKDownloadManager.Instance().getTaskById(gameid);
        if (task == null) {
            if (gameversion > 0) {
                appDownloadView.setText(getString(R.string.update) + "(" + dataBean.getFilesize() + ")");
            } else if (gameversion == -2) {
                appDownloadView.setText(getString(R.string.download) + "(" + dataBean.getFilesize() + ")");
            } else {
                appDownloadView.setText(getString(R.string.open));
            }
        } else {
            if (task.getState() == TKDownloadTaskState.Paused) {
                appDownloadView.setText(getString(R.string._continue));
                appDownloadView.setProgress(task.getCompletePercent());
            } else if (task.getState() == TKDownloadTaskState.Complete) {
                appDownloadView.setText(getString(R.string.install));
            } else if (task.getState() == TKDownloadTaskState.Installed) {
                appDownloadView.setText(getString(R.string.open));
            } else if (task.getState() == TKDownloadTaskState.Failed) {
                appDownloadView.setText(getString(R.string.retry) + "(" + dataBean.getFilesize() + ")");
            }
        }
    }

    /**
     * Acts on a click according to the current task. With no task, an update or fresh download
     * (gameVersion above 0, or -2) passes the network gate below, and any other gameVersion opens
     * the installed app. With a task, a pausable one is paused, a paused or failed one restarts
     * through the same gate, a complete one is installed and an installed one is opened.
     */
    public void UpdateStatus() {
        TKDownloadTask task = TKDownloadManager.Instance().getTaskById(gameId);
        if (task == null) {
            if (gameVersion > 0) {
                // The network gate: on Wi-Fi the task is added at once. Off Wi-Fi it is added only
                // when the stored Wi-Fi flag is false (its default); otherwise the DownloadNetHint
                // dialog is shown with the app's details.
                if (DownloadNetHint.getInstance(mContext).isWifi(mContext)) {
                    AddNewTask();
                } else {
                    if (!PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(), AppConstant.INSTANCE.getSET_NETWORK_WIFI_KEY(), false))
                        AddNewTask();
                    else {
                        TKAppInfo app = TKAppInfo.createTestApp(gameName, iconPath, gameUrl, apkName, gameId);
                        DownloadNetHint.getInstance(mContext).initDialog(mContext, app);
                    }
                }
            } else if (gameVersion != -2) {
                TKPM.TryStartApplication(apkName, this);
            } else {
                if (DownloadNetHint.getInstance(mContext).isWifi(mContext))
                    AddNewTask();
                else {
                    if (!PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(), AppConstant.INSTANCE.getSET_NETWORK_WIFI_KEY(), false))
                        AddNewTask();
                    else {
                        TKAppInfo app = TKAppInfo.createTestApp(gameName, iconPath, gameUrl, apkName, gameId);
                        DownloadNetHint.getInstance(mContext).initDialog(mContext, app);
                    }
                }
            }
        } else {
            TKDownloadTaskState state = task.getState();
            // getCanPause is checked before the state, so any task that reports it can pause is
            // paused, whatever its state.
            if (task.getCanPause()) {
                TKDownloadManager.Instance().PauseTask(task);
            } else if (state == TKDownloadTaskState.Paused || state == TKDownloadTaskState.Failed) {

                if (DownloadNetHint.getInstance(mContext).isWifi(mContext))
                    TKDownloadManager.Instance().StartTask(task);
                else {
                    if (!PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(), AppConstant.INSTANCE.getSET_NETWORK_WIFI_KEY(), false))
                        TKDownloadManager.Instance().StartTask(task);
                    else {
                        TKAppInfo app = TKAppInfo.createTestApp(gameName, iconPath, gameUrl, apkName, gameId);
                        // An existing task gets reInstallDialog, while a new download goes through
                        // initDialog.
                        DownloadNetHint.getInstance(mContext).reInstallDialog(mContext, app);
                    }
                }
            } else if (state == TKDownloadTaskState.Complete) {
                TKPM.TryInstallApplication(task, mContext);
            } else if (state == TKDownloadTaskState.Installed) {
                TKPM.TryStartApplication(apkName, mContext);
            }
        }

    }

    /**
     * Builds the task from the shared fields. The file path is AppInfoUtils.path followed by the
     * name and the id, so name Foo with id 12 gives path + "Foo12.apk". The server's is_down value
     * is passed to the task as well.
     */
    private void AddNewTask() {
        TKAppInfo app = TKAppInfo.createTestApp(gameName, iconPath, gameUrl, apkName, gameId);
        String savePath = AppInfoUtils.path + gameName + gameId + ".apk";
        TKDownloadTask newTask = new TKDownloadTask(app.Id, app.ApkUrl, savePath, app, dataBean.getIs_down());
        TKDownloadManager.Instance().AddTask(newTask);
    }

    /**
     * Renders one task on the button. It also sets gameId to the task's id, which the event
     * filters below compare against.
     */
    public void configWithData(TKDownloadTask task) {
        gameId = task.Id;

        switch (task.getState()) {
            case Paused:
                int progress = 0;
                // A zero total size leaves progress at 0 rather than reading the percent. The int
                // cast drops any fraction, so 42.7 becomes 42.
                if (task.getTotalSize() != 0) {
                    progress = (int) task.getCompletePercent();
                }
                appDownloadView.setText(getString(R.string._continue));
                appDownloadView.setProgress(progress);
                break;
            case Complete:
                // reset clears the progress fill before the Install label is set. When the
                // auto-install preference is true (its default is false), the downloaded APK is
                // installed at once.
                appDownloadView.reset();
                appDownloadView.setText(getString(R.string.install));
                if (PreferencesUtils.getBoolean(LeMarketApplication.Companion.getAppContext(), AppConstant.INSTANCE.getSET_NOTIFICATION_INSTALL(), false)) {
                    AppInfoUtils.installApp(mContext, task.GetLocalApkFilePath());
                }
                break;
            case Failed:
                appDownloadView.setText(getString(R.string.retry) + "(" + dataBean.getFilesize() + ")");
                break;
            case Installed:
                appDownloadView.setText(getString(R.string.open));
                break;
            case Downloading:
                int progress_1 = 0;//百分比
                if (task.getTotalSize() != 0) {
                    progress_1 = (int) task.getCompletePercent();
                }
                appDownloadView.setProgress(progress_1);
                // The label pairs the downloaded byte count, formatted as a readable size, with
                // the server's file-size string.
                appDownloadView.setText(Formatter.formatFileSize(this, task.getCompletedSize()) + " / " + dataBean.getFilesize());
                break;
            default:
                break;
        }

    }


    /**
     * EventBus calls this on the main thread, so the views can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnQueueChangedEvent(TKDownloadMessageTaskQueueChanged msg) {
        // After this app's task is removed, the install status is checked again. A value of 0
        // means the current version is installed, so the button offers Open; otherwise it offers
        // Download.
        if (dataBean == null) {
            return;
        }
        if (msg.isRemoved && TextUtils.equals(msg.Id, gameId)) {
            int getState = AppInfoUtils.checkAppStatus(dataBean.getPackageX(), dataBean.getVersionCode());
            if (getState == 0) {
                gameVersion = 0;
                appDownloadView.setText(getResources().getString(R.string.open));
            } else {
                appDownloadView.setText(getString(R.string.download) + "(" + dataBean.getFilesize() + ")");
            }
            return;
        }
        // A queue change for this app's id that is not a removal runs the same installed check.
        if (TextUtils.equals(msg.Id, gameId)) {
            int getState = AppInfoUtils.checkAppStatus(dataBean.getPackageX(), dataBean.getVersionCode());
            if (getState == 0) {
                gameVersion = 0;
                appDownloadView.setText(getResources().getString(R.string.open));
            } else {
                appDownloadView.setText(getString(R.string.download) + "(" + dataBean.getFilesize() + ")");
            }
        }

    }

    /**
     * Renders state changes only for the app shown here; events for other tasks are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnStateChangedEvent(TKDownloadMessageTaskStateChanged msg) {
        if (TextUtils.equals(msg.Id, gameId)) {
            configWithData(msg.task);
        }
    }

    /**
     * Shares its name with the handler above but takes a different event type, and EventBus
     * dispatches by parameter type. Progress messages carry a map of tasks keyed by id, and only
     * this app's entry is rendered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnStateChangedEvent(TKDownloadMessageTaskProgress msg) {
        if (msg.tasks.containsKey(gameId)) {
            configWithData(msg.tasks.get(gameId));
        }
    }
}
