/*
 * Binds welfare entries, read from the list inside a WelfareBean, to list rows. Each row shows an
 * icon and a picture, its name, title, date and description, and a button whose label follows the
 * entry's app_state. When the user's "no_download_image" preference is set, bundled drawables are
 * shown instead of loading images over the network. The button is tagged with the row position and
 * sends clicks to the WelfareActivity, which uses the tag to find the entry.
 */
package com.le4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.le4.bean.WelfareBean;
import com.le4.market.R;
import com.le4.market.WelfareActivity;
import com.le4.util.BusinessUtils;
import com.le4.util.InitImageLoader;
import com.util.image.SmartImageConfig;

public class WelfareAdapter extends BaseAdapter {

	/**
	 * Holds the entries in its own mWelfareBean list; that list must be non-null, because getCount
	 * and getView use it with no null check.
	 */
	private WelfareBean mWelfareBean;
	private LayoutInflater mInflater;
	/**
	 * Acts as the context for the inflater, preferences and resources, and also as the click
	 * listener for every install button.
	 */
	private WelfareActivity mContext;

	public WelfareAdapter(WelfareBean mWelfareBean, WelfareActivity mContext) {
		this.mWelfareBean = mWelfareBean;
		this.mContext = mContext;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Reads the size of the live list, so changes to it show up after notifyDataSetChanged.
		return mWelfareBean.mWelfareBean.size();
	}

	@Override
	public Object getItem(int position) {
		return mWelfareBean.mWelfareBean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its HolderView in its tag, so the findViewById calls run only when
		// a row is first inflated.
		HolderView mHolderView = null;
		if (convertView == null) {
			mHolderView = new HolderView();
			convertView = mInflater.inflate(R.layout.welfare_listview_item, null);
			mHolderView = new HolderView();

			mHolderView.welfare_icon = (NetworkImageView) convertView.findViewById(R.id.welfare_item_icon);
			mHolderView.welfare_img = (NetworkImageView) convertView.findViewById(R.id.welfare_item_img);
			mHolderView.welfare_name = (TextView) convertView.findViewById(R.id.welfare_item_name);
			mHolderView.welfare_title = (TextView) convertView.findViewById(R.id.welfare_item_title);
			mHolderView.welfare_time = (TextView) convertView.findViewById(R.id.welfare_item_time);
			mHolderView.welfare_des = (TextView) convertView.findViewById(R.id.welfare_item_introduction);
			mHolderView.welfare__downtext = (TextView) convertView.findViewById(R.id.welfare_item_downtext);
			mHolderView.welfare_item_install = (TextView) convertView.findViewById(R.id.welfare_item_install);
			convertView.setTag(mHolderView);
		} else {
			mHolderView = (HolderView) convertView.getTag();
		}
		SmartImageConfig mConfig = new SmartImageConfig();
		// 用户关闭图片下载时显示本地默认图
		if (!BusinessUtils.getSharedPreference(mContext).getBoolean("no_download_image", false)) {
			{
				mConfig.isAutoRotate = false;
				mConfig.isDownloadImage = true;
				mConfig.isRound = false;
				ImageLoader imageLoader = InitImageLoader.getInstance();
				// The logo is shown while the icon loads and again if loading fails.
				mHolderView.welfare_icon.setDefaultImageResId(R.drawable.logo);
				mHolderView.welfare_icon.setErrorImageResId(R.drawable.logo);
				// setImageUrl loads through the shared Volley ImageLoader and cancels any load a
				// recycled view had started for its earlier URL.
				mHolderView.welfare_icon.setImageUrl(mWelfareBean.mWelfareBean.get(position).headPictureSrc,
						imageLoader);

				mHolderView.welfare_img.setDefaultImageResId(R.drawable.app_detail_default_180_200);
				mHolderView.welfare_img.setErrorImageResId(R.drawable.app_detail_default_180_200);
				mHolderView.welfare_img.setImageUrl(mWelfareBean.mWelfareBean.get(position).consPictureSrc,
						imageLoader);
			}
		} else {
			// With image download turned off, fixed local drawables take the place of both network
			// images.
			mConfig.isAutoRotate = false;
			mConfig.isDownloadImage = false;
			mConfig.isRound = false;
			mHolderView.welfare_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.welfare_quan));
			mHolderView.welfare_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.special_default_log));
		}

		// The position tag set below lets the activity's click handler tell which entry's button
		// was pressed.
		mHolderView.welfare_item_install.setOnClickListener(mContext);
		mHolderView.welfare_item_install.setTag(Integer.valueOf(position));

		mHolderView.welfare_name.setText(mWelfareBean.mWelfareBean.get(position).name);
		mHolderView.welfare_title.setText(mWelfareBean.mWelfareBean.get(position).goodName);
		mHolderView.welfare_time.setText(mWelfareBean.mWelfareBean.get(position).date);
		mHolderView.welfare_des.setText(mWelfareBean.mWelfareBean.get(position).des);

		// For each listed state the button gets its label and background set, and the progress
		// text is cleared or filled in, so a recycled row shows nothing left over from an earlier
		// entry in any of these states.
		if (mWelfareBean.mWelfareBean.get(position).app_state == -1) {
			mHolderView.welfare_item_install.setText("等待");
			mHolderView.welfare__downtext.setText("");
			mHolderView.welfare_item_install.setBackgroundResource(R.drawable.pipadowload_green);
		} else if (mWelfareBean.mWelfareBean.get(position).app_state == 0) {
			mHolderView.welfare_item_install.setText("暂停");
			mHolderView.welfare__downtext.setText("");
			mHolderView.welfare_item_install.setBackgroundResource(R.drawable.pipadowload_green);
			// Only the state-0 button, labelled pause, shows progress, for example "42%" when
			// currentPrecent is 42.
			mHolderView.welfare__downtext.setText(mWelfareBean.mWelfareBean.get(position).currentPrecent + "%");
		} else if (mWelfareBean.mWelfareBean.get(position).app_state == 1) {
			mHolderView.welfare_item_install.setText("安装");
			mHolderView.welfare__downtext.setText("");
			mHolderView.welfare_item_install.setBackgroundResource(R.drawable.pipadowload_green);
		} else if (mWelfareBean.mWelfareBean.get(position).app_state == 2) {
			mHolderView.welfare_item_install.setText("继续");
			mHolderView.welfare__downtext.setText("");
			mHolderView.welfare_item_install.setBackgroundResource(R.drawable.pipadowload_green);
		} else if (mWelfareBean.mWelfareBean.get(position).app_state == 3) {
			mHolderView.welfare_item_install.setText("打开");
			mHolderView.welfare__downtext.setText("");
			mHolderView.welfare_item_install.setBackgroundResource(R.drawable.pipadowload_green);
		} else if (mWelfareBean.mWelfareBean.get(position).app_state == 4) {
			// State 4 shows the download label.
			mHolderView.welfare_item_install.setText("下载");
			mHolderView.welfare_item_install.setBackgroundResource(R.drawable.pipadowload_green);
			mHolderView.welfare__downtext.setText("");
		}

		return convertView;
	}

	/**
	 * Static, so it holds no reference to the adapter; it is stored as each row's tag.
	 */
	static class HolderView {
		NetworkImageView welfare_icon;
		NetworkImageView welfare_img;
		TextView welfare_name;
		TextView welfare_title;
		TextView welfare_time;
		TextView welfare_des;
		TextView welfare__downtext;
		TextView welfare_item_install;
	}
}
