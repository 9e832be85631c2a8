/*
 * Fills grid cells from ClassSoftBean.mClassSoftBeans, each showing an icon, a name and a text
 * line from the element's context field. The adapter keeps a Fragment rather than a Context. The
 * layout inflater and the preference lookup use the application context, while the fragment
 * supplies its activity for the WebImageCache and its resources for the placeholder drawable.
 * Icons load through the shared Volley ImageLoader, or only the logo is drawn when
 * "no_download_image" is true.
 */
package com.le4.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.le4.application.LeMarketApplication;
import com.le4.bean.ClassSoftBean;
import com.le4.market.R;
import com.le4.util.BusinessUtils;
import com.le4.util.InitImageLoader;
import com.util.image.SmartImageConfig;
import com.util.image.WebImageCache;

public class AppGridViewAdapter extends BaseAdapter {

    private ClassSoftBean mClassSoftBean;
    /**
     * Holds a Fragment; Fragment.getResources throws IllegalStateException when the fragment is
     * not attached, which matters for the no-download branch of getView.
     */
    private Fragment mContext;
    private LayoutInflater mInflater;
    private WebImageCache webImageCache;


    public AppGridViewAdapter(ClassSoftBean classSoftBean, Fragment mContext) {
        super();
        this.mClassSoftBean = classSoftBean;
        this.mContext = mContext;
        // Taken from the application context, so inflation does not depend on the fragment's
        // activity and uses the application's theme.
        mInflater = (LayoutInflater) LeMarketApplication.getAppContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getActivity() returns null until the fragment is attached, so the adapter should be
        // built after attachment.
        webImageCache = new WebImageCache(mContext.getActivity());
    }

    @Override
    public int getCount() {
        // Each element of mClassSoftBeans becomes one cell; an empty list yields an empty grid.
        return mClassSoftBean.mClassSoftBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return mClassSoftBean.mClassSoftBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView;
        // New cell: find the three child views once and cache them in a HolderView on the tag.
        if (convertView == null) {
            holderView = new HolderView();
            convertView = mInflater.inflate(R.layout.game_gridview_item, null);
            holderView.imgAppIcon = (NetworkImageView) convertView.findViewById(R.id.gridview_item_img);
            holderView.txtClassName = (TextView) convertView.findViewById(R.id.gridview_item_appname);
            holderView.txtconetxt = (TextView) convertView.findViewById(R.id.gridview_item_content);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        ImageLoader imageLoader = InitImageLoader.getInstance();

        SmartImageConfig mConfig = new SmartImageConfig();
        // The preference is read through the application context, so it works even when the
        // fragment is detached; only the else branch needs the fragment.
        boolean isNoDownDownloadImage = BusinessUtils.getSharedPreference(LeMarketApplication.getAppContext()).getBoolean("no_download_image", false);
        if (!isNoDownDownloadImage) {
            mConfig.isAutoRotate = false;
            mConfig.isDownloadImage = true;
            mConfig.isRound = true;
            holderView.imgAppIcon.setDefaultImageResId(R.drawable.logo);
            holderView.imgAppIcon.setErrorImageResId(R.drawable.logo);
            // The headPic URL is loaded asynchronously, with the logo as both placeholder and
            // failure image.
            holderView.imgAppIcon.setImageUrl(mClassSoftBean.mClassSoftBeans.get(position).headPic,imageLoader);
        } else {
            mConfig.isAutoRotate = false;
            mConfig.isDownloadImage = false;
            mConfig.isRound = true;
            // Setting the drawable directly replaces any image left on a recycled cell by an
            // earlier URL.
            holderView.imgAppIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.logo));
        }

        // Both texts are read from the same list element indexed by position, matching the icon
        // above.
        holderView.txtClassName.setText(mClassSoftBean.mClassSoftBeans.get(position).name);
        holderView.txtconetxt.setText(mClassSoftBean.mClassSoftBeans.get(position).context);

        return convertView;
    }

    /**
     * Caches one cell's icon and two text views for reuse when the cell is recycled.
     */
    static class HolderView {
        NetworkImageView imgAppIcon;
        TextView txtClassName;
        TextView txtconetxt;
    }
}
