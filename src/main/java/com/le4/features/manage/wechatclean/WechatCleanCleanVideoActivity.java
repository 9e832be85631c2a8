/*
 * Lists the scanned chat videos in a grid for ticking and deletion. It reuses the image screen's
 * layout and view ids. The grid shows WeChatCleanActivity.videoList by reference, so deletions
 * here also shrink that shared list. The adapter passes taps to imgCheckClick, which keeps
 * checkList, the entries' check flags and the byte total tempSize together and restyles the delete
 * button. Pressing the button runs deleteChecked, which deletes the ticked files, drops them from
 * the list and sets result code 211 carrying the cumulative bytes removed.
 */
package com.le4.features.manage.wechatclean;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.le4.features.downloadmanager.DownloadManagerActivity;
import com.le4.features.search.SearchActivity;
import com.le4.market.R;

import java.io.File;
import java.util.ArrayList;

public class WechatCleanCleanVideoActivity extends AppCompatActivity implements WechatCleanImageCheckClick, View.OnClickListener {

    private GridView gridViewImage;

    private TextView apkNull;

    private LinearLayout wechatCleanVideoLl;

    private TextView wechatCleanVideoBtn;

    private ImageButton backIB, searchIB, downIB;
    private TextView nameTV;

    private WechatCleanVideoAdapter wechatCleanVideoAdapter;
    private ArrayList<WeChatDataInfo> videoList;
    /**
     * Bytes of the ticked videos; a click on the delete button does nothing while this is zero or
     * less.
     */
    public long tempSize = 0;
    /**
     * Running total of deleted bytes for this screen, sent back in the "delete_size" extra.
     */
    public long deleteSize = 0;

    /**
     * Placeholder empty list, so the grid gets an adapter before the real list is attached.
     */
    private ArrayList<WeChatDataInfo> nullvideoList = new ArrayList<WeChatDataInfo>();
    /**
     * Videos currently ticked; deleteChecked walks this list to find which files to remove.
     */
    private ArrayList<WeChatDataInfo> checkList = new ArrayList<WeChatDataInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wechat_image_layout);

        // The reference is shared, not copied, so removeAll in deleteChecked also alters the
        // static list.
        videoList = WeChatCleanActivity.videoList;

        findViewById();
        wechatCleanVideoAdapter = new WechatCleanVideoAdapter(this);
        wechatCleanVideoAdapter.setWechatVideoAdapter(nullvideoList, gridViewImage);
        gridViewImage.setAdapter(wechatCleanVideoAdapter);
        wechatCleanVideoAdapter.setCheckClick(this);

        getDataFromServer();
    }






    /**
     * The delete bar is hidden here and is revealed by getDataFromServer only when there are
     * videos to show.
     */
    public void findViewById() {

        backIB = (ImageButton) findViewById(R.id.head_back_ib);
        searchIB = (ImageButton) findViewById(R.id.head_search_ib);
        downIB = (ImageButton) findViewById(R.id.head_download_ib);
        nameTV = (TextView) findViewById(R.id.head_title_tv);


        nameTV.setText("聊天视频");
        backIB.setOnClickListener(this);
        searchIB.setOnClickListener(this);
        downIB.setOnClickListener(this);

        apkNull = (TextView) findViewById(R.id.clean_apk_null);

        gridViewImage = (GridView) findViewById(R.id.manage_listViewSoft);


        wechatCleanVideoBtn = (TextView) findViewById(R.id.wechat_clean_image_btn);

        wechatCleanVideoBtn.setOnClickListener(this);
        wechatCleanVideoLl = (LinearLayout) findViewById(R.id.wechat_clean_image_ll);
        wechatCleanVideoLl.setVisibility(View.GONE);
    }

    /**
     * Uses only the in-memory list: with entries, it binds them and shows the delete bar; when the
     * list is null or empty, it shows the empty-state message instead.
     */
    public void getDataFromServer() {



        if (videoList != null && videoList.size() > 0) {
            wechatCleanVideoAdapter.setWechatVideoAdapter(videoList, gridViewImage);
            wechatCleanVideoAdapter.notifyDataSetChanged();
            wechatCleanVideoLl.setVisibility(View.VISIBLE);
        } else {
            gridViewImage.setVisibility(View.GONE);
            wechatCleanVideoLl.setVisibility(View.GONE);
            apkNull.setVisibility(View.VISIBLE);
            apkNull.setText("没有文件，很干净哦！");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_ib:
                finish();
                break;
            case R.id.head_search_ib:
                Intent searchIntent = new Intent();
                searchIntent.setClass(this, SearchActivity.class);
                startActivity(searchIntent);
                break;
            case R.id.head_download_ib:
                Intent downloadIntent = new Intent();
                downloadIntent.setClass(this, DownloadManagerActivity.class);
                startActivity(downloadIntent);
                break;
            // The button id comes from the shared image layout; it does nothing until some ticked
            // size is above zero.
            case R.id.wechat_clean_image_btn:
                if (tempSize <= 0) {
                    return;
                } else {
                    deleteChecked();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Removes each ticked file from disk if present, drops the ticked entries from videoList by
     * equals, and adds the freed bytes to deleteSize. Example: a first deletion of 4,000 bytes and
     * a second of 1,000 bytes leave the extra at 5,000, because each call replaces the previous
     * result.
     */
    private void deleteChecked() {
        int num_list = checkList.size();
        for (int i = 0; i < num_list; i++) {
            File path = new File(checkList.get(i).mPath);
            deleteFile(path);
        }
        videoList.removeAll(checkList);
        dataChanged();
        deleteSize += tempSize;
        tempSize = 0;

        setCleanWechatVideoState(false, R.color.trash_clean_text_gray, R.color.trash_clean_gray, "删除");
        Intent intent = new Intent();
        intent.putExtra("delete_size", deleteSize);
        setResult(211, intent);

    }

    /**
     * Only notifies the adapter, without passing the list again as imgCheckClick does. An empty
     * list switches the screen to the empty-state text.
     */
    private void dataChanged() {
        wechatCleanVideoAdapter.notifyDataSetChanged();
        if (videoList.size() <= 0) {
            gridViewImage.setVisibility(View.GONE);
            wechatCleanVideoLl.setVisibility(View.GONE);
            apkNull.setVisibility(View.VISIBLE);
            apkNull.setText("没有文件，很干净哦！");
        }
    }

    private void deleteFile(File file) {
        if (file.exists()) {
            file.delete();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Flips the tapped video's check flag and moves its size into or out of tempSize, keeping
     * checkList in step. Example: ticking videos of 2,000 and 3,000 bytes gives 5,000, and
     * unticking the 2,000-byte one leaves 3,000. The button is enabled with the size label only
     * while checkList is non-empty and the total is positive.
     */
    @Override
    public void imgCheckClick(int position) {
        if (videoList.get(position).check) {
            videoList.get(position).check = false;
            tempSize -= videoList.get(position).mSize;
            checkList.remove(videoList.get(position));
        } else {
            videoList.get(position).check = true;
            tempSize += videoList.get(position).mSize;
            checkList.add(videoList.get(position));
        }
        if (checkList.size() > 0 && tempSize > 0) {
            setCleanWechatVideoState(true, R.color.white, R.color.royalblue, "删除(" + Formatter.formatFileSize(this, tempSize) + ")");
        } else {
            setCleanWechatVideoState(false, R.color.trash_clean_text_gray, R.color.trash_clean_gray, "删除");
        }
        wechatCleanVideoAdapter.setWechatVideoAdapter(videoList, gridViewImage);
        wechatCleanVideoAdapter.notifyDataSetChanged();
    }


    /**
     * The text colour goes through ContextCompat, and the colour resource id is used directly as
     * the background.
     */
    private void setCleanWechatVideoState(boolean isClick, int textColor,
                                          int bgColor, String btnText) {
        wechatCleanVideoBtn.setClickable(isClick);
        wechatCleanVideoBtn.setTextColor(ContextCompat.getColor(this, textColor));
        wechatCleanVideoBtn.setBackgroundResource(bgColor);
        wechatCleanVideoBtn.setText(btnText);
    }
}
