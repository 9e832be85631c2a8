/*
 * Fills rows from the appInfoBeans list of a parent AppInfoBean. Each row shows an app's icon,
 * name, download count, size, introduction and a download button. The button's text, text color
 * and background follow the app's app_state, and state 0 also shows the download percentage.
 * Button clicks go to the Context, which must implement View.OnClickListener, and the row position
 * is stored as the button's plain tag. An isRefresh flag is kept and exposed through a getter and
 * a setter.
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
import com.le4.bean.AppInfoBean;
import com.le4.market.R;
import com.le4.util.BusinessUtils;
import com.le4.util.InitImageLoader;
import com.util.image.SmartImageConfig;
import com.util.image.WebImageCache;

/**
 * 专题下应用列表适配器
 */
public class ClassAppListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * The parent bean only supplies its appInfoBeans list, which every adapter method reads by
	 * position.
	 */
	private AppInfoBean mAppInfoBean;
	private boolean isRefresh = false;

	private WebImageCache webImageCache;
	/**
	 * Also cast to View.OnClickListener in getView, so it must implement that interface.
	 */
	private Context mContext;

	public ClassAppListAdapter(AppInfoBean appInfoBean,Context context) {
		this.mAppInfoBean = appInfoBean;
		this.mContext=context;
		webImageCache = new WebImageCache(this.mContext);
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mAppInfoBean.appInfoBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return mAppInfoBean.appInfoBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row element is read before the view is set up, so an out-of-range position throws
		// before any inflation.
		final AppInfoBean itemAppInfoBean=mAppInfoBean.appInfoBeans.get(position);
		HolderView holderView;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.home_list_item,
					null);
			// New row: HolderView.init finds the child views once, and the holder is cached in the
			// row's tag for recycling.
			holderView = new HolderView();
			holderView.init(convertView);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		ImageLoader imageLoader = InitImageLoader.getInstance();
		// The bean fields needed for display are copied into locals before binding.
		final String pic_downLoadurl = itemAppInfoBean.headPictureSrc;
		final String appName = itemAppInfoBean.name;
		final String app_size = itemAppInfoBean.filesize;
		final String app_introduction = itemAppInfoBean.app_introduction;

		SmartImageConfig mConfig = new SmartImageConfig();
		// Defaults to false, so icons are downloaded unless the user has enabled the preference.
		boolean isNoDownDownloadImage = BusinessUtils.getSharedPreference(mContext).getBoolean("no_download_image", false);
		if (!isNoDownDownloadImage) {

			mConfig.isAutoRotate = false;
			mConfig.isDownloadImage = true;
			mConfig.isRound = true;
			holderView.imgAppIcon.setDefaultImageResId(R.drawable.logo);
			holderView.imgAppIcon.setErrorImageResId(R.drawable.logo);
			// The logo shows while the icon loads and if the request fails.
			holderView.imgAppIcon.setImageUrl(pic_downLoadurl, imageLoader);
		} else {
			mConfig.isAutoRotate = false;
			mConfig.isDownloadImage = false;
			mConfig.isRound = true;
			holderView.imgAppIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.logo));
		}

		holderView.txtAppName.setText(appName);
		holderView.down_num.setText(itemAppInfoBean.downloads);
		holderView.txtAppSize.setText(app_size);
		holderView.app_introduction.setText(app_introduction);
		// The listener and the plain tag are reset on every bind, so a recycled row reports its
		// current position; the handler reads getTag() as an Integer.
		holderView.btnDownLoad.setOnClickListener((View.OnClickListener)this.mContext);
		holderView.btnDownLoad.setTag(position);

		// Each state gets its own label, color and background. States -1, 0, 2 and 3 use black
		// text on the gray background, while 1 and 4 use white text on green. Any other value
		// leaves the recycled row's previous appearance.
		if(itemAppInfoBean.app_state==-1){
			holderView.btnDownLoad.setText("等待");
			holderView.btnDownLoad
					.setTextColor(mContext.getResources().getColor(
							R.color.downbtn_black));
			holderView.down_text.setText("");
			holderView.btnDownLoad.setBackgroundResource(R.drawable.pipadowload_green_gray);
		}else if(itemAppInfoBean.app_state==0){
			holderView.btnDownLoad.setText("暂停");
			holderView.btnDownLoad
					.setTextColor(mContext.getResources().getColor(
							R.color.downbtn_black));
			holderView.btnDownLoad
					.setBackgroundResource(R.drawable.pipadowload_green_gray);
			// Only the in-progress state fills the percent text; for example, a currentPrecent of
			// 42 shows "42%".
			holderView.down_text.setText(itemAppInfoBean.currentPrecent + "%");
		}else if(itemAppInfoBean.app_state==1){
			holderView.btnDownLoad.setText("安装");
			holderView.btnDownLoad
					.setTextColor(mContext.getResources().getColor(
							R.color.white));
			holderView.down_text.setText("");
			holderView.btnDownLoad
					.setBackgroundResource(R.drawable.pipadowload_green);
		}else if(itemAppInfoBean.app_state==2){
			holderView.btnDownLoad.setText("继续");
			holderView.btnDownLoad
					.setTextColor(mContext.getResources().getColor(
							R.color.downbtn_black));
			holderView.down_text.setText("");
			holderView.btnDownLoad
					.setBackgroundResource(R.drawable.pipadowload_green_gray);
		}else if(itemAppInfoBean.app_state==3){
			holderView.btnDownLoad.setText("打开");
			holderView.btnDownLoad
					.setTextColor(mContext.getResources().getColor(
							R.color.downbtn_black));
			holderView.down_text.setText("");
			holderView.btnDownLoad
					.setBackgroundResource(R.drawable.pipadowload_green_gray);
		}else if(itemAppInfoBean.app_state==4){
			holderView.btnDownLoad.setText("安装");
			holderView.btnDownLoad
					.setTextColor(mContext.getResources().getColor(
							R.color.white));
			holderView.down_text.setText("");
			holderView.btnDownLoad
					.setBackgroundResource(R.drawable.pipadowload_green);
		}
        // In a ListView row, a focusable child generally stops the row's own item click from
        // firing, so taps are handled by the button's listener.
        holderView.btnDownLoad.setFocusable(true);
		return convertView;
	}

    /**
     * An inner, non-static class, so each holder keeps a reference to the adapter; it holds one
     * row's child views.
     */
    class HolderView {
        private NetworkImageView imgAppIcon;//图标
        private TextView txtAppName;  //名称
        private TextView down_num; //下载量
        private TextView txtAppSize; //大小
        private TextView app_introduction; //简介
        private TextView btnDownLoad;//下载
        private TextView txtDownloading; //下载进度显示
        private TextView down_text; //下载百分比

        /**
         * Must run once on a freshly inflated row before getView reads any field; every id is
         * looked up within the given view.
         */
        public void init(View view) {
            imgAppIcon = (NetworkImageView) view
                    .findViewById(R.id.imgAppIcon);
            txtAppName = (TextView) view.findViewById(R.id.app_name);
            down_num = (TextView) view.findViewById(R.id.down_num);
            txtAppSize = (TextView) view.findViewById(R.id.app_size);
            btnDownLoad = (TextView) view.findViewById(R.id.down_btn);
            down_text = (TextView) view.findViewById(R.id.down_text);
            app_introduction = (TextView) view.findViewById(R.id.app_introduction);
        }
    }

	/**
	 * Returns the flag last stored by setRefresh; it starts as false.
	 */
	public boolean isRefresh() {
		return isRefresh;
	}

	public void setRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}

}
