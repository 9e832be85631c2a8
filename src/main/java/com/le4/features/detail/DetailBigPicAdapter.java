/*
 * Pages a ViewPager through views built beforehand. Each page is the list's view itself, added to
 * the pager when it is shown and removed when it is dropped.
 */
package com.le4.features.detail;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 大图浏览的ViewPager适配器，每页是一张已填好图片的视图。
 */
public class DetailBigPicAdapter extends PagerAdapter {

    private ArrayList<View> mViews;
    private Context mContext;

    public DetailBigPicAdapter(ArrayList<View> views, Context context) {
        this.mViews = views;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as its key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in the list, so it can be added again when the user scrolls back to it.
        container.removeView((View) object);
    }
}
