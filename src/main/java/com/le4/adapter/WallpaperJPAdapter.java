/*
 * Lays out a flat list of wallpapers as rows of two thumbnails. Row n shows list entries 2n and
 * 2n+1, so the row count is half the list size rounded up. Rows recycle through
 * WallpaperJPHolderView, which is stored as the row's tag. Each thumbnail is tagged with its index
 * in the flat list, and clicks go to the fragment, so the fragment can find the wallpaper that was
 * tapped.
 */
package com.le4.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.le4.application.LeMarketApplication;
import com.le4.bean.WallpaperBean;
import com.le4.market.R;
import com.le4.util.InitImageLoader;

import java.util.ArrayList;

public class WallpaperJPAdapter extends BaseAdapter {

	private ArrayList<WallpaperBean> mList;
	private LayoutInflater mInflater;
	/**
	 * Used only as the click listener for both thumbnails, so the fragment passed in must
	 * implement View.OnClickListener or getView throws ClassCastException.
	 */
	private Fragment mContext;

	/**
	 * The inflater comes from the application context, not the fragment, so the adapter can be
	 * built before the fragment is attached.
	 */
	public WallpaperJPAdapter(ArrayList<WallpaperBean> list,Fragment mFragment2) {
		mContext = mFragment2;
		mList = list;
		mInflater = (LayoutInflater) LeMarketApplication.getAppContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * A null observer is ignored instead of being passed to the base class's observable.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (null != observer) {
			super.unregisterDataSetObserver(observer);
		}
	}

	// 每行显示两张壁纸
	@Override
	public int getCount() {
		// Gives half the size rounded up: 5 wallpapers make 5/2 + 5%2 = 2 + 1 = 3 rows, 4 make 2,
		// and an empty or null list makes 0.
		return mList == null ? 0 : (mList.size() / 2 + mList.size() % 2);
	}

	@Override
	public Object getItem(int position) {
		// Indexes the flat list directly with the position, while getView treats the position as a
		// row number.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The first slot always exists, because getCount rounds up: for 3 rows over 5 items, the
		// last row starts at index 4.
		WallpaperBean itemBean = mList.get((position * 2));
		// The second slot is null when the list has an odd size and this is its last row, for
		// example index 5 in a list of 5.
		WallpaperBean itemBean_two = (position * 2 + 1) < mList.size() ? mList.get((position * 2 + 1)) : null;

		WallpaperJPHolderView holderView;
		// A recycled row keeps its holder in its tag, so the findViewById lookups happen once per
		// inflated row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.wallpaper_jp_item, null);
			holderView = new WallpaperJPHolderView();
			holderView.init(convertView);
			convertView.setTag(holderView);
		} else {
			holderView = (WallpaperJPHolderView) convertView.getTag();
		}
		String pic_downLoadurl = itemBean.wallpapericon;
		ImageLoader imageLoader = InitImageLoader.getInstance();
		holderView.wlpOneIcon.setImageUrl(pic_downLoadurl, imageLoader);

		// Recycled rows may have the second icon hidden, so it is made visible again whenever a
		// second wallpaper exists.
		if (itemBean_two != null) {
			holderView.wlpTwoIcon.setVisibility(View.VISIBLE);
			holderView.wlpTwoIcon.setImageUrl(itemBean_two.wallpapericon, imageLoader);
		} else {
			holderView.wlpTwoIcon.setVisibility(View.GONE);
		}
		// Every bind sets both the listener and the tag again, because a recycled row still
		// carries the values from its earlier position.
		holderView.wlpOneIcon.setOnClickListener((View.OnClickListener) mContext);
		holderView.wlpOneIcon.setTag(Integer.valueOf(position * 2));

		holderView.wlpTwoIcon.setOnClickListener((View.OnClickListener) mContext);
		// Set even when the second icon is hidden, so in a list of 5 the hidden icon on row 2
		// carries index 5.
		holderView.wlpTwoIcon.setTag(Integer.valueOf(position * 2 + 1));
		return convertView;
	}
}
