/*
 * Scans two groups of stored app files at the same time and shows them in an expandable list under
 * a size header. onCreate builds the views, installs an empty adapter and then starts both scans.
 * Each scan's onFinish runs off the main thread, appends its group to the shared datas list under
 * a lock, adds to a byte total and posts a finish message. The main-thread handler sets a flag for
 * each scan and fills the adapter once both flags are set. Tapping an image, video or download
 * child hands its list to a detail activity through a static field.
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
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.le4.features.downloadmanager.DownloadManagerActivity;
import com.le4.features.manage.clearview.ClearViewListener;
import com.le4.features.manage.trashclean.TrashCleanHeaderView;
import com.le4.features.search.SearchActivity;
import com.le4.market.R;

import java.util.ArrayList;

public class NewWechatClean extends AppCompatActivity implements View
        .OnClickListener, ClearViewListener {
    /**
     * Head back imageButton
     */
    private ImageButton backIB;
    /**
     * Head search imageButton
     */
    private ImageButton searchIB;
    /**
     * Head download manage imageButton
     */
    private ImageButton downIB;
    /**
     * Title.
     */
    private TextView nameTV;
    public static final int CACHE_CACHE = 0;
    public static final int CACHE_TEMP = 1;
    public static final int CACHE_ACCOUNTS = 2;
    public static final int CACHE_MOMENTS = 3;

    public static final int CHAT_IMG = 4;
    public static final int CHAT_VIDEO = 5;
    public static final int CHAT_DOWNLOAD = 6;

    /**
     * Message codes posted from the scan callbacks; the handler acts on the two FINISH codes and
     * ignores the others.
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

    private Handler handler;
    /**
     * Sizes in bytes; getCacheSize and getDataSize are summed on the scan threads before each
     * finish message is posted, so the handler reads complete totals.
     */
    private long getAllSize = 0;
    private long getCacheSize = 0;
    private long getDataSize = 0;
    private long getCheckSize = 0;
    private long getImageSize = 0;
    private long getVideoSize = 0;
    private long getDownloadSize = 0;

    /**
     * Groups built by the two scans; oneLevelData stays null until the data scan finishes.
     */
    private OneLevelData oneLevelCacheData;
    private OneLevelData oneLevelData;
    /**
     * Holds groups in completion order, so index 0 is whichever scan finished first; both scan
     * threads append to it while holding its lock.
     */
    private ArrayList<OneLevelData> datas = new ArrayList<>();

    private ArrayList<WeChatDataInfo> cacheList = new ArrayList<WeChatDataInfo>();

    /**
     * Set only by the main-thread handler; scanFinish needs both scan flags true.
     */
    private boolean cacheScanFinish = false;
    private boolean cacheCleanFinish = false;

    private boolean dataScanFinish = false;
    private boolean dataCleanFinish = false;

    private ExPandableListViewAdapter adapter;

    //保存微信地址
    public static ArrayList<WeChatDataInfo>  videoList;
    /**
     * Together with videoList above, these static lists pass the chosen category's entries to the
     * detail activity and are assigned just before it starts.
     */
    public static ArrayList<WeChatDataInfo>  imageList;
    public static ArrayList<WeChatDataInfo>  downloadList;
    private ArrayList<WeChatDataInfo> getScanCacheList;
    private ArrayList<WeChatDataInfo> getScanDataList;

    private ExpandableListView myExpandableListView;
    private TextView trashCleanHint;
    private TrashCleanHeaderView mHeaderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_wechat_clean_layout);
        // Order matters: setNullAdapter needs the list view from initView, and the adapter must
        // exist before results arrive, since setAdapter does nothing without it.
        initView();
        setNullAdapter();
        scanFile();
    }

    private void initView() {
        backIB = (ImageButton) findViewById(R.id
                .head_back_ib);
        searchIB = (ImageButton) findViewById(R.id.head_search_ib);
        downIB = (ImageButton) findViewById(R.id
                .head_download_ib);
        nameTV = (TextView) findViewById(R.id.head_title_tv);
        nameTV.setText("微信清理");

        backIB.setOnClickListener(this);
        searchIB.setOnClickListener(this);
        downIB.setOnClickListener(this);

        myExpandableListView = (ExpandableListView) findViewById(R.id.wechat_clean_expandablelist);
        myExpandableListView.setGroupIndicator(null);
        // Added as a list header, so it scrolls with the groups, and added before any adapter is
        // set.
        mHeaderView = new TrashCleanHeaderView(this, myExpandableListView);
        myExpandableListView.addHeaderView(mHeaderView);
        trashCleanHint = (TextView) findViewById(R.id.trash_clean_hint);
        trashCleanHint.setVisibility(View.GONE);
        mHeaderView.trashCleanView.setCurrentBackgroundColor(ContextCompat.getColor(this,R.color.royalblue));
        mHeaderView.trashCleanView.initAnim();
        mHeaderView.trashCleanView.setOnClearViewListener(this);
        mHeaderView.trashCleanView.setRepeatCount(0);
        // On a child click, the tag of the entry at datas[group][child] picks the detail screen;
        // other tags open nothing.
        myExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView arg0, View arg1, int arg2, int arg3, long arg4) {
                // ==显示引用Activity
                String getTag = datas.get(arg2).getList().get(arg3).tag;
                Intent newIntent = new Intent();
                if ("wechat_pic".equals(getTag)){
                    // Takes the list from index 0 of the data-scan group rather than from the
                    // clicked child; the video and download branches use indices 1 and 2 in the
                    // same way.
                    imageList = oneLevelData.getList().get(0).dataArrayList;
                    newIntent.setClass(NewWechatClean.this, WechatCleanCleanImageActivity.class);
                    startActivityForResult(newIntent,210);
                } else if ("wechat_video".equals(getTag)){
                    videoList = oneLevelData.getList().get(1).dataArrayList;
                    newIntent.setClass(NewWechatClean.this, WechatCleanCleanVideoActivity.class);
                    startActivityForResult(newIntent,211);
                } else if ("wechat_download".equals(getTag)){
                    downloadList = oneLevelData.getList().get(2).dataArrayList;
                    newIntent.setClass(NewWechatClean.this, WechatCleanDownloadActivity.class);
                    startActivityForResult(newIntent,212);
                }
                // Returning false leaves the click unconsumed, so the list's default child
                // handling still runs.
                return false;
            }
        });
    }

    private void scanFile() {
        // Created without a looper argument on the main thread during onCreate, so handleMessage
        // runs on the main thread while the scan callbacks run on worker threads; it must exist
        // before either task starts.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int result = msg.what;

                switch (result) {
                    // Begin and progress messages cause no work here.
                    case MSG_CACHE_BEGIN:
                        break;

                    case MSG_CACHE_POS:
                        String str = (String) msg.obj;
                        break;

                    // Each finish message sets its own flag before calling scanFinish, so the
                    // adapter is filled on the second of the two finish messages.
                    case MSG_CACHE_FINISH:
                        cacheScanFinish = true;

                        scanFinish();
                        break;

                    case MSG_DATA_POS:
                        String strData = (String) msg.obj;
                        break;

                    case MSG_DATA_FINISH:
                        dataScanFinish = true;

                        scanFinish();
                        break;

                    default:
                        break;
                }
            }
        };

        // The callbacks only post messages and touch no views, because the task calls them on its
        // worker thread.
        WeChatCacheScanTask cacheScanTask = new WeChatCacheScanTask(new WeChatDataCallback() {
            @Override
            public void onBegin() {
                Message msg = handler.obtainMessage(MSG_CACHE_BEGIN);
                msg.sendToTarget();
            }

            @Override
            public void onProgress(String category) {
                Message msg = handler.obtainMessage(MSG_CACHE_POS);
                msg.obj = category;
                msg.sendToTarget();
            }

            @Override
            public void onFinish(ArrayList<WeChatDataInfo> list) {
                // The shared group list is created with the activity, so either callback may add
                // to it first.
                if (datas == null) {
                    datas = new ArrayList<>();
                }
                oneLevelCacheData = new OneLevelData();
                oneLevelCacheData.setTitle("建议清理(不包含聊天记录)");
                getScanCacheList = list;
                oneLevelCacheData.setList(getScanCacheList);
                synchronized (datas) {
                    datas.add(oneLevelCacheData);
                }
                // Sums the category totals; for example, categories of 5 MB, 0, 2 MB and 1 MB give
                // getCacheSize 8 MB.
                for(WeChatDataInfo info:list){
                    getCacheSize = getCacheSize + info.mSize;
                }
                Message msg = handler.obtainMessage(MSG_CACHE_FINISH);
                msg.sendToTarget();
            }
        });

        // Runs on the shared thread pool so it can overlap with the data scan; that scan's
        // execute() uses the default serial executor.
        cacheScanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        WeChatDataUrlScanTask dataScanTask = new WeChatDataUrlScanTask(new WeChatDataCallback() {
            @Override
            public void onBegin() {
                Message msg = handler.obtainMessage(MSG_DATA_BEGIN);
                msg.sendToTarget();
            }

            @Override
            public void onProgress(String category) {
                Message msg = handler.obtainMessage(MSG_DATA_POS);
                msg.obj = category;
                msg.sendToTarget();
            }

            @Override
            public void onFinish(ArrayList<WeChatDataInfo> list) {
                // The data group; the child-click handler later reads its list by fixed index.
                oneLevelData = new OneLevelData();
                oneLevelData.setTitle("谨慎清理(清理后将无法恢复或需联网下载)");
                getScanDataList = list;
                oneLevelData.setList(getScanDataList);
                synchronized (datas) {
                    datas.add(oneLevelData);
                }

                for(WeChatDataInfo info:list){
                    getDataSize = getDataSize + info.mSize;
                }

                // The 100 is stored as msg.obj, and the handler does not read it.
                Message msg = handler.obtainMessage(MSG_DATA_FINISH, 100);
                msg.sendToTarget();
            }
        });

        dataScanTask.execute();
    }

    private void scanFinish() {
        // Example: the cache scan finishes first, so the cache flag is true and the data flag
        // false, and nothing happens; when the data scan finishes, both flags are true and the
        // adapter is filled.
        if (cacheScanFinish && dataScanFinish) {

            setAdapter();
            getAllSize = getCacheSize + getDataSize;
        }
    }

    /**
     * Puts an adapter over an empty list so the view has one during the scan; the null check keeps
     * it from being created twice.
     */
    private void setNullAdapter() {
        ArrayList<OneLevelData> nullDatas = new ArrayList<>();
        if (adapter == null) {
            adapter = new ExPandableListViewAdapter(this, nullDatas);
            myExpandableListView.setAdapter(adapter);
        }
    }

    /**
     * Passes the completed groups to the adapter and expands groups 0 and 1, which both exist by
     * now. The header shows the combined size; for example, 8 MB plus 3 MB appears as a readable
     * size of about 11 MB.
     */
    private void setAdapter() {
        if (adapter != null) {
            adapter.flashData(datas);
            myExpandableListView.expandGroup(0);
            myExpandableListView.expandGroup(1);
            mHeaderView.trashCleanSize.setText(Formatter.formatFileSize(this, getCacheSize + getDataSize));
        }
    }


    /**
     * Required by ClearViewListener; this screen takes no action here.
     */
    @Override
    public void clearFinishState() {

    }

    @Override
    public void onClick(View v) {
        // Back closes the screen; download and search open their activities without expecting a
        // result.
        switch (v.getId()) {
            case R.id.head_back_ib:
                finish();
                break;
            case R.id.head_download_ib: // 下载管理
                Intent Intent_d = new Intent();
                Intent_d.setClass(this,
                        DownloadManagerActivity.class);
                startActivity(Intent_d);
                break;
            case R.id.head_search_ib:// 搜索
                // 跳转页面
                Intent _Intent = new Intent();
                _Intent.setClass(this, SearchActivity.class);
                startActivity(_Intent);
                break;
            default:
                break;
        }
    }
}
