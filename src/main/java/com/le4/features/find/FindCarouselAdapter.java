/*
 * Supplies carousel images to an AdapterView. Each row inflates one gallery layout and loads the
 * picture at that position's path into its image view, with ad_logo as the default drawable. The
 * list must be set through setHomeGalleryAdapter before the view asks for a count or a row.
 */
package com.le4.features.find;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.le4.market.R;
import com.le4.net.SetNetIcon;

import java.util.ArrayList;

public class FindCarouselAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<FindCarouselBean> galleryList;
    private LayoutInflater mInflater;

    public FindCarouselAdapter(Context mContext) {
        this.mContext = mContext;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Stores the caller's list reference, so later changes to that list are seen by getCount and
     * getView.
     */
    public void setHomeGalleryAdapter(ArrayList<FindCarouselBean> mHomeTopPicBeans) {
        this.galleryList = mHomeTopPicBeans;
    }

    @Override
    public int getCount() {
        // Throws NullPointerException if no list has been set yet.
        return galleryList.size();
    }

    @Override
    public Object getItem(int position) {
        return galleryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imgAppIcon;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.home_gallery_item, null);
            imgAppIcon = (ImageView) convertView.findViewById(R.id.gallery_icon);
            // Keeps the image view on the row under its own id, so a recycled row skips
            // findViewById.
            convertView.setTag(R.id.gallery_icon, imgAppIcon);
        } else {
            imgAppIcon = (ImageView) convertView.getTag(R.id.gallery_icon);
        }
        // Runs on every bind, new or recycled, so a reused row gets this position's picture
        // instead of keeping the last one.
        SetNetIcon.setNetIcon(mContext, galleryList.get(position).getPictureSrc(), imgAppIcon,
                R.drawable.ad_logo);
        return convertView;
    }
}
