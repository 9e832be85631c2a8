/*
 * Runs two background scans of WeChat storage, lets the user pick categories and deletes the
 * picked files. Each scan reports through a callback that posts messages to a main-thread Handler.
 * When both finish, scanFinish fills the cache rows (four slots) and chat rows (three slots), and
 * preselects every non-empty cache row. Checkbox clicks keep the per-item check flags, the
 * cacheList selection and the getCheckSize byte total in step, and the clean button deletes
 * cacheList. The image, video and download detail activities return a deleted byte count that is
 * subtracted from the running totals.
 */
package com.le4.features.manage.wechatclean;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.le4.features.downloadmanager.DownloadManagerActivity;
import com.le4.features.manage.clearview.ClearView;
import com.le4.features.manage.clearview.ClearViewListener;
import com.le4.features.search.SearchActivity;
import com.le4.market.R;
import com.le4.util.CleanUtil;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述： 微信清理
 **/

public class WeChatCleanActivity extends AppCompatActivity implements View.OnClickListener, ClearViewListener, CheckHintCallback {


    /**
     * Handler message codes: the cache scan, the data scan and the clean pass each have a begin, a
     * progress and a finish code, and handleMessage dispatches on them.
     */
    public static final int MSG_CACHE_BEGIN = 0x1001;
    public static final int MSG_CACHE_POS = 0x1002;
    public static final int MSG_CACHE_FINISH = 0x1003;
    public static final int MSG_DATA_BEGIN = 0x1011;
    public static final int MSG_DATA_POS = 0x1012;
    public static final int MSG_DATA_FINISH = 0x1013;
    public static final int MSG_CLEAN_BEGIN = 0x1021;
    public static final int MSG_CLEAN_POS = 0x1022;
    public static final int MSG_CLEAN_FINISH = 0x1023;
    /**
     * Index of each slot in getScanCacheList; scanFinish, cleanPos, cleanFinish and onClick all
     * read slots 0 through 3, so a cache scan result needs at least four entries.
     */
    public static final int CACHE_CACHE = 0;   //缓存
    public static final int CACHE_FAVORITE = 1;   //最近收藏
    public static final int CACHE_ACCOUNTS = 2;    //公众号
    public static final int CACHE_MOMENTS = 3;     //朋友圈广告痕迹
    /**
     * Index of each slot in getScanDataList; also passed as the dialog id so dialogIsChecked knows
     * which chat row to update.
     */
    public static final int CHAT_IMG = 0;      //图片文件
    public static final int CHAT_VIDEO = 1;    //视频文件
    public static final int CHAT_DOWNLOAD = 2; //文件中转站


    private ImageButton backIB, searchIB, downIB;
    private TextView nameTV;
    private TextView wechatCleanState;                //微信清理当前状态
    private TextView wechatCleanSize;                 //微信清理数值
    private TextView wechatCleanUnit;                 //微信清理单位

    private ClearView wechatCleanView;        //微信清理清理布局


    /**
     * 缓存文件相关控件
     */
    private AVLoadingIndicatorView cacheAvi;    //右三角Loading控件
    private TextView cacheSize;                 //缓存文件大小
    private TextView cacheCacheSize;            //缓存文件大小
    private TextView cacheFavoriteSize;         //最近收藏文件大小
    private TextView cachePublicAccountsSize;   //公众号文件大小
    private TextView cacheMomentsSize;          //朋友圈文件大小
    private RelativeLayout cacheCacheItem;       //缓存文件布局
    private RelativeLayout cacheFavoriteItem;    //最近收藏文件布局
    private RelativeLayout cachePublicAccountsItem;    //公众号文件布局
    private RelativeLayout cacheMomentsItem;     //朋友圈文件布局
    private TextView cacheCleanBtn;             //缓存清理按钮
    private CheckBox cacheCacheBox;             //缓存文件是否选择
    private CheckBox cacheFavoriteBox;          //近期收藏文件是否选择
    private CheckBox cachePublicAccountsBox;    //公众号文件是否选择
    private CheckBox cacheMomentsBox;           //朋友圈广告文件是否选择

    /**
     * 聊天记录
     */
    private AVLoadingIndicatorView chatDataAvi;    //右三角Loading控件
    private TextView chatSize;                 //聊天文件大小
    private TextView chatImageSize;            //图片文件大小
    private TextView chatVideoSize;         //视频文件大小
    private TextView chatDownLoadSize;   //文件中转站文件大小
    private RelativeLayout chatImageItem;       //图片文件布局
    private RelativeLayout chatVideoItem;    //视频文件布局
    private RelativeLayout chatDownloadItem;    //文件中转站布局
    private RelativeLayout chatImageLayout;       //图片文件跳转布局
    private RelativeLayout chatVideoLayout;    //视频文件跳转布局
    private RelativeLayout chatDownloadLayout;     //文件中转站跳转布局
    private CheckBox chatImageCheckBox;             //图片文件是否选择
    private CheckBox chatVideoCheckBox;          //视频文件是否选择
    private CheckBox chatDownLoadCheckBox;    //文件中转站文件是否选择


    /**
     * Scanned cache plus chat bytes, lowered after each deletion; shown in the header by
     * scanFinish and onActivityResult.
     */
    private long getAllSize = 0;                                        //获取微信垃圾总大小
    private long getCacheSize = 0;                                      //获取缓存文件垃圾总大小
    private long getDataSize = 0;                                       //获取聊天记录总大小
    /**
     * Running total of bytes in the current selection; updateOneKeyClean adds or subtracts a whole
     * category's mSize, and the clean button is enabled only while it is above zero.
     */
    private long getCheckSize = 0;                                      //获取选中文件垃圾总大小
    private long getImageSize = 0;                                      //获取图片文件大小
    private long getVideoSize = 0;                                      //获取视频文件大小
    private long getDownloadSize = 0;                                   //获取中转站文件大小
    /**
     * Set from a chat slot's dataArrayList just before the matching detail activity is started, so
     * that activity can read the list through these static fields.
     */
    public static ArrayList<WeChatDataInfo> imageList;                  //图片文件list赋值
    public static ArrayList<WeChatDataInfo> videoList;                  //视频文件list赋值
    public static ArrayList<WeChatDataInfo> downloadList;               //文件中转站文件list赋值
    /**
     * Result of the cache scan, read by slot index with CACHE_* constants; each item's check flag
     * records whether that category is selected.
     */
    private ArrayList<WeChatDataInfo> getScanCacheList;                 //微信缓存垃圾，一个都是4个元素
    private ArrayList<WeChatDataInfo> getScanDataList;                  //微信数据垃圾，数值一定为3(图片、视频、文件)
    /**
     * Items queued for deletion: whole dataArrayList contents of every selected category, appended
     * or removed together by updateOneKeyClean and emptied by cleanData.
     */
    private ArrayList<WeChatDataInfo> cacheList = new ArrayList<>();    //点击一键清理数据集

    /**
     * scanFinish and the clean button both wait until both flags are true, because each scan's
     * result list is written by a separate task.
     */
    private boolean cacheScanFinish = false;
    private boolean cacheCleanFinish = false;
    private boolean dataScanFinish = false;
    private boolean dataCleanFinish = false;
    private boolean dialogIsChecked;    //获取Dialog界面返回的信息是否存在
    private Handler handler;            //生成Handler对象，方便扫描进度记录
    /**
     * Latest progress sizes from the two EventBus subscribers; each event replaces its own half,
     * and the header shows their sum.
     */
    private long tempDataSize;          //扫描进度中的图片、视频、文档数据大小
    private long tempCacheSize;         //扫描进度中的缓存文件大小
    /**
     * Shared by all three chat checkboxes, so only the first chat checkbox click of the activity's
     * life opens the warning dialog.
     */
    private boolean firstCheckedHint = true;     //第一次勾选Dialog提示
    private CheckedHintDialogFragment viewDialogFragment; //实现Dialog界面


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_we_chat_clean);
        initView();                 //初始化控件
        //生成Handler对象
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The Handler is created in onCreate on the main thread, so every case runs on the
                // UI thread no matter which thread the scan callbacks use. scanBegin updates both
                // panels, so only the cache scan's begin message triggers it.
                switch (msg.what) {
                    case MSG_CACHE_BEGIN:
                        scanBegin();
                        break;
                    case MSG_CACHE_POS:
                        String cache_path = (String) msg.obj;
                        break;
                    case MSG_CACHE_FINISH:
                        cacheScanFinish = true;
                        scanFinish();
                        break;
                    case MSG_DATA_BEGIN:
                        break;
                    case MSG_DATA_POS:
                        String data_path = (String) msg.obj;
                        break;
                    case MSG_DATA_FINISH:
                        dataScanFinish = true;
                        scanFinish();
                        break;
                    case MSG_CLEAN_POS:
                        cleanPos();
                        break;
                    case MSG_CLEAN_FINISH:
                        cleanFinish();
                        break;
                }
            }
        };
        // The cache scan's callbacks turn each event into a Handler message; its result list and
        // byte total are stored before the finish message is posted.
        WeChatCacheScanTask cacheScanTask = new WeChatCacheScanTask(new WeChatDataCallback() {
            @Override
            public void onBegin() {
                Message msg = handler.obtainMessage(MSG_CACHE_BEGIN);
                msg.sendToTarget();
            }

            @Override
            public void onProgress(String path) {
                Message msg = handler.obtainMessage(MSG_CACHE_POS);
                msg.obj = path;
                msg.sendToTarget();
            }

            @Override
            public void onFinish(ArrayList<WeChatDataInfo> trashInfos) {
                getScanCacheList = trashInfos;
                for (WeChatDataInfo info : getScanCacheList) {
                    // The sum is complete before MSG_CACHE_FINISH is queued, so scanFinish reads
                    // the final cache total.
                    getCacheSize += info.mSize;
                }
                Message msg = handler.obtainMessage(MSG_CACHE_FINISH);
                msg.sendToTarget();
            }
        });
        // Run on the shared thread pool so this scan does not wait in the serial queue behind the
        // data scan started with execute() below.
        cacheScanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        WeChatDataUrlScanTask dataScanTask = new WeChatDataUrlScanTask(new WeChatDataCallback() {
            @Override
            public void onBegin() {
                Message msg = handler.obtainMessage(MSG_DATA_BEGIN);
                msg.sendToTarget();
            }

            @Override
            public void onProgress(String path) {
                Message msg = handler.obtainMessage(MSG_DATA_POS);
                msg.obj = path;
                msg.sendToTarget();
            }

            @Override
            public void onFinish(ArrayList<WeChatDataInfo> trashInfos) {
                // Whichever scan finishes second sets the last flag; that message makes scanFinish
                // fill the rows.
                getScanDataList = trashInfos;
                for (WeChatDataInfo info : getScanDataList) {
                    getDataSize += info.mSize;
                }
                Message msg = handler.obtainMessage(MSG_DATA_FINISH, 100);
                msg.sendToTarget();
            }
        });
        // execute() uses AsyncTask's default serial executor, so this scan runs alongside the
        // cache scan on the thread pool.
        dataScanTask.execute();
    }


    /**
     * 初始化布局控件
     */
    private void initView() {
        // Looks up every view and wires click listeners to this activity's onClick. The ClearView
        // animation is reset to a single run with a royal-blue background.
        backIB = (ImageButton) findViewById(R.id.head_back_ib);
        searchIB = (ImageButton) findViewById(R.id.head_search_ib);
        downIB = (ImageButton) findViewById(R.id.head_download_ib);
        nameTV = (TextView) findViewById(R.id.head_title_tv);
        nameTV.setText("微信清理");
        backIB.setOnClickListener(this);
        searchIB.setOnClickListener(this);
        downIB.setOnClickListener(this);
        wechatCleanState = (TextView) findViewById(R.id.trash_clean_state);
        wechatCleanSize = (TextView) findViewById(R.id.trash_clean_size);
        wechatCleanUnit = (TextView) findViewById(R.id.trash_size_unit);
        wechatCleanView = (ClearView) findViewById(R.id.trash_clean_view);
        // Zero repeats means one clean click plays the animation once, and the ClearView reports
        // its end through clearFinishState.
        wechatCleanView.setRepeatCount(0);  //设置动画重复次数为0
        wechatCleanView.setCurrentBackgroundColor(ContextCompat.getColor(this, R.color.royalblue));   //设置背景色
        wechatCleanView.setOnClearViewListener(this);
        wechatCleanView.initAnim();

        //缓存文件初始化
        cacheAvi = (AVLoadingIndicatorView) findViewById(R.id.cache_avi);
        cacheSize = (TextView) findViewById(R.id.cache_size);
        cacheCacheItem = (RelativeLayout) findViewById(R.id.cache_cache_item);
        cacheFavoriteItem = (RelativeLayout) findViewById(R.id.cache_favorite_item);
        cachePublicAccountsItem = (RelativeLayout) findViewById(R.id.cache_accounts_item);
        cacheMomentsItem = (RelativeLayout) findViewById(R.id.cache_moments_item);
        cacheCacheSize = (TextView) findViewById(R.id.cache_cache_size);
        cacheFavoriteSize = (TextView) findViewById(R.id.cache_favorite_size);
        cachePublicAccountsSize = (TextView) findViewById(R.id.cache_accounts_size);
        cacheMomentsSize = (TextView) findViewById(R.id.cache_moments_size);
        cacheCleanBtn = (TextView) findViewById(R.id.cache_clean_btn);
        cacheCacheBox = (CheckBox) findViewById(R.id.cache_cache_box);
        cachePublicAccountsBox = (CheckBox) findViewById(R.id.cache_accounts_box);
        cacheFavoriteBox = (CheckBox) findViewById(R.id.cache_temp_box);
        cacheMomentsBox = (CheckBox) findViewById(R.id.cache_moments_box);
        cacheCacheBox.setOnClickListener(this);
        cachePublicAccountsBox.setOnClickListener(this);
        cacheFavoriteBox.setOnClickListener(this);
        cacheMomentsBox.setOnClickListener(this);
        cacheCleanBtn.setOnClickListener(this);

        //聊天记录初始化
        chatDataAvi = (AVLoadingIndicatorView) findViewById(R.id.chat_data_avi);
        chatSize = (TextView) findViewById(R.id.chat_cache_size);
        chatImageItem = (RelativeLayout) findViewById(R.id.chat_image_item);
        chatVideoItem = (RelativeLayout) findViewById(R.id.chat_video__item);
        chatDownloadItem = (RelativeLayout) findViewById(R.id.chat_download_item);
        chatImageSize = (TextView) findViewById(R.id.chat_image_size);
        chatVideoSize = (TextView) findViewById(R.id.chat_video_size);
        chatDownLoadSize = (TextView) findViewById(R.id.chat_download_size);
        chatImageLayout = (RelativeLayout) findViewById(R.id.chat_image_layout);
        chatVideoLayout = (RelativeLayout) findViewById(R.id.chat_video_layout);
        chatDownloadLayout = (RelativeLayout) findViewById(R.id.chat_download_layout);
        chatImageCheckBox = (CheckBox) findViewById(R.id.chat_image_checkbox);
        chatVideoCheckBox = (CheckBox) findViewById(R.id.chat_video_checkbox);
        chatDownLoadCheckBox = (CheckBox) findViewById(R.id.chat_download_checkbox);
        chatImageCheckBox.setOnClickListener(this);
        chatVideoCheckBox.setOnClickListener(this);
        chatDownLoadCheckBox.setOnClickListener(this);
        chatImageLayout.setOnClickListener(this);
        chatVideoLayout.setOnClickListener(this);
        chatDownloadLayout.setOnClickListener(this);

        //开始扫描时将按钮置灰，增加开始时的用户体验
        cacheCacheBox.setChecked(false);
        // Every checkbox is made unclickable until scanFinish decides which rows have data; the
        // cache boxes are also cleared so no stale tick shows during the scan.
        cacheCacheBox.setClickable(false);
        cacheFavoriteBox.setChecked(false);
        cacheFavoriteBox.setClickable(false);
        cachePublicAccountsBox.setChecked(false);
        cachePublicAccountsBox.setClickable(false);
        cacheMomentsBox.setChecked(false);
        cacheMomentsBox.setClickable(false);
        // Chat boxes are only made unclickable here; they are never preselected, because their
        // first tick goes through the warning dialog.
        chatImageCheckBox.setClickable(false);
        chatVideoCheckBox.setClickable(false);
        chatDownLoadCheckBox.setClickable(false);


    }


    /**
     * 开始扫描时更新组件状态
     */
    private void scanBegin() {
        // Shows both loading indicators and hides the size texts and category rows until results
        // arrive; the clean button is disabled and reads "扫描中".
        cacheAvi.setVisibility(View.VISIBLE);
        cacheSize.setVisibility(View.GONE);
        chatDataAvi.setVisibility(View.VISIBLE);
        chatSize.setVisibility(View.GONE);
        setWeChatCleanButtonState(false, R.color.white, R.color.royalblue, "扫描中");
        cacheCacheItem.setVisibility(View.INVISIBLE);
        cacheFavoriteItem.setVisibility(View.INVISIBLE);
        cachePublicAccountsItem.setVisibility(View.INVISIBLE);
        cacheMomentsItem.setVisibility(View.INVISIBLE);
        chatImageItem.setVisibility(View.GONE);
        chatVideoItem.setVisibility(View.GONE);
        chatDownloadItem.setVisibility(View.GONE);
    }


    /**
     * 完成扫描时更新组件状态
     */
    private void scanFinish() {
        // Runs only after both finish messages; with just one flag set it does nothing, so the
        // scans can finish in either order.
        if (cacheScanFinish && dataScanFinish) {    //当两个同时扫描完成后
            getAllSize = getCacheSize + getDataSize;    //总计为缓存+聊天记录
            showFileSize(getAllSize);       //显示总计文件大小
            // With no cache bytes none of the preselect calls below runs, so the button is greyed
            // here; otherwise updateOneKeyClean sets the button from the preselected total.
            if (getCacheSize <= 0) {
                setWeChatCleanButtonState(false, R.color.trash_clean_text_gray, R.color.trash_clean_gray, "一键清理");  //以防出bug
            }

            //缓存文件部分组件更新
            cacheAvi.setVisibility(View.GONE);
            cacheSize.setVisibility(View.VISIBLE);
            cacheSize.setText("" + Formatter.formatShortFileSize(this, getCacheSize));

            //聊天记录组件更新
            chatDataAvi.setVisibility(View.GONE);
            chatSize.setVisibility(View.VISIBLE);
            chatSize.setText("" + Formatter.formatShortFileSize(this, getDataSize));

            //界面所有控件显示
            cacheCacheItem.setVisibility(View.VISIBLE);
            cacheFavoriteItem.setVisibility(View.VISIBLE);
            cachePublicAccountsItem.setVisibility(View.VISIBLE);
            cacheMomentsItem.setVisibility(View.VISIBLE);
            chatImageItem.setVisibility(View.VISIBLE);
            chatVideoItem.setVisibility(View.VISIBLE);
            chatDownloadItem.setVisibility(View.VISIBLE);

            //聊天数据扫描结果为空时不再继续
            if (getScanDataList == null) {
                // With no data result the rows stay visible but the per-category sizes are not
                // filled, because everything below reads getScanDataList slots 0 to 2.
                return;
            }
            /**
             * 拿到数据后展示数据信息
             * 有数据则显示大小并允许点击CheckBox，缓存文件默认选中。
             * 无数据则显示干干净净，并把CheckBox置为未选中且Clickable为false状态
             */
            getImageSize = getScanDataList.get(0).mSize;
            getVideoSize = getScanDataList.get(1).mSize;
            getDownloadSize = getScanDataList.get(2).mSize;

            // Each cache row with a positive size is shown, ticked, made clickable and added to
            // the selection. Example: cache 10 MB and favourites 5 MB, the others empty, leave
            // getCheckSize at 15 MB and the button labelled with 15 MB; the empty rows read "干干净净"
            // and cannot be clicked.
            if (getScanCacheList.get(CACHE_CACHE) != null && getScanCacheList.get(CACHE_CACHE).mSize > 0) {   //缓存文件部分
                cacheCacheSize.setText("" + Formatter.formatShortFileSize(this, getScanCacheList.get(CACHE_CACHE).mSize));
                getScanCacheList.get(CACHE_CACHE).check = true;
                cacheCacheBox.setChecked(true);
                cacheCacheBox.setClickable(true);
                updateOneKeyClean(true, CACHE_CACHE, true);
            } else {
                cacheCacheSize.setText("干干净净");
                cacheCacheBox.setChecked(false);
                cacheCacheBox.setClickable(false);
            }

            if (getScanCacheList.get(CACHE_FAVORITE) != null && getScanCacheList.get(CACHE_FAVORITE).mSize > 0) {   //最近收藏文件部分
                cacheFavoriteSize.setText("" + Formatter.formatShortFileSize(this, getScanCacheList.get(CACHE_FAVORITE).mSize));
                getScanCacheList.get(CACHE_FAVORITE).check = true;
                cacheFavoriteBox.setChecked(true);
                cacheFavoriteBox.setClickable(true);
                updateOneKeyClean(true, CACHE_FAVORITE, true);
            } else {
                cacheFavoriteSize.setText("干干净净");
                cacheFavoriteBox.setChecked(false);
                cacheFavoriteBox.setClickable(false);
            }

            if (getScanCacheList.get(CACHE_ACCOUNTS) != null && getScanCacheList.get(CACHE_ACCOUNTS).mSize > 0) { //公众号文件部分
                cachePublicAccountsSize.setText("" + Formatter.formatShortFileSize(this, getScanCacheList.get(CACHE_ACCOUNTS).mSize));
                getScanCacheList.get(CACHE_ACCOUNTS).check = true;
                cachePublicAccountsBox.setChecked(true);
                cachePublicAccountsBox.setClickable(true);
                updateOneKeyClean(true, CACHE_ACCOUNTS, true);
            } else {
                cachePublicAccountsSize.setText("干干净净");
                cachePublicAccountsBox.setChecked(false);
                cachePublicAccountsBox.setClickable(false);
            }

            if (getScanCacheList.get(CACHE_MOMENTS) != null && getScanCacheList.get(CACHE_MOMENTS).mSize > 0) {   //朋友圈文件部分
                cacheMomentsSize.setText("" + Formatter.formatShortFileSize(this, getScanCacheList.get(CACHE_MOMENTS).mSize));
                getScanCacheList.get(CACHE_MOMENTS).check = true;
                cacheMomentsBox.setChecked(true);
                cacheMomentsBox.setClickable(true);
                updateOneKeyClean(true, CACHE_MOMENTS, true);
            } else {
                cacheMomentsSize.setText("干干净净");
                cacheMomentsBox.setChecked(false);
                cacheMomentsBox.setClickable(false);
            }

            // Chat rows are judged by their item count, not their byte size; a row with items only
            // becomes clickable and is left unticked for the user to choose.
            if (getScanDataList.get(CHAT_IMG) != null && getScanDataList.get(CHAT_IMG).dataArrayList.size() > 0) {   //图片文件部分
                chatImageSize.setText("" + Formatter.formatShortFileSize(this, getImageSize));
                chatImageCheckBox.setClickable(true);
            } else {
                chatImageSize.setText("干干净净");
                chatImageCheckBox.setClickable(false);
            }

            if (getScanDataList.get(CHAT_VIDEO) != null && getScanDataList.get(CHAT_VIDEO).dataArrayList.size() > 0) {
                chatVideoSize.setText("" + Formatter.formatShortFileSize(this, getVideoSize));
                chatVideoCheckBox.setClickable(true);
            } else {
                chatVideoSize.setText("干干净净");
                chatVideoCheckBox.setClickable(false);
            }

            if (getScanDataList.get(CHAT_DOWNLOAD) != null && getScanDataList.get(CHAT_DOWNLOAD).dataArrayList.size() > 0) {
                chatDownLoadSize.setText("" + Formatter.formatShortFileSize(this, getDownloadSize));
                chatDownLoadCheckBox.setClickable(true);
            } else {
                chatDownLoadSize.setText("干干净净");
                chatDownLoadCheckBox.setClickable(false);
            }
        }

    }


    @Override
    public void onClick(View v) {
        // A CompoundButton toggles itself before its click listener runs, so each checkbox case
        // sets the box from the item's check flag and does not read the widget's state.
        Intent _Intent = null;
        switch (v.getId()) {
            case R.id.cache_cache_box:   //对缓存的CheckBox点击事件实现
                // The slot's check flag drives the toggle, and updateOneKeyClean moves the
                // category's items and bytes into or out of the selection in the same step.
                if (getScanCacheList.get(CACHE_CACHE).check) {//如果CheckBox已经为被选中状态
                    cacheCacheBox.setChecked(false);  //现在置为没选中状态
                    getScanCacheList.get(CACHE_CACHE).check = false;   //该文件不被加入到清理List当中
                    updateOneKeyClean(false, CACHE_CACHE, true);  //从下面的方法得到当前List，与List按钮状态
                } else {
                    cacheCacheBox.setChecked(true);   //和上面的现象相反
                    getScanCacheList.get(CACHE_CACHE).check = true;
                    updateOneKeyClean(true, CACHE_CACHE, true);
                }
                break;
            case R.id.cache_temp_box:   //对最近收藏文件的CheckBox点击事件实现
                if (getScanCacheList.get(CACHE_FAVORITE).check) {   //结果与上面相同
                    cacheFavoriteBox.setChecked(false);
                    getScanCacheList.get(CACHE_FAVORITE).check = false;
                    updateOneKeyClean(false, CACHE_FAVORITE, true);
                } else {
                    cacheFavoriteBox.setChecked(true);
                    getScanCacheList.get(CACHE_FAVORITE).check = true;
                    updateOneKeyClean(true, CACHE_FAVORITE, true);
                }
                break;
            case R.id.cache_accounts_box:   //对公众号的CheckBox点击事件实现
                if (getScanCacheList.get(CACHE_ACCOUNTS).check) {   //结果同上
                    cachePublicAccountsBox.setChecked(false);
                    getScanCacheList.get(CACHE_ACCOUNTS).check = false;
                    updateOneKeyClean(false, CACHE_ACCOUNTS, true);
                } else {
                    cachePublicAccountsBox.setChecked(true);
                    getScanCacheList.get(CACHE_ACCOUNTS).check = true;
                    updateOneKeyClean(true, CACHE_ACCOUNTS, true);
                }

                break;
            case R.id.cache_moments_box:    //对朋友圈文件的CheckBox点击事件实现
                if (getScanCacheList.get(CACHE_MOMENTS).check) {    //结果同上
                    cacheMomentsBox.setChecked(false);
                    getScanCacheList.get(CACHE_MOMENTS).check = false;
                    updateOneKeyClean(false, CACHE_MOMENTS, true);
                } else {
                    cacheMomentsBox.setChecked(true);
                    getScanCacheList.get(CACHE_MOMENTS).check = true;
                    updateOneKeyClean(true, CACHE_MOMENTS, true);
                }
                break;
            case R.id.cache_clean_btn:  //点击一键清理按钮
                // Restarts the sweep animation before deleting so the ClearView plays from its
                // initial state each time.
                wechatCleanView.initAnim();
                wechatCleanView.runningAinm();
                // Deletes only after both scans finish. MSG_CLEAN_POS is queued before cleanData
                // and MSG_CLEAN_FINISH inside it, and both are handled on this same thread after
                // the click returns, so cleanPos runs and then cleanFinish.
                if (cacheScanFinish && dataScanFinish) {
                    Message msg = handler.obtainMessage(MSG_CLEAN_POS);
                    msg.sendToTarget();
                    cleanData(cacheList);   //清理所有选中的文件
                }
                break;
            case R.id.chat_image_checkbox:  //图片文件CheckBox监听事件，下面视频和文档文件同上
                //第一次勾选时弹出Dialog提示
                if (firstCheckedHint) {
                    // The first chat tick opens the dialog and returns before any selection
                    // change; dialogIsChecked then applies the choice for the CHAT_* id passed
                    // here.
                    CheckedHintDialogFragment viewDialogFragment = new CheckedHintDialogFragment();
                    viewDialogFragment.show(getSupportFragmentManager(), CHAT_IMG);
                    firstCheckedHint = false;
                    return;
                }
                // From the second chat tick on, toggling works like the cache rows but passes
                // isCache false, so updateOneKeyClean reads getScanDataList.
                if (getScanDataList.get(CHAT_IMG).check) {//如果CheckBox已经为被选中状态
                    chatImageCheckBox.setChecked(false);  //现在置为没选中状态
                    getScanDataList.get(CHAT_IMG).check = false;   //该文件不被加入到清理List当中
                    updateOneKeyClean(false, CHAT_IMG, false);  //从下面的方法得到当前List
                } else {
                    chatImageCheckBox.setChecked(true);   //和上面的现象相反
                    getScanDataList.get(CHAT_IMG).check = true;
                    updateOneKeyClean(true, CHAT_IMG, false);
                }
                break;
            case R.id.chat_image_layout:    //当CheckBox按钮旁边的布局被点击时调用跳转方法(显示具体图片)
                // Opening the detail list needs the data scan result, so clicks before
                // MSG_DATA_FINISH are ignored.
                if (!dataScanFinish) {    //默认图片扫描完成后才能跳转
                    return;
                }
                imageList = getScanDataList.get(CHAT_IMG).dataArrayList;    //图片文件内容主要为一个数组，设置为静态成员供WechatCleanCleanImageActivity显示所有图片
                _Intent = new Intent();
                _Intent.setClass(this, WechatCleanCleanImageActivity.class);
                // 210, 211 and 212 are the codes for the image, video and download lists;
                // onActivityResult switches on the same three numbers as result codes, so each
                // detail activity must return its own number.
                startActivityForResult(_Intent, 210);
                break;
            case R.id.chat_video_checkbox:
                /**
                 * 第一次勾选时弹出Dialog提示
                 */
                if (firstCheckedHint) {
                    CheckedHintDialogFragment viewDialogFragment = new CheckedHintDialogFragment();
                    viewDialogFragment.show(getSupportFragmentManager(), CHAT_VIDEO);
                    firstCheckedHint = false;
                    return;
                }

                if (getScanDataList.get(CHAT_VIDEO).check) {
                    chatVideoCheckBox.setChecked(false);
                    getScanDataList.get(CHAT_VIDEO).check = false;
                    updateOneKeyClean(false, CHAT_VIDEO, false);
                } else {
                    chatVideoCheckBox.setChecked(true);
                    getScanDataList.get(CHAT_VIDEO).check = true;
                    updateOneKeyClean(true, CHAT_VIDEO, false);
                }
                break;
            case R.id.chat_video_layout:    //类比图片文件跳转
                if (!dataScanFinish) {
                    return;
                }
                videoList = getScanDataList.get(CHAT_VIDEO).dataArrayList;
                _Intent = new Intent();
                _Intent.setClass(this, WechatCleanCleanVideoActivity.class);
                startActivityForResult(_Intent, 211);
                break;
            case R.id.chat_download_checkbox:
                /**
                 * 第一次勾选时弹出Dialog提示
                 */
                if (firstCheckedHint) {
                    CheckedHintDialogFragment viewDialogFragment = new CheckedHintDialogFragment();
                    viewDialogFragment.show(getSupportFragmentManager(), CHAT_DOWNLOAD);
                    firstCheckedHint = false;
                    return;
                }

                if (getScanDataList.get(CHAT_DOWNLOAD).check) {
                    chatDownLoadCheckBox.setChecked(false);
                    getScanDataList.get(CHAT_DOWNLOAD).check = false;
                    updateOneKeyClean(false, CHAT_DOWNLOAD, false);
                } else {
                    chatDownLoadCheckBox.setChecked(true);
                    getScanDataList.get(CHAT_DOWNLOAD).check = true;
                    updateOneKeyClean(true, CHAT_DOWNLOAD, false);
                }
                break;
            case R.id.chat_download_layout: //类比图片文件跳转
                if (!dataScanFinish) {
                    return;
                }
                downloadList = getScanDataList.get(CHAT_DOWNLOAD).dataArrayList;
                _Intent = new Intent();
                _Intent.setClass(this, WechatCleanDownloadActivity.class);
                startActivityForResult(_Intent, 212);
                break;
            case R.id.head_back_ib: //头部event事件跳转
                finish();
                break;
            case R.id.head_search_ib:
                _Intent = new Intent();
                _Intent.setClass(WeChatCleanActivity.this, SearchActivity.class);
                startActivity(_Intent);
                break;
            case R.id.head_download_ib:
                _Intent = new Intent();
                _Intent.setClass(this, DownloadManagerActivity.class);
                startActivity(_Intent);
                break;
        }
    }

    /**
     * 更新list，并且按钮状态也做同样操作
     *
     * @param add     为是否新添加，true为添加，false为移除
     * @param id      该文件的id，序号与控件序号相同 0为图片，1为视频
     * @param isCache 做判断是否为缓存的boolean参数
     */
    private void updateOneKeyClean(boolean add, int id, boolean isCache) {
        // isCache picks which scan list id indexes: CACHE_* slots of the cache result or CHAT_*
        // slots of the data result.
        if (isCache) {    //操作是否在缓存文件内
            if (add) {
                cacheList.addAll(getScanCacheList.get(id).dataArrayList);
                getCheckSize += getScanCacheList.get(id).mSize;
            } else {
                // removeAll drops every element of cacheList equal to one in this category's list,
                // and the category's full mSize is taken off the total.
                cacheList.removeAll(getScanCacheList.get(id).dataArrayList);
                getCheckSize -= getScanCacheList.get(id).mSize;
            }
        } else {    //操作是否在聊天文件内
            if (add) {
                cacheList.addAll(getScanDataList.get(id).dataArrayList);
                getCheckSize += getScanDataList.get(id).mSize;
            } else {
                cacheList.removeAll(getScanDataList.get(id).dataArrayList);
                getCheckSize -= getScanDataList.get(id).mSize;
            }
        }
        // Example: with 15 MB selected, unticking a 5 MB category leaves 10 MB and the button
        // shows it; unticking the last category reaches 0 and greys the button.
        if (getCheckSize <= 0) {  //当没有项目被选中时，按钮状态更改
            setWeChatCleanButtonState(false, R.color.trash_clean_text_gray, R.color.trash_clean_gray, "一键清理");
        } else {
            setWeChatCleanButtonState(true, R.color.white, R.color.royalblue, "一键清理(" + Formatter.formatShortFileSize(this, getCheckSize) + ")");
        }
    }

    /**
     * Marks every ticked row "清理中" and clears its box, but leaves the check flags set, because
     * cleanFinish uses those same flags to know which rows to reset.
     */
    private void cleanPos() {
        /**
         * 对选中的CheckBox显示清理
         */
        if (getScanCacheList.get(CACHE_CACHE).check) {
            cacheCacheSize.setText("清理中");
            cacheCacheBox.setChecked(false);
        }
        if (getScanCacheList.get(CACHE_FAVORITE).check) {
            cacheFavoriteSize.setText("清理中");
            cacheFavoriteBox.setChecked(false);
        }
        if (getScanCacheList.get(CACHE_ACCOUNTS).check) {
            cachePublicAccountsSize.setText("清理中");
            cachePublicAccountsBox.setChecked(false);
        }
        if (getScanCacheList.get(CACHE_MOMENTS).check) {
            cacheMomentsSize.setText("清理中");
            cacheMomentsBox.setChecked(false);
        }
        if (getScanDataList.get(CHAT_IMG).check) {
            chatImageSize.setText("清理中");
            chatImageCheckBox.setChecked(false);
        }
        if (getScanDataList.get(CHAT_VIDEO).check) {
            chatVideoSize.setText("清理中");
            chatVideoCheckBox.setChecked(false);
        }
        if (getScanDataList.get(CHAT_DOWNLOAD).check) {
            chatDownLoadSize.setText("清理中");
            chatDownLoadCheckBox.setChecked(false);
        }

        // Disables the button during the clean; clearFinishState later greys it once the animation
        // ends.
        setWeChatCleanButtonState(false, R.color.white, R.color.royalblue, "清理中");   //将一键清理按钮置为不可点击
    }

    /**
     * Resets the rows whose flag is still set to "干干净净" and makes their boxes unclickable; the
     * cache rows also get their check flag cleared.
     */
    private void cleanFinish() {
        /**
         * 对清理后的CheckBox状态更改
         */
        if (getScanCacheList.get(CACHE_CACHE).check) {
            cacheCacheSize.setText("干干净净");
            cacheCacheBox.setChecked(false);
            cacheCacheBox.setClickable(false);
            getScanCacheList.get(CACHE_CACHE).check = false;
        }
        if (getScanCacheList.get(CACHE_FAVORITE).check) {
            cacheFavoriteSize.setText("干干净净");
            cacheFavoriteBox.setChecked(false);
            cacheFavoriteBox.setClickable(false);
            getScanCacheList.get(CACHE_FAVORITE).check = false;
        }
        if (getScanCacheList.get(CACHE_ACCOUNTS).check) {
            cachePublicAccountsSize.setText("干干净净");
            cachePublicAccountsBox.setChecked(false);
            cachePublicAccountsBox.setClickable(false);
            getScanCacheList.get(CACHE_ACCOUNTS).check = false;
        }
        if (getScanCacheList.get(CACHE_MOMENTS).check) {
            cacheMomentsSize.setText("干干净净");
            cacheMomentsBox.setChecked(false);
            cacheMomentsBox.setClickable(false);
            getScanCacheList.get(CACHE_MOMENTS).check = false;
        }
        if (getScanDataList.get(CHAT_IMG).check) {
            chatImageSize.setText("干干净净");
            chatImageCheckBox.setClickable(false);
        }
        if (getScanDataList.get(CHAT_VIDEO).check) {
            chatVideoSize.setText("干干净净");
            chatVideoCheckBox.setClickable(false);
        }
        if (getScanDataList.get(CHAT_DOWNLOAD).check) {
            chatDownLoadSize.setText("干干净净");
            chatDownLoadCheckBox.setClickable(false);
        }
    }

    private void cleanData(ArrayList<WeChatDataInfo> junks) {
        // Deletes each selected path on the calling thread: a directory goes through deleteDir,
        // anything else through File.delete, and a path that no longer exists is skipped.
        long deleSize = 0;
        for (WeChatDataInfo info : junks) {
            File file = new File(info.mPath);
            //判断文件是否存在
            if (file.exists()) {
                //判断是否为文件夹
                if (file.isDirectory()) {
                    //是文件夹，就递归删除。
                    deleteDir(file);
                } else {
                    //文件直接删除
                    file.delete();
                }
            }
            // Each item's scanned size counts toward the deleted total whether or not its path
            // still existed.
            deleSize += info.mSize;
        }
        getCheckSize -= deleSize;
        // Clearing the list here empties the selection, since the clean button passes cacheList
        // itself.
        junks.clear();
        long cacheDeleSize = 0;
        // The cache check flags are still set at this point because cleanFinish, which clears
        // them, runs later through the Handler; this loop relies on that order to sum the cleaned
        // cache bytes.
        for (WeChatDataInfo item : getScanCacheList) {
            if (item != null && item.check) {
                cacheDeleSize += item.mSize;
            }
        }
        getCacheSize -= cacheDeleSize;
        cacheAvi.setVisibility(View.GONE);
        cacheSize.setVisibility(View.VISIBLE);
        // The cache header shows the scanned cache total minus the cache items removed. Example:
        // 40 MB cache with 15 MB of cache cleaned shows 25 MB.
        cacheSize.setText("" + Formatter.formatShortFileSize(this, getCacheSize));
        Message msg = handler.obtainMessage(MSG_CLEAN_FINISH);
        msg.sendToTarget();
        // getAllSize keeps the remaining total, while the header is set to the bytes just deleted.
        getAllSize -= deleSize;
        showFileSize(deleSize);
    }

    /**
     * 递归删除文件夹
     *
     * @param dir 需要删除的文件夹
     * @return 删除成功返回true, 否则返回false
     */
    private static boolean deleteDir(File dir) {

        // Deletes depth first: children before the directory, since a directory must be empty to
        // delete.
        if (dir.isDirectory()) {//如果dir对应的文件是文件夹
            //递归删除文件夹下的子文件
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                // Stops at the first child that fails and returns false without trying its
                // siblings.
                if (!success) {//如果删除失败
                    return false;
                }
            }
        }
        //目录此时为空，可以删除
        if (dir.delete()) {
            return true;
        }
        return false;
    }

    /**
     * Subtracts a detail activity's reported deleted bytes from every counter that included them.
     * Example: image 30 MB, chat 50 MB, total 80 MB; a return of 10 MB leaves 20, 40 and 70 MB.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        long delete_size;   //需要平账数据
        // Switches on resultCode, so the branch depends on the code the detail activity sets, and
        // any other code changes nothing.
        switch (resultCode) {

            case 210://图片文件传值
                // A missing extra yields 0, which leaves every counter unchanged.
                delete_size = data.getLongExtra("delete_size", 0);
                getDataSize -= delete_size;        //平账数据
                getImageSize -= delete_size;       //平账数据
                if (getScanDataList.get(CHAT_IMG).dataArrayList.size() > 0) {
                    chatImageSize.setText("" + Formatter.formatShortFileSize(this, getImageSize));
                } else {
                    chatImageSize.setText("干干净净");
                }
                if (getDataSize > 0) {
                    chatSize.setText(Formatter.formatShortFileSize(WeChatCleanActivity.this, getDataSize));
                } else {
                    chatSize.setText("干干净净");
                }

                getAllSize -= delete_size;
                showFileSize(getAllSize);
                // The slot's mSize is lowered too, so a later tick or untick of this row adds or
                // removes the reduced size.
                getScanDataList.get(CHAT_IMG).mSize -= delete_size;

                // The selected total includes this category only while its box is ticked; in the
                // example above a ticked image row drops getCheckSize by the 10 MB deleted.
                if (chatImageCheckBox.isChecked()) {
                    getCheckSize -= delete_size;
                }
                refreshBottomState(getCheckSize);
                break;
            case 211://视频文件传值同上
                delete_size = data.getLongExtra("delete_size", 0);
                getDataSize -= delete_size;
                getVideoSize -= delete_size;
                if (getScanDataList.get(CHAT_VIDEO).dataArrayList.size() > 0) {
                    chatVideoSize.setText("" + Formatter.formatShortFileSize(this, getVideoSize));
                } else {
                    chatVideoSize.setText("干干净净");
                }
                if (getDataSize > 0) {
                    chatSize.setText(Formatter.formatShortFileSize(WeChatCleanActivity.this, getDataSize));
                } else {
                    chatSize.setText("干干净净");
                }

                getAllSize -= delete_size;
                showFileSize(getAllSize);
                getScanDataList.get(CHAT_VIDEO).mSize -= delete_size;

                if (chatVideoCheckBox.isChecked()) {
                    getCheckSize -= delete_size;
                }
                refreshBottomState(getCheckSize);
                break;
            case 212://文档文件传值同上
                delete_size = data.getLongExtra("delete_size", 0);
                getDataSize -= delete_size;
                getDownloadSize -= delete_size;
                if (getScanDataList.get(CHAT_DOWNLOAD).dataArrayList.size() > 0) {
                    chatDownLoadSize.setText("" + Formatter.formatShortFileSize(this, getDownloadSize));
                } else {
                    chatDownLoadSize.setText("干干净净");
                }
                if (getDataSize > 0) {
                    chatSize.setText(Formatter.formatShortFileSize(WeChatCleanActivity.this, getDataSize));
                } else {
                    chatSize.setText("干干净净");
                }

                getAllSize -= delete_size;
                showFileSize(getAllSize);
                getScanDataList.get(CHAT_DOWNLOAD).mSize -= delete_size;

                if (chatDownLoadCheckBox.isChecked()) {
                    getCheckSize -= delete_size;
                }
                refreshBottomState(getCheckSize);
                break;
        }
    }

    /**
     * 跳转回当前Activity后刷新一键清理按钮大小
     *
     * @param showCheckSize 需要显示的值
     */
    private void refreshBottomState(long showCheckSize) {
        // The test reads the field while the label uses the argument; every caller passes
        // getCheckSize, so both agree.
        if (getCheckSize <= 0) {  //默认没有选中项目
            setWeChatCleanButtonState(false, R.color.trash_clean_text_gray, R.color.trash_clean_gray, "一键清理");
        } else {
            setWeChatCleanButtonState(true, R.color.white, R.color.royalblue, "一键清理(" + Formatter.formatShortFileSize(this, showCheckSize) + ")");
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so scan progress events update the header
        // only while the activity is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnQueueChangedEvent(cacheProgress msg) {
        // Each subscriber replaces its own half and redraws the sum; for example 12 MB of cache
        // progress and 8 MB of data progress show 20 MB.
        tempCacheSize = msg.scanSize;
        showFileSize(tempCacheSize + tempDataSize);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnQueueChangedEvent(dataProgress msg) {
        tempDataSize = msg.scanSize;
        showFileSize(tempCacheSize + tempDataSize);
    }


    //ClearViewListener  清理布局接口
    @Override
    public void clearFinishState() {
        // Called by the ClearView when its animation ends; marks the state text as cleaned and
        // greys the button, because cleanData has emptied the selection.
        wechatCleanView.finishAinm();
        wechatCleanState.setText("已清理"); //字体颜色一致显示清理完成
        setWeChatCleanButtonState(false, R.color.trash_clean_text_gray, R.color.trash_clean_gray, "一键清理");
        wechatCleanView.initAnim();
    }


    /**
     * 设置一键清理按钮显示样式
     *
     * @param isClick   按钮是否能被点击
     * @param textColor 按钮的字体颜色
     * @param bgColor   按钮的背景颜色
     * @param btnText   按钮显示的文字
     */
    private void setWeChatCleanButtonState(boolean isClick, int textColor, int bgColor, String btnText) {
        // The button is a TextView, so making it unclickable is what blocks clean requests while
        // scanning, cleaning or with nothing selected.
        cacheCleanBtn.setClickable(isClick);
        cacheCleanBtn.setTextColor(ContextCompat.getColor(this, textColor));   //设置文本颜色
        cacheCleanBtn.setBackgroundResource(bgColor);   //设置背景色
        cacheCleanBtn.setText(btnText); //更改文本
    }


    /**
     * 设置总计大小数值与单位
     *
     * @param trashSize 总计大小
     */
    private void showFileSize(long trashSize) {
        // Splits one formatted size into the large value text and the separate unit text; the
        // value part comes from CleanUtil.deleteLetter.
        String formatSize = CleanUtil.deleteLetter(Formatter.formatShortFileSize(this, trashSize));  //去掉字母保留数字
        // The pattern keeps only ASCII letters (and the caret), so an output such as "12 MB"
        // leaves "MB" for the unit view.
        String getLetter = Formatter.formatShortFileSize(this, trashSize).replaceAll("[^a-z^A-Z^]", ""); //去掉数字保留字母
        wechatCleanSize.setText(formatSize);    //数值部分
        wechatCleanUnit.setText(getLetter); //单位部分
    }

    /**
     * 第一次勾选CheckBox弹出的警告Dialog
     */
    @Override
    public void dialogIsChecked(Boolean isChecked, int Id) {
        // Receives the first-tick dialog's answer; accepting ticks the row and adds its items and
        // bytes to the selection.
        dialogIsChecked = isChecked;
        switch (Id) {
            case CHAT_IMG:      //所有处理方式同图片CheckBox中(包括视频与文档)
                if (dialogIsChecked) {
                    chatImageCheckBox.setChecked(true);
                    getScanDataList.get(CHAT_IMG).check = true;
                    updateOneKeyClean(true, CHAT_IMG, false);
                } else {
                    // Declining only clears the flag; onClick returned before updateOneKeyClean,
                    // so nothing was added and nothing needs removing.
                    chatImageCheckBox.setChecked(false);
                    getScanDataList.get(CHAT_IMG).check = false;
                }
                break;
            case CHAT_VIDEO:
                if (dialogIsChecked) {
                    chatVideoCheckBox.setChecked(true);
                    getScanDataList.get(CHAT_VIDEO).check = true;
                    updateOneKeyClean(true, CHAT_VIDEO, false);
                } else {
                    chatVideoCheckBox.setChecked(false);
                    getScanDataList.get(CHAT_VIDEO).check = false;
                }
                break;
            case CHAT_DOWNLOAD:
                if (dialogIsChecked) {
                    chatDownLoadCheckBox.setChecked(true);
                    getScanDataList.get(CHAT_DOWNLOAD).check = true;
                    updateOneKeyClean(true, CHAT_DOWNLOAD, false);
                } else {
                    chatDownLoadCheckBox.setChecked(false);
                    getScanDataList.get(CHAT_DOWNLOAD).check = false;
                }
                break;
        }
    }
}
