/*
 * Shows the topics of a ClassTopicBean in special_item_layout rows for SpecialActivity. Instead of
 * a holder class, getView calls ViewHolder.get, which caches child views per row in a SparseArray
 * kept in the row's tag. As a result each id is searched at most once per row while found. The
 * topic image loads over Volley unless the shared preference no_download_image is true, in which
 * case the logo is drawn.
 */
package com.le4.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.le4.bean.ClassTopicBean;
import com.le4.market.R;
import com.le4.market.SpecialActivity;
import com.le4.util.BusinessUtils;
import com.le4.util.InitImageLoader;
import com.util.image.SmartImageConfig;

public class SpecialAdapter extends BaseAdapter {
	private ClassTopicBean mClassTopicBean;
	private LayoutInflater mInflater;
	/**
	 * Typed as SpecialActivity; it serves for the inflater, the shared preferences and resources.
	 */
	private SpecialActivity mContext;

	/**
	 * 构造函数
	 */
	public SpecialAdapter(ClassTopicBean mClassTopicBean2,
			SpecialActivity context) {

		mClassTopicBean = mClassTopicBean2;
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mClassTopicBean.mClassTopicBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return mClassTopicBean.mClassTopicBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Only a null convertView is inflated; a recycled row keeps its SparseArray cache in the
		// tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.special_item_layout, null);
		}

		// The first lookup on a new row creates the SparseArray tag; later lookups on that row
		// come from the cache.
		NetworkImageView sepcialImg = ViewHolder.get(convertView,
				R.id.special_image);
		TextView specialName = ViewHolder.get(convertView,
				R.id.special_item_name);
		TextView specialDate = ViewHolder.get(convertView,
				R.id.special_item_date);
		TextView specialInstroduce = ViewHolder.get(convertView,
				R.id.special_introduce);

		SmartImageConfig mConfig = new SmartImageConfig();
		/*
		 * 判断是否勾选无图模式. state==true 不加载图片, state==false 加载图片
		 */
		if (!BusinessUtils
				.getSharedPreference(mContext)
				.getBoolean("no_download_image", false)) {
			mConfig.isAutoRotate = false;
			mConfig.isDownloadImage = true;
			mConfig.isRound = false;
			ImageLoader imageLoader = InitImageLoader.getInstance();
			sepcialImg.setDefaultImageResId(R.drawable.logo);
			sepcialImg.setErrorImageResId(R.drawable.logo);
			// The logo is the placeholder while loading and the image if the url fails.
			sepcialImg.setImageUrl(
					mClassTopicBean.mClassTopicBeans.get(position).pictureSrc,
					imageLoader);
		} else {
			mConfig.isAutoRotate = false;
			mConfig.isDownloadImage = false;
			mConfig.isRound = false;
			// In no-image mode the logo replaces whatever image the recycled row showed.
			sepcialImg.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.logo));
		}
		// Each field is read by position from mClassTopicBeans, the same list that getCount
		// measures.
		specialName.setText(mClassTopicBean.mClassTopicBeans.get(position).topicName);
		specialInstroduce.setText(mClassTopicBean.mClassTopicBeans.get(position).introduce);
		specialDate.setText(mClassTopicBean.mClassTopicBeans.get(position).date);
		return convertView;
	}

	public static class ViewHolder {
		@SuppressWarnings("unchecked")
		public static <T extends View> T get(View view, int id) {
			SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
			if (viewHolder == null) {
				viewHolder = new SparseArray<View>();
				view.setTag(viewHolder);
			}
			View childView = viewHolder.get(id);
			// A missing id stores null, and since a stored null reads as absent, the next call
			// searches again.
			if (childView == null) {
				childView = view.findViewById(id);
				viewHolder.put(id, childView);
			}
			return (T) childView;
		}
	}
}
