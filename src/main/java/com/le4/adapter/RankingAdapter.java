/*
 * Fills a ranked app list from the appInfoBeans list inside one AppInfoBean, using home_list_item
 * rows. getView reuses rows through RankingHolderView and loads icons through the shared Volley
 * ImageLoader unless the no_download_image preference is set. It numbers rows from 1 and maps
 * app_state to the download button's text, colour and background. Button clicks go to the
 * fragment, which must implement View.OnClickListener, with the row position stored as the
 * button's tag.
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
import com.util.image.WebImageCache;

public class RankingAdapter extends BaseAdapter{
	private AppInfoBean mAppInfoBean;
	private Fragment mContext;
	private WebImageCache webImageCache ;
	private LayoutInflater mInflater;
	private boolean isRefresh = false;
	/**
	 * The inflater comes from the application context, while resources for colours and the logo
	 * come from the fragment later.
	 */
	public RankingAdapter(AppInfoBean mAppInfoBean,Fragment context){
		this.mContext = context;
		this.mAppInfoBean = mAppInfoBean;
		webImageCache = new WebImageCache(mContext.getActivity());
		mInflater = (LayoutInflater) LeMarketApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Android's Observable.unregisterObserver throws IllegalArgumentException on null, so a
		// null observer is ignored instead.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public int getCount() {
		// Count and items come from the nested list, not from mAppInfoBean itself.
		return mAppInfoBean.appInfoBeans.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mAppInfoBean.appInfoBeans.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		AppInfoBean itemAppInfoBean = mAppInfoBean.appInfoBeans.get(position);
		RankingHolderView holderView = null;
		 // A new row is inflated and its views cached once; a recycled row reuses the cached
		 // holder.
		 if (convertView == null) {
		 convertView = mInflater.inflate(R.layout.home_list_item, null);
		 holderView = new RankingHolderView();
		 holderView.init(convertView);
		 convertView.setTag(holderView);
		 } else {
		 holderView = (RankingHolderView)convertView.getTag();
		 }
		ImageLoader imageLoader = InitImageLoader.getInstance();
		String pic_downLoadurl = itemAppInfoBean.headPictureSrc;

		String appName = itemAppInfoBean.name;

		String app_size = itemAppInfoBean.filesize;
		String app_introduction = itemAppInfoBean.app_introduction;
		SmartImageConfig mConfig = new SmartImageConfig();
		if(!BusinessUtils.getSharedPreference(LeMarketApplication.getAppContext()).getBoolean("no_download_image",false)){
			mConfig.isAutoRotate = false;
			mConfig.isDownloadImage = true;
			mConfig.isRound = true;

			// Default and error images are set before the URL, so the logo shows while loading and
			// when the load fails.
			holderView.imgAppIcon.setDefaultImageResId(R.drawable.logo);
			holderView.imgAppIcon.setErrorImageResId(R.drawable.logo);
			holderView.imgAppIcon.setImageUrl(pic_downLoadurl, imageLoader);
		}else{
			mConfig.isAutoRotate = false;
			mConfig.isDownloadImage = false;
			mConfig.isRound = true;
			holderView.imgAppIcon.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.logo));
		}
		holderView.app_number.setVisibility(View.VISIBLE);
		// Rank label is one-based: position 0 shows "1.".
		holderView.app_number.setText((position+1)+".");
		holderView.txtAppName.setText(appName);
		holderView.down_num.setText(itemAppInfoBean.downloads);
		holderView.txtAppSize.setText(app_size);
		holderView.app_introduction.setText(app_introduction);
		holderView.btnDownLoad.setOnClickListener((View.OnClickListener) mContext);
		// The handler can pass this position to getItem to find the clicked app.
		holderView.btnDownLoad.setTag(Integer.valueOf(position));

		// State -1 sets no background, so a recycled row keeps its previous one; a state outside
		// -1 to 4 keeps the previous text too. States 1 and 4 render the same.
		if(itemAppInfoBean.app_state == -1){
			holderView.btnDownLoad.setText("等待");
			holderView.btnDownLoad.setTextColor(mContext.getResources().getColor(R.color.downbtn_black));
			holderView.down_text.setText("");
		}else if (itemAppInfoBean.app_state == 0) {
			holderView.btnDownLoad.setText("暂停");
			holderView.btnDownLoad.setTextColor(mContext.getResources().getColor(R.color.downbtn_black));
			
			holderView.btnDownLoad.setBackgroundResource(R.drawable.pipadowload_green_gray);
			// Only the downloading state (0) shows a percentage; every other matched state clears
			// it.
			holderView.down_text.setText(itemAppInfoBean.currentPrecent+"%");
		} else if (itemAppInfoBean.app_state == 1) {
			holderView.btnDownLoad.setText("安装");
			holderView.btnDownLoad.setTextColor(mContext.getResources().getColor(R.color.white));
			holderView.btnDownLoad.setBackgroundResource(R.drawable.pipadowload_green);
			holderView.down_text.setText("");
		} else if (itemAppInfoBean.app_state == 2) {
			holderView.btnDownLoad.setText("继续");
			holderView.btnDownLoad.setTextColor(mContext.getResources().getColor(R.color.downbtn_black));
			holderView.btnDownLoad.setBackgroundResource(R.drawable.pipadowload_green_gray);
			holderView.down_text.setText("");
		} else if (itemAppInfoBean.app_state == 3) {
			holderView.btnDownLoad.setText("打开");
			holderView.btnDownLoad.setTextColor(mContext.getResources().getColor(R.color.downbtn_black));
			holderView.btnDownLoad.setBackgroundResource(R.drawable.pipadowload_green_gray);
			holderView.down_text.setText("");
		}else if (itemAppInfoBean.app_state == 4) {
			holderView.btnDownLoad.setText("安装");
			holderView.btnDownLoad.setTextColor(mContext.getResources().getColor(R.color.white));
			holderView.down_text.setText("");
			holderView.btnDownLoad.setBackgroundResource(R.drawable.pipadowload_green);
		}
		holderView.btnDownLoad.setFocusable(true);
		return convertView;
	}
	
	/**
	 * Flag kept for callers; nothing in this adapter reads or changes it.
	 */
	public boolean isRefresh(){
		return isRefresh;
	}
	public void setRefresh(boolean isRefresh){
		this.isRefresh = isRefresh;
	}
}
