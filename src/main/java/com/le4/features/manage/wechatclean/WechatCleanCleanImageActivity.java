/*
 * Shows the scanned chat images in a grid and lets the user tick and delete them. The list is the
 * same object as WeChatCleanActivity.imageList, so removals made here change that shared list too.
 * The adapter reports taps to imgCheckClick, which keeps checkList, each entry's check flag and
 * the byte total tempSize in step and restyles the delete button. The button runs deleteChecked,
 * which removes the files from disk and from the list and sets result code 210 with the cumulative
 * bytes deleted.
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

public class WechatCleanCleanImageActivity extends AppCompatActivity implements WechatCleanImageCheckClick, View.OnClickListener {

    private GridView gridViewImage;

    private TextView apkNull;

    private LinearLayout wechatCleanImagelLl;

    private TextView wechatCleanImageBtn;

    private ImageButton backIB, searchIB, downIB;
    private TextView nameTV;

    private WechatCleanImagedAdapter wechatImageAdapter;


    private ArrayList<WeChatDataInfo> imageList;
    /**
     * Bytes of the currently ticked images; the delete button acts only while this is above zero.
     */
    public long tempSize = 0;
    /**
     * Bytes deleted on this screen across all deletions, returned to the caller as the
     * "delete_size" extra.
     */
    public long deleteSize = 0;
    /**
     * Empty list bound first, so the grid has an adapter before the real data is attached.
     */
    private ArrayList<WeChatDataInfo> nullImageList = new ArrayList<WeChatDataInfo>();
    /**
     * Ticked entries, kept in step with each entry's check flag and with tempSize.
     */
    private ArrayList<WeChatDataInfo> checkList = new ArrayList<WeChatDataInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wechat_image_layout);
        // Plain assignment, so this Activity edits the shared list rather than a copy.
        imageList = WeChatCleanActivity.imageList;

        findViewById();
        wechatImageAdapter = new WechatCleanImagedAdapter(this);
        wechatImageAdapter.setwechatImageAdapter(nullImageList, gridViewImage);
        gridViewImage.setAdapter(wechatImageAdapter);
        wechatImageAdapter.setCheckClick(this);

        getDataFromServer();

    }





    /**
     * Binds the header and content views. The bottom delete bar starts hidden, and
     * getDataFromServer shows it only when there are images.
     */
    public void findViewById() {

        backIB = (ImageButton) findViewById(R.id.head_back_ib);
        searchIB = (ImageButton) findViewById(R.id.head_search_ib);
        downIB = (ImageButton) findViewById(R.id.head_download_ib);
        nameTV = (TextView) findViewById(R.id.head_title_tv);


        nameTV.setText("聊天图片");
        backIB.setOnClickListener(this);
        searchIB.setOnClickListener(this);
        downIB.setOnClickListener(this);


        apkNull = (TextView) findViewById(R.id.clean_apk_null);

        gridViewImage = (GridView) findViewById(R.id.manage_listViewSoft);


        wechatCleanImageBtn = (TextView) findViewById(R.id.wechat_clean_image_btn);

        wechatCleanImageBtn.setOnClickListener(this);
        wechatCleanImagelLl = (LinearLayout) findViewById(R.id.wechat_clean_image_ll);
        wechatCleanImagelLl.setVisibility(View.GONE);
    }

    /**
     * Reads the in-memory list rather than a remote source. A non-empty list is bound to the grid
     * and the delete bar is shown; a null or empty list hides both and shows the empty-state text.
     */
    public void getDataFromServer() {


        if (imageList != null && imageList.size() > 0) {
            wechatImageAdapter.setwechatImageAdapter(imageList, gridViewImage);
            wechatImageAdapter.notifyDataSetChanged();
            wechatCleanImagelLl.setVisibility(View.VISIBLE);
        } else {
            gridViewImage.setVisibility(View.GONE);
            wechatCleanImagelLl.setVisibility(View.GONE);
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
            // Ignored while nothing with a positive size is ticked, matching the disabled look of
            // the button.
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
     * Deletes each ticked file that exists, removes the ticked entries from the list by equals,
     * then folds tempSize into deleteSize and resets the button. Example: deleting 300 bytes and
     * later 200 bytes sets the extra to 300 and then 500; setResult is called again each time, so
     * the last total is the one returned.
     */
    private void deleteChecked() {
        int num_list = checkList.size();
        for (int i = 0; i < num_list; i++) {
            File path = new File(checkList.get(i).mPath);
            deleteFile(path);
        }

        imageList.removeAll(checkList);
        dataChanged();
        deleteSize += tempSize;
        tempSize = 0;

        setCleanWechatImageState(false, R.color.trash_clean_text_gray, R.color.trash_clean_gray, "删除");
        Intent intent = new Intent();
        intent.putExtra("delete_size", deleteSize);
        setResult(210, intent);

    }

    /**
     * Rebinds the adapter to the shrunk list. Once the list is empty, the grid and the delete bar
     * give way to the empty-state text.
     */
    private void dataChanged() {
        wechatImageAdapter.setwechatImageAdapter(imageList, gridViewImage);
        wechatImageAdapter.notifyDataSetChanged();
        if (imageList.size() <= 0) {
            gridViewImage.setVisibility(View.GONE);
            wechatCleanImagelLl.setVisibility(View.GONE);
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
     * Toggles the tapped entry: its check flag flips, its size is added to or subtracted from
     * tempSize, and it joins or leaves checkList. Example: ticking items of 1,000 and 500 bytes
     * gives 1,500, and unticking the first leaves 500. The button is enabled, showing the
     * formatted size, only when something is ticked and the total is above zero, so a lone
     * zero-byte file leaves it disabled.
     */
    @Override
    public void imgCheckClick(int position) {
        if (imageList.get(position).check) {
            imageList.get(position).check = false;
            tempSize -= imageList.get(position).mSize;
            checkList.remove(imageList.get(position));
        } else {
            imageList.get(position).check = true;
            tempSize += imageList.get(position).mSize;
            checkList.add(imageList.get(position));
        }
        if (checkList.size() > 0 && tempSize > 0) {
            setCleanWechatImageState(true, R.color.white, R.color.royalblue, "删除(" + Formatter.formatFileSize(this, tempSize) + ")");
        } else {
            setCleanWechatImageState(false, R.color.trash_clean_text_gray, R.color.trash_clean_gray, "删除");
        }
        wechatImageAdapter.setwechatImageAdapter(imageList, gridViewImage);
        wechatImageAdapter.notifyDataSetChanged();
    }


    /**
     * The text colour is resolved through ContextCompat, while the background takes the colour
     * resource id directly.
     */
    private void setCleanWechatImageState(boolean isClick, int textColor,
                                          int bgColor, String btnText) {
        wechatCleanImageBtn.setClickable(isClick);
        wechatCleanImageBtn.setTextColor(ContextCompat.getColor(this, textColor));
        wechatCleanImageBtn.setBackgroundResource(bgColor);
        wechatCleanImageBtn.setText(btnText);
    }
}
