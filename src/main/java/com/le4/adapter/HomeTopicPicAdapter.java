/*
 * Feeds a gallery of banner images, loading each HomeTopPicBean's pictureSrc into the
 * NetworkImageView of a home_gallery_item row. When the "no_download_image" preference is set, a
 * fixed default picture is shown instead. The image view itself is stored as the row's tag, so no
 * holder class is needed.
 */
package com.le4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.le4.bean.HomeTopPicBean;
import com.le4.market.R;
import com.le4.util.BusinessUtils;
import com.le4.util.InitImageLoader;
import com.util.image.SmartImageConfig;

import java.util.ArrayList;

public class HomeTopicPicAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<HomeTopPicBean> mHomeTopPicBeans;

	public HomeTopicPicAdapter(ArrayList<HomeTopPicBean> mHomeTopPicBeans,
			Context mContext) {
		this.mHomeTopPicBeans = mHomeTopPicBeans;
		this.mContext = mContext;
		this.mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mHomeTopPicBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return mHomeTopPicBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The shared loader comes from InitImageLoader on each bind and is passed to setImageUrl
		// below.
		ImageLoader imageLoader = InitImageLoader.getInstance();

		NetworkImageView imgAppIcon;

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.home_gallery_item, null);
			imgAppIcon = (NetworkImageView) convertView
					.findViewById(R.id.imgAppIcon);
			// The scale type is set once at inflate; recycled rows keep it because the same view
			// comes back from the tag.
			imgAppIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView.setTag(imgAppIcon);
		} else {

			imgAppIcon = (NetworkImageView) convertView.getTag();
		}

		SmartImageConfig mConfig = new SmartImageConfig();

		// Read on each bind, so the preference applies to the next rows drawn.
		boolean isNoImage = BusinessUtils.getSharedPreference(mContext)
				.getBoolean("no_download_image", false);
		if (!isNoImage) {
			mConfig.isAutoRotate = false;
			mConfig.isDownloadImage = true;
			mConfig.isRound = false;
			// The default picture covers both the loading time and a failed download.
			imgAppIcon.setDefaultImageResId(R.drawable.special_default_log);
			imgAppIcon.setErrorImageResId(R.drawable.special_default_log);
			imgAppIcon.setImageUrl(mHomeTopPicBeans.get(position).pictureSrc,
					imageLoader);
		} else {
			mConfig.isAutoRotate = false;
			mConfig.isDownloadImage = false;
			mConfig.isRound = false;
			// Drawn from local resources, so no network request is made for this row.
			imgAppIcon.setImageDrawable(mContext.getResources().getDrawable( R.drawable.special_default_log));
		}

		return convertView;
	}

}
