/*
 * Fills cells for the apps in the appInfoBeans list of one parent AppInfoBean, showing each app's
 * icon, name and download count. A HolderView cached in each cell's tag keeps the child views
 * found once per inflation. The icon is fetched through the shared Volley ImageLoader, with the
 * logo as default and error image. When the "no_download_image" preference is true, only the logo
 * is drawn.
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

public class AppDetailRecommendAdapter extends BaseAdapter {

    /**
     * The parent bean only supplies its appInfoBeans list; it and the list must be non-null
     * because getCount dereferences both.
     */
    private AppInfoBean mAppInfoBean;
    private Context mContext;
    private LayoutInflater mInflater;

    public AppDetailRecommendAdapter(AppInfoBean appInfoBean, Context mContext) {
        super();
        this.mAppInfoBean = appInfoBean;
        this.mContext = mContext;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Reads the list size on every call, so items added to the parent bean appear once the
        // adapter is told its data changed.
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
        HolderView holderView;
        // First bind of a new cell: look up the child views once and keep them in the tag for
        // later recycling.
        if (convertView == null) {
            holderView = new HolderView();
            convertView = mInflater.inflate(R.layout.appdetail_recommend_gridview, null);
            holderView.imgAppIcon=(NetworkImageView)convertView.findViewById(R.id.appdetail_recommend_appicon);
            holderView.txtAppName=(TextView)convertView.findViewById(R.id.appdetail_recommend_appname);
            holderView.txtAppDownNum=(TextView)convertView.findViewById(R.id.appdetail_recommend_downnum);
            holderView.btnDownLoad=(TextView)convertView.findViewById(R.id.down_btn);
            holderView.down_text=(TextView)convertView.findViewById(R.id.down_text);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        ImageLoader imageLoader = InitImageLoader.getInstance();
        // The row's data is fetched by position from the same list getCount measures, so positions
        // 0 to size-1 are always valid.
        final AppInfoBean appInfoBean=this.mAppInfoBean.appInfoBeans.get(position);
        SmartImageConfig mConfig = new SmartImageConfig();
        // Read on every bind, so toggling the preference takes effect as cells are rebound.
        boolean isNoDownDownloadImage = BusinessUtils.getSharedPreference(mContext).getBoolean("no_download_image", false);
        if (!isNoDownDownloadImage) {
            mConfig.isAutoRotate = false;
            mConfig.isDownloadImage = true;
            mConfig.isRound = true;
            holderView.imgAppIcon.setDefaultImageResId(R.drawable.logo);
            holderView.imgAppIcon.setErrorImageResId(R.drawable.logo);
            // Volley's NetworkImageView shows the default logo while loading, and also when the
            // URL is empty.
            holderView.imgAppIcon.setImageUrl(appInfoBean.headPictureSrc,imageLoader);
        } else {
            mConfig.isAutoRotate = false;
            mConfig.isDownloadImage = false;
            mConfig.isRound = true;
            // A recycled cell may still carry an earlier URL; drawing the logo directly replaces
            // whatever image it held.
            holderView.imgAppIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.logo));
        }
        holderView.txtAppName.setText(appInfoBean.name);
        // The downloads value is shown exactly as the bean stores it.
        holderView.txtAppDownNum.setText(appInfoBean.downloads);
        return convertView;
    }

    /**
     * Holds the child views found in one inflated cell so getView can rebind without searching the
     * layout again.
     */
    static class HolderView {
        NetworkImageView imgAppIcon;
        TextView txtAppName;
        TextView txtAppDownNum;
        TextView btnDownLoad;
        TextView down_text;
    }
}
