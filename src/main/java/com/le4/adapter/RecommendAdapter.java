/*
 * Shows a flat list of AppInfoBean items in home_list_item rows, with a type badge and no rank
 * number. getView reuses rows through the package-level HolderView and loads icons with the shared
 * Volley ImageLoader unless the no_download_image preference is set. It picks a badge drawable
 * from the item's type and sets the button text, colour and background from app_state. Both the
 * download button and the whole row send clicks to the fragment, with the position stored under
 * the keyed tags R.id.down_btn and R.id.recommend_view_one.
 */
package com.le4.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.le4.application.LeMarketApplication;
import com.le4.bean.AppInfoBean;
import com.le4.market.R;
import com.le4.util.BusinessUtils;
import com.le4.util.InitImageLoader;
import com.util.image.SmartImageConfig;

import java.util.ArrayList;

public class RecommendAdapter extends BaseAdapter {
    private ArrayList<AppInfoBean> mList;
    private LayoutInflater mInflater;
    private Fragment mContext;
    private boolean isRefresh = false;

    final int TYPE_1 = 0, TYPE_2 = 1;

    /**
     * The list reference is kept as passed, so later changes to it show once the adapter is
     * notified.
     */
    public RecommendAdapter(ArrayList<AppInfoBean> list, Fragment context) {
        this.mContext = context;
        this.mList = list;
        mInflater = (LayoutInflater) LeMarketApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        AppInfoBean itemAppInfoLeftBean = mList.get(position);
        HolderView holderView = null;
        // A new row is inflated and its views cached once; a recycled row reuses the cached
        // holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.home_list_item, null);
            holderView = new HolderView();
            holderView.init(convertView);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }

        String pic_downLoadurl = itemAppInfoLeftBean.headPictureSrc;

        String appName = itemAppInfoLeftBean.name;

        String app_size = itemAppInfoLeftBean.filesize;
        String app_introduction = itemAppInfoLeftBean.app_introduction;
        String type = itemAppInfoLeftBean.type;

        SmartImageConfig mConfig = new SmartImageConfig();
        ImageLoader imageLoader = InitImageLoader.getInstance();
        if (!BusinessUtils.getSharedPreference(LeMarketApplication.getAppContext()).getBoolean("no_download_image", false)) {
            mConfig.isAutoRotate = false;
            mConfig.isDownloadImage = true;
            mConfig.isRound = true;

            // Default and error images are set before the URL, so the logo shows while loading and
            // when the load fails.
            holderView.imgAppIconLeft.setDefaultImageResId(R.drawable.logo);
            holderView.imgAppIconLeft.setErrorImageResId(R.drawable.logo);
            holderView.imgAppIconLeft.setImageUrl(pic_downLoadurl, imageLoader);

        } else {
            mConfig.isAutoRotate = false;
            mConfig.isDownloadImage = false;
            mConfig.isRound = true;
            // Resources come through getActivity(), so this branch needs the fragment to be
            // attached.
            holderView.imgAppIconLeft.setImageDrawable(mContext.getActivity().getResources().getDrawable(R.drawable.logo));
        }

        holderView.txtAppNameLeft.setText(appName);
        holderView.down_numLeft.setText(itemAppInfoLeftBean.downloads);
        holderView.txtAppSizeLeft.setText(app_size);
        holderView.btnDownLoadLeft.setOnClickListener((View.OnClickListener) mContext);
        // The position sits under a keyed tag, so the click handler must read
        // getTag(R.id.down_btn), not getTag().
        holderView.btnDownLoadLeft.setTag(R.id.down_btn, Integer.valueOf(position));
        holderView.appIntroduction.setText(app_introduction);
        // The whole row also forwards clicks, with its position under its own key, so one handler
        // serves both views.
        holderView.recommend_view_oneLeft.setTag(R.id.recommend_view_one, position);
        holderView.recommend_view_oneLeft.setOnClickListener((View.OnClickListener) mContext);
        holderView.btnDownLoadLeft.setFocusable(true);
        // Types "1" to "4" pick a badge and "0" hides it. Any other value, including null, leaves
        // the badge as the recycled row last had it. The checks are separate ifs, but the values
        // exclude each other, so at most one matches.
        if ("1".equals(itemAppInfoLeftBean.type)) {
            holderView.appTag.setVisibility(View.VISIBLE);
            holderView.appTag.setBackgroundResource(R.drawable.tuiguang);
        }
        if ("2".equals(type)) {
            holderView.appTag.setVisibility(View.VISIBLE);
            holderView.appTag.setBackgroundResource(R.drawable.danji);
        }
        if ("3".equals(type)) {
            holderView.appTag.setVisibility(View.VISIBLE);
            holderView.appTag.setBackgroundResource(R.drawable.wangyou);
        }
        if ("4".equals(type)) {
            holderView.appTag.setVisibility(View.VISIBLE);
            holderView.appTag.setBackgroundResource(R.drawable.shoufa);
        }
        if ("0".equals(itemAppInfoLeftBean.type)) {
            holderView.appTag.setVisibility(View.GONE);
        }
        // Only the downloading state (0) shows a percentage. A state outside -1 to 4 leaves the
        // button as the recycled row had it, and states 1 and 4 render the same.
        if (itemAppInfoLeftBean.app_state == -1) {
            holderView.down_textLeft.setText("");
            holderView.btnDownLoadLeft.setBackgroundResource(R.drawable.pipadowload_green_gray);
            holderView.btnDownLoadLeft.setText("等待");
            holderView.btnDownLoadLeft.setTextColor(mContext.getResources().getColor(R.color.downbtn_black));
        } else if (itemAppInfoLeftBean.app_state == 0) {
            holderView.btnDownLoadLeft.setBackgroundResource(R.drawable.pipadowload_green_gray);
            holderView.down_textLeft.setText(itemAppInfoLeftBean.currentPrecent + "%");
            holderView.btnDownLoadLeft.setText("暂停");
            holderView.btnDownLoadLeft.setTextColor(mContext.getResources().getColor(R.color.downbtn_black));
        } else if (itemAppInfoLeftBean.app_state == 1) {
            holderView.down_textLeft.setText("");
            holderView.btnDownLoadLeft.setBackgroundResource(R.drawable.pipadowload_green);
            holderView.btnDownLoadLeft.setText("安装");
            holderView.btnDownLoadLeft.setTextColor(mContext.getResources().getColor(R.color.white));
        } else if (itemAppInfoLeftBean.app_state == 2) {
            holderView.btnDownLoadLeft.setText("继续");
            holderView.down_textLeft.setText("");
            holderView.btnDownLoadLeft.setBackgroundResource(R.drawable.pipadowload_green_gray);
            holderView.btnDownLoadLeft.setTextColor(mContext.getResources().getColor(R.color.downbtn_black));
        } else if (itemAppInfoLeftBean.app_state == 3) {
            holderView.btnDownLoadLeft.setText("打开");
            holderView.down_textLeft.setText("");
            holderView.btnDownLoadLeft.setBackgroundResource(R.drawable.pipadowload_green_gray);
            holderView.btnDownLoadLeft.setTextColor(mContext.getResources().getColor(R.color.downbtn_black));
        } else if (itemAppInfoLeftBean.app_state == 4) {
            holderView.btnDownLoadLeft.setText("安装");
            holderView.down_textLeft.setText("");
            holderView.btnDownLoadLeft.setBackgroundResource(R.drawable.pipadowload_green);
            holderView.btnDownLoadLeft.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        return convertView;
    }


    /**
     * Flag kept for callers; nothing in this adapter reads or changes it.
     */
    public boolean isRefresh() {
        return isRefresh;
    }

    public void setRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

}

/**
 * Package-level row holder used by RecommendAdapter; ManagerDownloadAdapter's inner class of the
 * same name hides it inside that class.
 */
class HolderView // 异步加载所需
{

    NetworkImageView imgAppIconLeft;
    TextView txtAppNameLeft;
    TextView down_numLeft;
    TextView btnDownLoadLeft;
    TextView txtAppSizeLeft;
    RelativeLayout recommend_view_oneLeft;
    TextView appTag;
    TextView down_textLeft;
    TextView appIntroduction;

    /**
     * Must run on the inflated row before the adapter touches any field; the ids match those
     * RankingHolderView uses for the same layout.
     */
    public void init(View view) {
        recommend_view_oneLeft = (RelativeLayout) view.findViewById(R.id.recommend_view_one);
        appTag = (TextView) view.findViewById(R.id.app_tag);
        imgAppIconLeft = (NetworkImageView) view.findViewById(R.id.imgAppIcon);
        txtAppNameLeft = (TextView) view.findViewById(R.id.app_name);
        down_numLeft = (TextView) view.findViewById(R.id.down_num);// 软件下载次数
        btnDownLoadLeft = (TextView) view.findViewById(R.id.down_btn);
        txtAppSizeLeft = (TextView) view.findViewById(R.id.app_size);
        appIntroduction = (TextView) view.findViewById(R.id.app_introduction);
        down_textLeft = (TextView) view.findViewById(R.id.down_text);
    }
}
