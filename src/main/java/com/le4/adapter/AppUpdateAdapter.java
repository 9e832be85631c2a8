/*
 * Lists installed apps that have an update, one AppInfo per row. Each row shows the icon, the app
 * name, the new and current version, the new size and an action button. The button's label follows
 * the app's app_state. Clicks on the button go to the Context, which must implement
 * View.OnClickListener, and the row position is attached under a keyed tag. A HolderView cached in
 * each row's tag avoids repeated view lookups.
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
import com.le4.bean.AppInfo;
import com.le4.market.R;
import com.le4.util.BusinessUtils;
import com.le4.util.InitImageLoader;
import com.util.image.SmartImageConfig;

import java.util.ArrayList;

/**
 * APP管理更新适配器
 */
public class AppUpdateAdapter extends BaseAdapter {
    /**
     * Serves three roles: source of the inflater, preference and resources, and the click listener
     * for every upgrade button.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    // 待更新应用列表
    private ArrayList<AppInfo> updateAppInfos;

    /**
     * The list is kept by reference; callers that change it must notify the adapter for rows to
     * refresh.
     */
    public AppUpdateAdapter(ArrayList<AppInfo> appInfos, Context context) {
        this.updateAppInfos = appInfos;
        this.mContext = context;
        mInflater = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return updateAppInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the Integer position itself, not the AppInfo, so code needing the element must
        // index updateAppInfos directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HolderView holderView;
        // New row: look up every child view once and store the holder as the row's tag.
        if (convertView == null) {
            holderView = new HolderView();
            convertView = mInflater.inflate(R.layout.appupdate_list_item, null);
            holderView.img_logo = (NetworkImageView) convertView
                    .findViewById(R.id.appupdate_img_logo);
            holderView.txtPackageName = (TextView) convertView
                    .findViewById(R.id.appupdate_txtPackageName);
            holderView.app_verson = (TextView) convertView
                    .findViewById(R.id.appupdate_app_verson);
            holderView.btUpgrade = (TextView) convertView
                    .findViewById(R.id.appupdate_btUpgrade);
            holderView.txtDownloadMessage = (TextView) convertView
                    .findViewById(R.id.appupdate_txtDownloadMessage);
            holderView.old_app_verson = (TextView) convertView
                    .findViewById(R.id.appupdate_old_app_verson);
            //进度提示
            holderView.appupdate_down_text = (TextView) convertView.findViewById(R.id.appupdate_down_text);
            holderView.app_size = (TextView) convertView.findViewById(R.id.appupdate_app_size);
            holderView.old_app_size = (TextView) convertView.findViewById(R.id.appupdate_old_app_size);
            convertView.setTag(holderView);

        } else {
            holderView = (HolderView) convertView.getTag();
        }
        // One AppInfo per row; position ranges over 0 to updateAppInfos.size()-1.
        AppInfo appUnit = updateAppInfos.get(position);
        SmartImageConfig mConfig = new SmartImageConfig();
        boolean isNoDownDownloadImage = BusinessUtils.getSharedPreference(mContext).getBoolean("no_download_image", false);
        if (!isNoDownDownloadImage) {
            mConfig.isAutoRotate = false;
            mConfig.isDownloadImage = true;
            mConfig.isRound = true;
            // The loader is fetched only in the download branch, since the placeholder branch
            // never makes a request.
            ImageLoader imageLoader = InitImageLoader.getInstance();
            holderView.img_logo.setDefaultImageResId(R.drawable.logo);
            holderView.img_logo.setErrorImageResId(R.drawable.logo);
            holderView.img_logo.setImageUrl(appUnit.headPictureSrc, imageLoader);
        } else {
            mConfig.isAutoRotate = false;
            mConfig.isDownloadImage = false;
            mConfig.isRound = true;
            holderView.img_logo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.logo));
        }
        // Version texts are built by prefixing fixed Chinese labels to the new and current version
        // names.
        holderView.app_verson.setText("最新版本:" + appUnit.newVersionName);
        holderView.old_app_verson.setText("当前版本:" + appUnit.versionName);
        holderView.txtPackageName.setText(appUnit.appName);
        // Concatenating with "" turns the size into a String, so setText never takes a numeric
        // value as a resource id; for example, 1024 shows as "1024".
        holderView.app_size.setText("" + appUnit.newAppsize);
        // Re-shown on every bind because recycled rows are reused as they were.
        holderView.app_verson.setVisibility(View.VISIBLE);
        // Maps app_state to the button label: -1, 0, 1, 2, 3, 7 and 4 each get their own text. Any
        // other value leaves the label and message visibility from the row's previous binding.
        if (appUnit.app_state == -1) {
            holderView.txtDownloadMessage.setVisibility(View.GONE);
            holderView.btUpgrade.setText("等待");
            holderView.appupdate_down_text.setText("");
            holderView.btUpgrade.setBackgroundResource(R.drawable.pipadowload_green);
        } else if (appUnit.app_state == 0) {
            holderView.btUpgrade.setBackgroundResource(R.drawable.pipadowload_green);
            holderView.txtDownloadMessage.setVisibility(View.VISIBLE);
            holderView.btUpgrade.setText("更新中");
        } else if (appUnit.app_state == 1) {
            holderView.txtDownloadMessage.setVisibility(View.GONE);
            holderView.btUpgrade.setText("安装");
            holderView.appupdate_down_text.setText("");
            holderView.btUpgrade.setBackgroundResource(R.drawable.pipadowload_green);
        } else if (appUnit.app_state == 2) {
            holderView.txtDownloadMessage.setVisibility(View.GONE);
            holderView.btUpgrade.setText("继续");
            holderView.appupdate_down_text.setText("");
            holderView.btUpgrade.setBackgroundResource(R.drawable.pipadowload_green);
        } else if (appUnit.app_state == 3) {
            holderView.txtDownloadMessage.setVisibility(View.GONE);
            holderView.btUpgrade.setText("打开");
            holderView.appupdate_down_text.setText("");
            holderView.btUpgrade.setBackgroundResource(R.drawable.pipadowload_green);
        } else if (appUnit.app_state == 7) {
            holderView.txtDownloadMessage.setVisibility(View.GONE);
            holderView.btUpgrade.setText("已更新");
            holderView.appupdate_down_text.setText("");
            holderView.btUpgrade.setBackgroundResource(R.drawable.pipadowload_green);
        } else if (appUnit.app_state == 4) {
            holderView.txtDownloadMessage.setVisibility(View.GONE);
            holderView.btUpgrade.setText("更新");
            holderView.appupdate_down_text.setText("");
            holderView.btUpgrade.setBackgroundResource(R.drawable.pipadowload_green);
        }
        // Rebound on every call so a recycled row always sends its click to the current Context.
        holderView.btUpgrade.setOnClickListener((View.OnClickListener) mContext);
        // A keyed tag keeps the position apart from the row's plain tag. setTag(int, Object)
        // requires a resource id as key, so the handler must read it with
        // getTag(R.id.appupdate_btUpgrade).
        holderView.btUpgrade.setTag(R.id.appupdate_btUpgrade, position);
        return convertView;
    }

    /**
     * Holds the views of one row layout, found once when the row is inflated.
     */
    static class HolderView {
        //应用图标
        private NetworkImageView img_logo;
        //应用名称
        private TextView txtPackageName;
        //最新版本號
        private TextView app_verson;
        //当前版本号
        private TextView old_app_verson;
        //升级安装按键
        private TextView btUpgrade;
        //下載状态提示
        private TextView txtDownloadMessage;
        //升级安装按键文字提示
        private TextView appupdate_down_text;

        //最新版本 應用大小
        private TextView app_size;
        //当前版本 應用大小
        private TextView old_app_size;
    }
}
