/*
 * Drives the junk-cleaning screen. On creation it builds three empty groups (thumbnail, temporary,
 * log), starts an OverallScanTask, and files each finished result into a group by the suffix of
 * its first child path. Scan and clean completions come back as Handler messages on the main
 * thread, which refresh the adapter, the total size and the clean button. Tapping the button
 * disables it, starts the header animation and deletes every collected item on a worker thread.
 * When cleaning finishes, the header shows the size freed and every group is emptied; while
 * started, the activity also takes EventBus progress events to show the running scanned size.
 */
package com.le4.features.manage.trashclean;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.le4.features.downloadmanager.DownloadManagerActivity;
import com.le4.features.manage.clearview.ClearViewListener;
import com.le4.features.search.SearchActivity;
import com.le4.market.R;
import com.le4.util.CleanUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能:垃圾清理
 */
public class TrashCleanActivity extends Activity implements View.OnClickListener,
        ClearViewListener {
    /**
     * Message codes shared between the scan and clean callbacks and the handler; only the finish
     * and clean-finish codes are acted on in handleMessage.
     */
    public static final int MSG_OVERALL_BEGIN = 0x1021;
    public static final int MSG_OVERALL_POS = 0x1022;
    public static final int MSG_OVERALL_FINISH = 0x1023;
    public static final int MSG_OVERALL_CLEAN_FINISH = 0x1102;
    private TextView nameTV;
    private ImageButton backIB, searchIB, downIB;
    private TextView trashCleanButton;
    private TextView trashCleanHint;
    private TrashCleanAdapter trashCleanAdapter;
    private TrashCleanHeaderView mHeaderView;
    /**
     * Set by the handler once the scan or the clean has finished; the check methods only update
     * sizes and the button after their flag is true.
     */
    private boolean mIsOverallScanFinish = false;
    private boolean mIsOverallCleanFinish = false;
    private boolean mIsScanning = false;
    private Handler handler;
    /**
     * Total of all group sizes taken when the scan finishes; the same value is shown again as the
     * freed amount when cleaning finishes.
     */
    private long trashSize;
    /**
     * Groups keyed by the TrashCleanBean GROUP_CACHE, GROUP_TMP and GROUP_LOG values (0, 1, 2);
     * the adapter reads this same map, so its contents are what the list shows.
     */
    private HashMap<Integer, TrashCleanBean> mJunkGroups = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trash_clean_layout);
        // Created in onCreate, so it is bound to the main thread's looper and its messages run
        // there even when sent from scan or clean worker code.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_OVERALL_FINISH:
                        mIsOverallScanFinish = true;
                        checkScanFinish();
                        break;
                    case MSG_OVERALL_CLEAN_FINISH:
                        mIsOverallCleanFinish = true;
                        checkCleanFinish();
                    default:
                        break;
                }
            }
        };
        backIB = (ImageButton) findViewById(R.id.head_back_ib);
        searchIB = (ImageButton) findViewById(R.id.head_search_ib);
        downIB = (ImageButton) findViewById(R.id.head_download_ib);
        nameTV = (TextView) findViewById(R.id.head_title_tv);
        nameTV.setText("垃圾清理");
        backIB.setOnClickListener(this);
        searchIB.setOnClickListener(this);
        downIB.setOnClickListener(this);

        trashCleanButton = (TextView) findViewById(R.id.trash_clean_todo);
        trashCleanButton.setOnClickListener(this);
        // Starts disabled with the scanning label; it becomes clickable only if the finished scan
        // found a nonzero total.
        setTrashCleanButtonState(false, R.color.white, R.color.royalblue, getResources().getString
                (R.string.scanning));
        ListView listView = (ListView) findViewById(R.id.junk_list);
        // Must run before the adapter is given mJunkGroups, because it replaces the map with a new
        // one holding the three empty groups.
        resetState();
        mHeaderView = new TrashCleanHeaderView(this, listView);
        listView.addHeaderView(mHeaderView);
        mHeaderView.trashCleanView.setCurrentBackgroundColor(ContextCompat.getColor(this, R.color
                .royalblue));
        mHeaderView.trashCleanView.initAnim();
        mHeaderView.trashCleanView.setOnClearViewListener(this);
        mHeaderView.trashCleanView
                .setRepeatCount(0);
        trashCleanHint = (TextView) findViewById(R.id
                .trash_clean_hint);
        SpannableStringBuilder style = new SpannableStringBuilder("建议清理（不包含聊天记录）");
        // Colours from index 4 to the end, so the first four characters keep the default colour
        // and the parenthesised note is dimmed.
        style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R
                        .color.colorTextEnableGary)), 4, style.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        trashCleanHint.setText(style);

        trashCleanAdapter = new TrashCleanAdapter(this);
        trashCleanAdapter.setTrashCleanAdapter(mJunkGroups);
        listView.setAdapter(trashCleanAdapter);
        // resetState has just cleared mIsScanning, so the scan starts on each creation of the
        // activity.
        if (!mIsScanning) {
            mIsScanning = true;
            startScan();
        }
    }

    /**
     * Merges the children of the log, temporary and cache groups, in that order, into one list on
     * a new thread so deleting stays off the main thread. The handler goes to CleanUtil; a
     * MSG_OVERALL_CLEAN_FINISH on it is what runs checkCleanFinish.
     */
    private void clearAll() {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                ArrayList<TrashCleanListBean> junks = new ArrayList<>();
                TrashCleanBean junkGroup = mJunkGroups.get(TrashCleanBean.GROUP_LOG);
                junks.addAll(junkGroup.mChildren);
                junkGroup = mJunkGroups.get(TrashCleanBean.GROUP_TMP);
                junks.addAll(junkGroup.mChildren);
                junkGroup = mJunkGroups.get(TrashCleanBean.GROUP_CACHE);
                junks.addAll(junkGroup.mChildren);
                CleanUtil.freeJunkInfos(junks, handler);
            }
        });
        t.start();
    }

    /**
     * Keys come from a counter, so the order of the puts fixes the mapping: thumbnail group 0,
     * temporary 1, log 2, matching GROUP_CACHE, GROUP_TMP and GROUP_LOG.
     */
    private void resetState() {
        mIsScanning = false;
        int group = 0;
        mJunkGroups = new HashMap<>();
        TrashCleanBean cacheG = new TrashCleanBean();
        cacheG.mName = getString(R.string.thumbnail_clean);
        cacheG.mChildren = new ArrayList<>();
        mJunkGroups.put(group++, cacheG);

        TrashCleanBean tmpG = new TrashCleanBean();
        tmpG.mName = getString(R.string.tmp_clean);
        tmpG.mChildren = new ArrayList<>();
        mJunkGroups.put(group++, tmpG);

        TrashCleanBean logG = new TrashCleanBean();
        logG.mName = getString(R.string.log_clean);
        logG.mChildren = new ArrayList<>();
        mJunkGroups.put(group++, logG);
    }

    /**
     * Refreshes the list on every call, but only once the finish flag is set does it total the
     * groups and pick the button state: a total of 0 bytes leaves it disabled and gray with the
     * plain one-key-clean label, while any positive total enables it with the formatted size
     * appended in parentheses.
     */
    private void checkScanFinish() {
        trashCleanAdapter.notifyDataSetChanged();
        if (mIsOverallScanFinish) {
            mIsScanning = false;
            trashSize = getTotalSize();
            if (trashSize == 0) {
                setTrashCleanButtonState(false, R.color.trash_clean_text_gray, R.color
                        .trash_clean_gray, getResources().getString(R
                        .string.onekeyclean));
            } else {
                setTrashCleanButtonState(true, R.color.white, R.color.royalblue, getResources()
                        .getString(R.string.onekeyclean)
                        + " (" + Formatter
                        .formatShortFileSize(this, trashSize) + ")");
            }
        }
    }

    /**
     * Shows the size recorded at scan end as the amount cleaned, splitting the formatted text into
     * number and unit as showFileSize does, then zeroes every group's size and drops its children
     * so the list rows read zero.
     */
    private void checkCleanFinish() {
        if (mIsOverallCleanFinish) {
            String trashSizeString = CleanUtil.deleteLetter(Formatter
                    .formatShortFileSize(this, trashSize));
            // Keeps only ASCII letters and the caret, so a formatted value such as "1.2 MB" gives
            // the unit "MB".
            String trashSizeUnitString = Formatter.formatShortFileSize(this, trashSize).replaceAll
                    ("[^a-z^A-Z^]", "");
            mHeaderView.trashCleanSize.setText(trashSizeString);
            mHeaderView.trashSizeUnit.setText(trashSizeUnitString);
            Collection<TrashCleanBean> groups = mJunkGroups.values();
            for (TrashCleanBean group : groups) {
                group.mSize = 0;
                group.mChildren = null;
            }
            trashCleanAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each callback only posts a message to the handler, so UI work happens on the main thread;
     * onFinish fills the groups before posting MSG_OVERALL_FINISH, so checkScanFinish sees the
     * final sizes.
     */
    private void startScan() {
        OverallScanTask overallScanTask = new OverallScanTask(new IScanCallback() {

            @Override
            public void onProgress(TrashCleanListBean listbean) {
                Message msg = handler.obtainMessage(MSG_OVERALL_POS);
                msg.obj = listbean;
                msg.sendToTarget();
            }

            @Override
            public void onFinish(ArrayList<TrashCleanListBean> result) {
                for (TrashCleanListBean listbean : result) {
                    // Defaults to 0, the thumbnail group, so a result whose first child path ends
                    // in none of the listed suffixes is filed there too.
                    int groupFlag = 0;
                    // Only the first child's path decides the group for the whole result, e.g. a
                    // first path ending in ".temp" sends every child of that result to group 1.
                    String extension = listbean.mChildren.get(0).mPath;
                    if (extension.endsWith(".log")) {//logCache
                        groupFlag = TrashCleanBean.GROUP_LOG;
                    } else if (extension.endsWith(".tmp") || extension
                            .endsWith(".temp")) {//tmpCache
                        groupFlag = TrashCleanBean.GROUP_TMP;
                    } else if (extension.endsWith(".thumbdata")) {//thumbnailCache
                        groupFlag = TrashCleanBean.GROUP_CACHE;
                    }

                    TrashCleanBean group = mJunkGroups.get(groupFlag);
                    group.mChildren.addAll(listbean.mChildren);
                    // Adds each result's size, so a group's size totals every result filed under
                    // it.
                    group.mSize += listbean.mSize;
                }
                Message msg = handler.obtainMessage(MSG_OVERALL_FINISH);
                msg.sendToTarget();
            }

            @Override
            public void onBegin() {
                Message msg = handler.obtainMessage(MSG_OVERALL_BEGIN);
                msg.sendToTarget();
            }
        });
        overallScanTask.execute();
    }

    /**
     * Sums the three group sizes, e.g. 4096 + 0 + 1024 gives 5120 bytes; the scan-finish check
     * uses a zero total to keep the clean button disabled.
     */
    private long getTotalSize() {
        long totalSize = 0;
        Collection<TrashCleanBean> groups = mJunkGroups.values();
        for (TrashCleanBean group : groups) {
            totalSize += group.mSize;
        }
        return totalSize;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.head_back_ib:
                finish();
                break;
            case R.id.head_search_ib:
                intent = new Intent();
                intent.setClass(TrashCleanActivity.this, SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.head_download_ib:
                intent = new Intent();
                intent
                        .setClass(TrashCleanActivity.this, DownloadManagerActivity.class);
                startActivity(intent);
                break;
            // Disabling the button first means a second tap cannot start another clearAll while
            // items are being deleted.
            case R.id.trash_clean_todo:
                setTrashCleanButtonState(false, R.color.trash_clean_text_gray,
                        R.color
                                .trash_clean_gray, getResources()
                                .getString(R.string.cleanning));
                mHeaderView.trashCleanView.runningAinm();
                clearAll();
                break;
            default:
                break;
        }
    }

    /**
     * enabled only toggles clickability; colorId is resolved as a colour for the text, while
     * bgResId is applied as a background resource.
     */
    private void setTrashCleanButtonState(boolean enabled, int colorId, int bgResId, String text) {
        trashCleanButton.setClickable(enabled);
        trashCleanButton.setTextColor(ContextCompat.getColor(TrashCleanActivity
                .this, colorId));
        trashCleanButton.setBackgroundResource(bgResId);
        trashCleanButton.setText(text);
    }

    /**
     * Callback for the ClearView registered in onCreate; marks the header as cleaned, leaves the
     * button gray and unclickable, and ends the animation.
     */
    @Override
    public void clearFinishState() {
        mHeaderView.trashCleanState.setText("已清理");
        setTrashCleanButtonState(false, R.color.trash_clean_text_gray,
                R.color
                        .trash_clean_gray, getResources()
                        .getString(R.string.onekeyclean));
        mHeaderView.trashCleanView.finishAinm();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so progress events only update the header while the
        // activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Delivered on the main thread, so the header text views can be set directly from each event's
     * scanned size.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnQueueChangedEvent(trashProgress mTClean) {
        long trashSize = mTClean.scanSize;
        showFileSize(trashSize);
    }

    private void showFileSize(long trashSize) {
        String trashSizeString = CleanUtil.deleteLetter(Formatter
                .formatShortFileSize(this, trashSize));
        String trashSizeUnitString = Formatter.formatShortFileSize(this, trashSize).replaceAll
                ("[^a-z^A-Z^]", "");
        mHeaderView.trashCleanSize.setText(trashSizeString);
        mHeaderView.trashSizeUnit.setText(trashSizeUnitString);
    }
}
