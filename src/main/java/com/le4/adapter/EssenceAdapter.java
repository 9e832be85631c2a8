/*
 * Shows AppInfoBean rows in home_list_item. The icon is loaded through the shared Volley
 * ImageLoader unless the "no_download_image" preference is set, and the text fields come straight
 * from the bean. A download button takes its label, background and text colour from app_state. The
 * Fragment passed in serves as both the resource source and the click listener, and the button's
 * tag gives the row's index into mList. isRefresh is a flag held for callers; getView never reads
 * it.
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
import com.le4.bean.AppInfoBean;
import com.le4.market.R;
import com.le4.util.BusinessUtils;
import com.le4.util.InitImageLoader;
import com.util.image.SmartImageConfig;

import java.util.ArrayList;

public class EssenceAdapter extends BaseAdapter {

	private ArrayList<AppInfoBean> mList;
	private LayoutInflater mInflater;
	private Fragment mContext;
	private boolean isRefresh = false;

	public EssenceAdapter(ArrayList<AppInfoBean> list, Fragment context) {
		super();
		this.mContext = context;
		this.mList = list;
		// The inflater comes from the application context because a Fragment is not itself a
		// Context.
		this.mInflater = (LayoutInflater) LeMarketApplication.getAppContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null observers are ignored here rather than passed to BaseAdapter, whose
		// DataSetObservable throws IllegalArgumentException on null.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public int getCount() {

		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AppInfoBean itemAppInfoBean = mList.get(position);
		EssenceHolderView holderVies;
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.home_list_item, null);
			holderVies = new EssenceHolderView();
			holderVies.init(convertView);
			convertView.setTag(holderVies);
		} else {
			holderVies = (EssenceHolderView) convertView.getTag();
		}

		ImageLoader imageLoader = InitImageLoader.getInstance();

		String pic_downLoadurl = itemAppInfoBean.headPictureSrc;
		String appName = itemAppInfoBean.name;
		String score = itemAppInfoBean.score;
		String app_size = itemAppInfoBean.filesize;
		String _app_introduction = itemAppInfoBean.app_introduction;

		SmartImageConfig mConfig = new SmartImageConfig();
		// Read on every bind, so changing the preference takes effect as rows are redrawn.
		boolean isNoImage = BusinessUtils.getSharedPreference(
				LeMarketApplication.getAppContext()).getBoolean(
				"no_download_image", false);
		if (!isNoImage) {
			mConfig.isAutoRotate = false;
			mConfig.isDownloadImage = true;
			mConfig.isRound = true;
			// With downloads allowed, the logo shows while the URL loads and again if it fails.
			holderVies.imgAppIcon.setDefaultImageResId(R.drawable.logo);
			holderVies.imgAppIcon.setErrorImageResId(R.drawable.logo);

			holderVies.imgAppIcon.setImageUrl(pic_downLoadurl, imageLoader);
		} else {
			mConfig.isAutoRotate = false;
			mConfig.isDownloadImage = false;
			mConfig.isRound = true;
			// Fragment.getResources throws IllegalStateException when the fragment is not
			// attached, so rows must only bind while it is attached.
			holderVies.imgAppIcon.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.logo));

		}

		holderVies.txtAppName.setText(appName);
		holderVies.down_num.setText(itemAppInfoBean.downloads);
		holderVies.txtAppSize.setText(app_size);
		holderVies.app_introduction.setText(_app_introduction);
		// The Fragment must implement View.OnClickListener, or this cast throws
		// ClassCastException.
		holderVies.btnDownLoad.setOnClickListener((View.OnClickListener) mContext);
		holderVies.btnDownLoad.setTag(position);

		// app_state picks the button look: -1 "等待", 0 "暂停" with progress, 2 "继续" and 3 "打开" on the
		// gray background with black text, while 1 and 4 both show "安装" in white on green. Any
		// other value sets nothing, so a recycled row keeps its previous button look.
		if (itemAppInfoBean.app_state == -1) {
			holderVies.btnDownLoad.setText("等待");
			holderVies.down_text.setText("");
			holderVies.btnDownLoad
					.setBackgroundResource(R.drawable.pipadowload_green_gray);
			holderVies.btnDownLoad.setTextColor(mContext.getResources()
					.getColor(R.color.downbtn_black));
		} else if (itemAppInfoBean.app_state == 0) {
			holderVies.btnDownLoad.setText("暂停");
			holderVies.btnDownLoad
					.setBackgroundResource(R.drawable.pipadowload_green_gray);
			holderVies.btnDownLoad.setTextColor(mContext.getResources()
					.getColor(R.color.downbtn_black));
			// Only state 0 fills down_text, e.g. currentPrecent 45 gives "45%"; every other branch
			// clears it so a recycled row shows no stale percentage.
			holderVies.down_text.setText(itemAppInfoBean.currentPrecent + "%");
		} else if (itemAppInfoBean.app_state == 1) {
			holderVies.btnDownLoad.setText("安装");
			holderVies.down_text.setText("");
			holderVies.btnDownLoad
					.setBackgroundResource(R.drawable.pipadowload_green);
			holderVies.btnDownLoad.setTextColor(mContext.getResources()
					.getColor(R.color.white));
		} else if (itemAppInfoBean.app_state == 2) {
			holderVies.btnDownLoad.setText("继续");
			holderVies.down_text.setText("");
			holderVies.btnDownLoad
					.setBackgroundResource(R.drawable.pipadowload_green_gray);
			holderVies.btnDownLoad.setTextColor(mContext.getResources()
					.getColor(R.color.downbtn_black));
		} else if (itemAppInfoBean.app_state == 3) {
			holderVies.btnDownLoad.setText("打开");
			holderVies.btnDownLoad.setTextColor(mContext.getResources()
					.getColor(R.color.downbtn_black));
			holderVies.down_text.setText("");
			holderVies.btnDownLoad
					.setBackgroundResource(R.drawable.pipadowload_green_gray);

		} else if (itemAppInfoBean.app_state == 4) {
			// Same appearance as state 1.
			holderVies.btnDownLoad.setText("安装");
			holderVies.down_text.setText("");
			holderVies.btnDownLoad
					.setBackgroundResource(R.drawable.pipadowload_green);
			holderVies.btnDownLoad.setTextColor(mContext.getResources()
					.getColor(R.color.white));
		}

		return convertView;
	}

	/**
	 * Accessors for the caller-held refresh flag; nothing in this adapter reads it.
	 */
	public boolean isRefresh() {
		return isRefresh;
	}

	public void setRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}

}
