/*
 * Shows a list of screenshot URLs full screen in a ViewPager, starting at the page the caller
 * chose, with a row of indicator dots below. initData builds one page view and one dot per URL
 * from the intent extras. The page listener set in initListener recolors the dots on each page
 * change through the shared imgArrayList. Tapping a picture closes the screen.
 */
package com.le4.features.detail;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.le4.base.BaseActivity;
import com.le4.constant.AppConstant;
import com.le4.market.R;
import com.le4.net.SetNetIcon;

import java.util.ArrayList;

/**
 * app详情页面图片放大显示页面
 */
public class DetailBigPicActivity extends BaseActivity {
    private ViewPager viewPagePic;
    private LinearLayout linBottom;
    private DetailBigPicAdapter mDetailBigPicAdapter;
    /**
     * Holds one inflated page per URL, in list order, and is handed to the pager adapter.
     */
    private ArrayList<View> mArrayList = new ArrayList<View>();
    private ImageView imageView, itemImageView;
    /**
     * Holds the dots in the same order as the pages, so a page position indexes its own dot.
     */
    private ArrayList<ImageView> imgArrayList = new ArrayList<ImageView>();
    private ArrayList<String> imArrayList;
    private int choicePosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * 监听点击事件
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Each page image has this activity as its click listener, so tapping any picture
            // finishes the screen.
            case R.id.detail_item_imgAppIcon:
                finish();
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
        setContentView(R.layout.appdetail_bigpic);
    }

    /**
     * 初始化views
     */
    @Override
    public void initView() {
        viewPagePic = (ViewPager) findViewById(R.id.detail_viewPagePic);
        linBottom = (LinearLayout) findViewById(R.id.detail_linBottom);
    }

    /**
     * 设置监听
     */
    @Override
    public void initListener() {
        viewPagePic.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Marks the selected dot a94 and every other dot a98, so one dot is highlighted.
                int size = imgArrayList.size();
                for (int i = 0; i < size; i++) {
                    imgArrayList.get(position).setBackgroundResource(R.drawable.a94);
                    if (position != i) {
                        imgArrayList.get(i).setBackgroundResource(R.drawable.a98);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        imArrayList = getIntent().getStringArrayListExtra(AppConstant.INSTANCE.getDETAIL_IAMGE_LIST());
        // The position defaults to 0 when the caller sends none. The URL list extra must be
        // present, because its size is read on the next line.
        choicePosition = getIntent().getIntExtra(AppConstant.INSTANCE.getDETAIL_IMAGE_POSITION(), 0);
        int lenght = imArrayList.size();
        for (int i = 0; i < lenght; i++) {
            View item = getLayoutInflater().inflate(R.layout.appdetail_bigpic_item, null);

            itemImageView = (ImageView) item.findViewById(R.id.detail_item_imgAppIcon);
            SetNetIcon.setNetIcon(this, imArrayList.get(i), itemImageView, R.color.gray);
            itemImageView.setOnClickListener(this);

            mArrayList.add(item);

            imageView = new ImageView(this);
            // Each dot is a fixed 30 by 10 pixels. The chosen position's dot starts highlighted,
            // so the row is correct before any page change.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(30, 10));
            if (choicePosition == i) {
                imageView.setBackgroundResource(R.drawable.a94);
            } else {
                imageView.setBackgroundResource(R.drawable.a98);
            }
            linBottom.addView(imageView);
            imgArrayList.add(imageView);
        }

        mDetailBigPicAdapter = new DetailBigPicAdapter(mArrayList, this);
        viewPagePic.setAdapter(mDetailBigPicAdapter);
        // The start page is set after the adapter, because the pager has no pages before
        // setAdapter.
        viewPagePic.setCurrentItem(choicePosition);
    }

    /**
     * 具体逻辑方法
     */
    @Override
    public void initLogic() {

    }


}
