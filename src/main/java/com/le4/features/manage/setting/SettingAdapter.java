/*
 * Renders a SetBean list as three row kinds chosen from each bean's type: header, switch or link.
 * getItemViewType maps the type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the holder and calls its setData with the position, which reads the bean
 * from childArrayList again. Switch rows flip the bean's checkState, save it under share_key and
 * redraw only their own image. Link rows choose their action by comparing tabMessage with fixed
 * labels, showing a version toast or opening a web view.
 */
package com.le4.features.manage.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.le4.constant.AppConstant;
import com.le4.customview.WebviewActivity;
import com.le4.market.R;
import com.le4.util.CheckImage;
import com.le4.util.OneTimeToast;
import com.le4.util.PreferencesUtils;

import java.util.ArrayList;

public class SettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Caller's list held by reference; positions index straight into it, and getItemCount is its
     * size.
     */
    private ArrayList<SetBean> childArrayList;
    private Context mContext;
    /**
     * Scratch reference, overwritten on every getItemViewType call and read nowhere else.
     */
    SetBean setBean;

    /**
     * View-type codes equal to the SetBean.type values they stand for; non-final statics, so
     * reassigning one would break that match.
     */
    public static int  TYPE_HEADER = 0;
    public static int  SWITCH_CONTENT = 1;
    public static int  URL_CONTENT = 2;

    public SettingAdapter(ArrayList<SetBean> childArrayList, Context mContext) {
        this.childArrayList = childArrayList;
        this.mContext = mContext;
    }
    /**
     * Example: type 2 returns URL_CONTENT (2); a type such as 5 falls through to the base class,
     * which returns 0, so that bean is drawn as a header.
     */
    @Override
    public  int getItemViewType(int position) {
        setBean = childArrayList.get(position);
        if (setBean.type == 0) {
            return TYPE_HEADER;
        }
        if (setBean.type == 1) {
            return SWITCH_CONTENT;
        }
        if (setBean.type == 2) {
            return URL_CONTENT;
        }
        return super.getItemViewType(position);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any viewType other than 1 or 2, including 0, gets the header layout and holder.
        if (viewType == SWITCH_CONTENT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_list_item, parent, false);
            SwitchCell switchCell = new SwitchCell(view);
            return switchCell;
        }
        if (viewType == URL_CONTENT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_item_url, parent, false);
            UrlCell urlCell = new UrlCell(view);
            return urlCell;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.personal_loading_header, parent, false);
        LoadiHeaderCell headerCell = new LoadiHeaderCell(view);
        return headerCell;
    }
    /**
     * Dispatches on the holder's own view type, so each cast matches the holder class that
     * onCreateViewHolder made for that type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type=holder.getItemViewType();
        if(type==TYPE_HEADER){
            LoadiHeaderCell cell = (LoadiHeaderCell)holder;
            cell.setData(position);
        }else if(type==SWITCH_CONTENT){
            SwitchCell switchCell = (SwitchCell) holder;
            switchCell.setData(position);
        }else if(type==URL_CONTENT){
            UrlCell cell = (UrlCell) holder;
            cell.setData(position);
        }
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public int getItemCount() {
        return childArrayList.size();
    }

    class LoadiHeaderCell extends RecyclerView.ViewHolder{
        public TextView header_type_text;
        public LoadiHeaderCell(View itemView) {
            super(itemView);
            initView(itemView);
        }
        public void initView(View view) {
            header_type_text = (TextView) view.findViewById(R.id.personal_loading_header_text);
        }

        /**
         * Header rows show only tabMessage; mesage, url and checkState are ignored.
         */
        public void setData(int position){
            SetBean typeBean = childArrayList.get(position);
            header_type_text.setText(typeBean.tabMessage);
        }
    }
    class SwitchCell extends RecyclerView.ViewHolder{
        RelativeLayout switchView;
        TextView txtTitleMessage;
        TextView txtButtomMessage;
        CheckImage checkImage;
        public SwitchCell(View itemView) {
            super(itemView);
            initView(itemView);
        }
        public void initView(View convertView) {
            switchView = (RelativeLayout) convertView.findViewById(R.id.setting_rl_switch);
            txtTitleMessage = (TextView) convertView.findViewById(R.id.setting_txtTitleMessage);
            txtButtomMessage=(TextView) convertView.findViewById(R.id.setting_txtButtomMessage);
            checkImage=(CheckImage) convertView.findViewById(R.id.setting_checkImage);

        }

        /**
         * mesage goes to the top text and tabMessage to the bottom; an empty string hides that
         * view, and both fields must be non-null or equals throws.
         */
        public void setData(int position) {
            final SetBean item = childArrayList.get(position);
            txtTitleMessage.setText(item.mesage);
            txtButtomMessage.setText(item.tabMessage);
            checkImage.setChecked(item.checkState);
            if(item.mesage.equals("")){
                txtTitleMessage.setVisibility(View.GONE);
            }else {
                txtTitleMessage.setVisibility(View.VISIBLE);
            }
            if(item.tabMessage.equals("")){
                txtButtomMessage.setVisibility(View.GONE);
            }else {
                txtButtomMessage.setVisibility(View.VISIBLE);
            }
            // A fresh listener replaces the old one on each bind, so a recycled row toggles the
            // bean now bound, not the one it showed before.
            switchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: checkState true becomes false, false is stored under share_key, and
                    // only this row's image is updated, with no notifyDataSetChanged.
                    boolean state = item.checkState;
                    String key = item.share_key;
                    if (state) {
                        item.checkState = false;
                        PreferencesUtils.putBoolean(mContext, key, false);
                        checkImage.setChecked(item.checkState);
                    } else {
                        item.checkState = true;
                        PreferencesUtils.putBoolean(mContext, key, true);
                        checkImage.setChecked(item.checkState);
                    }
                }
            });
        }
    }

    class UrlCell extends RecyclerView.ViewHolder{
        RelativeLayout urlView;
        TextView txtButtomMessage;
        ImageView checkImage;
        public UrlCell(View itemView) {
            super(itemView);
            initView(itemView);
        }
        public void initView(View convertView) {
            urlView = (RelativeLayout) convertView.findViewById(R.id.setting_rl_url);
            txtButtomMessage=(TextView) convertView.findViewById(R.id.setting_txtButtomMessage);
            checkImage=(ImageView) convertView.findViewById(R.id.setting_enter);
        }
        /**
         * Link rows show only tabMessage, hiding the text view when it is empty.
         */
        public void setData(int position) {
            final SetBean item = childArrayList.get(position);
            txtButtomMessage.setText(item.tabMessage);
            if(item.tabMessage.equals("")){
                txtButtomMessage.setVisibility(View.GONE);
            }else {
                txtButtomMessage.setVisibility(View.VISIBLE);
            }
            urlView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Matches exact label text: 版本更新 toasts the installed versionName from
                    // PackageManager, and a missing package is only logged, with no toast.
                    if (item.tabMessage.equals("版本更新")) {
                        try {
                            OneTimeToast.getSingleton().show("当前版本"+mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    else if(item.tabMessage.equals("官方网站")){
                        // Passes the bean's url under the app-id extra key and mesage as the page
                        // title; appname is left empty.
                        Intent ins = new Intent();
                        ins.putExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY(),item.url);
                        ins.putExtra("title",item.mesage);
                        ins.putExtra("appname","");
                        ins.setClass(mContext,WebviewActivity.class);
                        // mContext is the activity passed to the constructor, so startActivity
                        // needs no new-task flag.
                        mContext.startActivity(ins);
                    }else {
                        // Fallback for any other link row (here only the user agreement), opened
                        // with a fixed title instead of mesage.
                        Intent in_p=new Intent();
                        in_p.putExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY(),item.url);
                        in_p.putExtra("title","用户许可协议");
                        in_p.putExtra("appname","");
                        in_p.setClass(mContext,WebviewActivity.class);
                        mContext.startActivity(in_p);
                    }
                }
            });
        }
    }

}
