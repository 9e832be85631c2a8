/*
 * Shows the download-manager screen: a header with only the back button and title visible, and
 * below it either a list of all download tasks or a no-data panel. The setContentView, initView,
 * initListener and initData hooks build the views. onCreate then uses the task count to choose
 * between the list and the empty panel. List rows come from DownloadManagerAdapter, which calls
 * back through delete() after a removal.
 */
package com.le4.features.downloadmanager;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.le4.base.BaseActivity;
import com.le4.download.newdownload.TKDownloadManager;
import com.le4.download.newdownload.TKDownloadTask;
import com.le4.market.R;

import java.util.List;

public class DownloadManagerActivity extends BaseActivity implements DownloadManagerAdapter.DeleteTaskListener {

    private ImageButton backIB;

    private TextView nameTV;

    private ImageButton searchIB;
    private ImageButton downIB;

    private RecyclerView downloadTaskRecyclerView;

    private LinearLayout llNoData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The choice is made only once, at creation. The views used here must already be assigned
        // by initView. With at least one task the list is shown, with a vertical layout and the
        // adapter. Otherwise only the empty panel is made visible.
        if (getTasks().size() > 0) {
            llNoData.setVisibility(View.GONE);
            downloadTaskRecyclerView.setVisibility(View.VISIBLE);
            downloadTaskRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
            // The activity is passed both as the context and as the DeleteTaskListener.
            DownloadManagerAdapter mAdapter = new DownloadManagerAdapter(this, this);
            mAdapter.setData(TKDownloadManager.Instance().AllTasks());
            downloadTaskRecyclerView.setAdapter(mAdapter);
        } else {
            llNoData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_back_ib) {
            finish();
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.downloadmanager_layout);
    }

    @Override
    public void initView() {
        backIB = (ImageButton) findViewById(R.id.head_back_ib);
        // The search and download buttons are part of the shared header but are hidden on this
        // screen.
        searchIB = (ImageButton) findViewById(R.id.head_search_ib);
        downIB = (ImageButton) findViewById(R.id.head_download_ib);
        searchIB.setVisibility(View.GONE);
        downIB.setVisibility(View.GONE);
        nameTV = (TextView) findViewById(R.id.head_title_tv);
        downloadTaskRecyclerView = (RecyclerView) findViewById(R.id.listviewDownload);
        llNoData = (LinearLayout) findViewById(R.id.ll_no_data);
    }

    @Override
    public void initListener() {
        backIB.setOnClickListener(this);
    }

    @Override
    public void initData() {
        nameTV.setText("下载管理");
    }

    @Override
    public void initLogic() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, not only back, closes the screen; returning false reports the event as not
        // handled.
        finish();
        return false;
    }

    /**
     * Reads the manager's current task list on each call.
     */
    public List<TKDownloadTask> getTasks() {
        return TKDownloadManager.Instance().AllTasks();
    }

    @Override
    public void delete() {
    }
}
