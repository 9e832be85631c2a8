/*
 * Binds the app entries of a SearchBean to rows of the home_list_item layout. getView reuses a
 * recycled row through the SearchHolderView kept in its tag. It loads the icon over Volley unless
 * the shared preference no_download_image is true. It then maps each entry's app_state to the
 * text, background and text color of the download button. Clicks on that button go to the Context
 * given to the constructor, which finds the entry in the same appInfoBeans list from the row
 * position kept in the button's tag.
 */
package com.le4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.le4.bean.AppInfoBean;
import com.le4.bean.SearchBean;
import com.le4.market.R;
import com.le4.util.BusinessUtils;
import com.le4.util.InitImageLoader;
import com.util.image.SmartImageConfig;

public class SearchAdapter extends BaseAdapter {
	/**
	 * Its appInfoBeans list is read on every call, so edits to that list show once
	 * notifyDataSetChanged runs, with no new adapter needed.
	 */
	private SearchBean mSearchBean;
	private Context mContext;
	private LayoutInflater mInflater;
	private boolean isRefresh = false;

	public SearchAdapter(SearchBean mSearchBean, Context mContext) {
		this.mContext = mContext;
		this.mSearchBean = mSearchBean;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The row count follows appInfoBeans directly; a null list would throw here.
		return mSearchBean.appInfoBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return mSearchBean.appInfoBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppInfoBean itemAppInfoBean = mSearchBean.appInfoBeans.get(position);
		SearchHolderView holderView;
		if (convertView == null) {
			// Inflating with a null parent means the layout root's params are not resolved against
			// the list.
			convertView = mInflater.inflate(R.layout.home_list_item, null);
			holderView = new SearchHolderView();
			holderView.init(convertView);
			convertView.setTag(holderView);
		} else {
			// A recycled row already carries the holder stored in its tag when it was first
			// inflated.
			holderView = (SearchHolderView) convertView.getTag();
		}
		
		ImageLoader imageLoader = InitImageLoader.getInstance();

		String pic_downLoadurl = itemAppInfoBean.headPictureSrc;
		String appName = itemAppInfoBean.name;
		String app_introduction = itemAppInfoBean.app_introduction;
		String app_size = itemAppInfoBean.filesize;
		
		SmartImageConfig mConfig = new SmartImageConfig();
		/*
		 * 判断是否勾选无图模式. state==true 不加载图片, state==false 加载图片
		 */
		if ( !BusinessUtils.getSharedPreference(mContext).getBoolean("no_download_image", false)) {
			mConfig.isAutoRotate = false;
			mConfig.isDownloadImage = true;
			mConfig.isRound = true;
			// Default and error images are set before setImageUrl, so the logo shows while loading
			// and stays if the url fails.
			holderView.imgAppIcon.setDefaultImageResId(R.drawable.logo);
			holderView.imgAppIcon.setErrorImageResId(R.drawable.logo);
			holderView.imgAppIcon.setImageUrl(pic_downLoadurl, imageLoader);
		} else {
			mConfig.isAutoRotate = false;
			mConfig.isDownloadImage = false;
			mConfig.isRound = true;
			// In no-image mode the logo is set directly, replacing whatever icon the recycled row
			// last showed.
			holderView.imgAppIcon.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.logo));
		}

		holderView.txtAppName.setText(appName);
		holderView.down_num.setText(itemAppInfoBean.downloads);
		holderView.txtAppSize.setText(app_size);
		holderView.app_introduction.setText(app_introduction);
		// The cast requires the Context to implement View.OnClickListener, otherwise every bind
		// throws ClassCastException.
		holderView.btnDownLoad.setOnClickListener((View.OnClickListener) mContext);
		// The shared listener uses this position to find the clicked entry in appInfoBeans.
		holderView.btnDownLoad.setTag(position);
		/*
		 * 判断当前app是否为官方app
		 */
		if ( "1".equals(itemAppInfoBean.versiontype) ) { // 官方
			holderView.appTag.setVisibility(View.VISIBLE);
			holderView.appTag.setBackgroundResource(R.drawable.official_tag);
		} else {
			// Any versiontype other than "1", null included, lands here, because equals is called
			// on the literal; GONE must be set so a recycled row loses a tag shown for an earlier
			// entry.
			holderView.appTag.setVisibility(View.GONE);
		}

		/*
		 * 根据状态标记显示各个按钮状态
		 */
		holderView.down_text.setText("");
		// Button states: -1 waiting, 0 pause with a percentage, 1 and 4 install on the green
		// background with white text, 2 continue, 3 open. Any other value leaves the button text
		// and colors as the recycled row last had them.
		if (itemAppInfoBean.app_state == -1) {
			holderView.btnDownLoad.setText("等待");
			holderView.btnDownLoad.setBackgroundResource(R.drawable.pipadowload_green_gray);
			holderView.btnDownLoad.setTextColor(mContext.getResources().getColor(R.color.downbtn_black));
		} else if (itemAppInfoBean.app_state == 0) {
			holderView.btnDownLoad.setText("暂停");
			holderView.btnDownLoad.setBackgroundResource(R.drawable.pipadowload_green_gray);
			// down_text is cleared before this chain and filled only in state 0, so a reused row
			// shows no old percentage such as "45%".
			holderView.down_text.setText(itemAppInfoBean.currentPrecent + "%");
			holderView.btnDownLoad.setTextColor(mContext.getResources().getColor(R.color.downbtn_black));
		} else if (itemAppInfoBean.app_state == 1) {
			holderView.btnDownLoad.setText("安装");
			holderView.btnDownLoad.setBackgroundResource(R.drawable.pipadowload_green);
			holderView.btnDownLoad.setTextColor(mContext.getResources().getColor(R.color.white));
		} else if (itemAppInfoBean.app_state == 2) {
			holderView.btnDownLoad.setText("继续");
			holderView.btnDownLoad.setBackgroundResource(R.drawable.pipadowload_green_gray);
			holderView.btnDownLoad.setTextColor(mContext.getResources().getColor(R.color.downbtn_black));
		} else if (itemAppInfoBean.app_state == 3) {// 打开
			holderView.btnDownLoad.setText("打开");
			holderView.btnDownLoad.setBackgroundResource(R.drawable.pipadowload_green_gray);
			holderView.btnDownLoad.setTextColor(mContext.getResources().getColor(R.color.downbtn_black));
		} else if (itemAppInfoBean.app_state == 4) {
			// State 4 binds exactly like state 1.
			holderView.btnDownLoad.setText("安装");
			holderView.btnDownLoad.setBackgroundResource(R.drawable.pipadowload_green);
			holderView.btnDownLoad.setTextColor(mContext.getResources().getColor(R.color.white));
		}
		
		holderView.btnDownLoad.setFocusable(true);
		return convertView;
	}
	
	public boolean isRefresh() {
		return isRefresh;
	}

	public void setRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}
}
