/*
 * Binds a list of image URL strings to cells that each hold one NetworkImageView. Each new cell
 * stores its image view as the cell's tag, so a recycled cell can reuse it. On every bind, the
 * image comes from the shared Volley ImageLoader, unless the "no_download_image" preference is
 * set; then a fixed placeholder drawable is shown instead. The cell's position is written to the
 * image view's tag, and clicks are routed to the Context, which must therefore implement
 * View.OnClickListener.
 */
package com.le4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.le4.market.R;
import com.le4.util.BusinessUtils;
import com.le4.util.InitImageLoader;
import com.util.image.SmartImageConfig;

import java.util.ArrayList;

/**
 * 应用详细页的展示图片列表GALLERYY适配器
 *
 */
public class AppDetailGalleryAdapter extends BaseAdapter {

    /**
     * Kept by reference, so getCount, getItem and getView all read the caller's live list;
     * position indexes straight into it.
     */
    private ArrayList<String> imArrayList;
    private Context mContext;
    private LayoutInflater mInflater;

    public AppDetailGalleryAdapter(ArrayList<String> imArrayList,
                                   Context mContext) {
        super();
        this.imArrayList = imArrayList;
        this.mContext = mContext;
        // The inflater comes from the same Context that later receives click events.
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return imArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return imArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NetworkImageView imgAppIcon = null;
        // A null convertView means a new cell. Its image view is cached in the cell's tag so
        // rebinding a recycled cell skips findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.appdetail_gallery_item,
                    null);
            imgAppIcon = (NetworkImageView) convertView
                    .findViewById(R.id.imgDetailAppIcon);
            convertView.setTag(imgAppIcon);
        } else {
            imgAppIcon = (NetworkImageView) convertView.getTag();
        }

        SmartImageConfig mConfig = new SmartImageConfig();
        ImageLoader imageLoader = InitImageLoader.getInstance();
        // The preference defaults to false, so images are downloaded unless the user has switched
        // the flag on.
        boolean isNoDownDownloadImage = BusinessUtils.getSharedPreference(mContext).getBoolean("no_download_image", false);
        if (!isNoDownDownloadImage) {

            mConfig.isAutoRotate = true;
            mConfig.isDownloadImage = true;
            mConfig.isRound = false;
            imgAppIcon
                    .setDefaultImageResId(R.drawable.app_detail_default_180_200);
            imgAppIcon
                    .setErrorImageResId(R.drawable.app_detail_default_180_200);
            // NetworkImageView shows the default image until the request finishes and the error
            // image if it fails, so the cell is never blank.
            imgAppIcon.setImageUrl(imArrayList.get(position),imageLoader);
        } else {
            mConfig.isAutoRotate = true;
            mConfig.isDownloadImage = false;
            mConfig.isRound = false;
            imgAppIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.app_detail_default_180_200));

        }
        // The position goes on the image view, not the cell, whose tag already holds the cached
        // view; the click handler can read the index from the clicked view.
        imgAppIcon.setTag(position);
        // This cast throws ClassCastException at bind time if the Context does not implement
        // View.OnClickListener.
        imgAppIcon.setOnClickListener((View.OnClickListener) this.mContext);
        return convertView;
    }

}
