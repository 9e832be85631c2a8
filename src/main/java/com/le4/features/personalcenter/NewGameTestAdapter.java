/*
 * Binds NewGameTestBean.DataBean entries to ListView rows inflated from new_game_item. It reuses
 * recycled rows through a HolderView kept in each row's tag. getView loads the icon, fills name,
 * size, description and a formatted date, and wires every row's download button to the hosting
 * Context. The button carries its row position so one shared listener can tell which entry was
 * tapped.
 */
package com.le4.features.personalcenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.le4.market.R;
import com.le4.net.SetNetIcon;
import com.le4.util.AppUtil;

import java.util.ArrayList;

/**
 * 新游预约的适配器
 */
public class NewGameTestAdapter extends BaseAdapter {

    /**
     * The caller's list is kept by reference, and getCount and getView read it live, so changes to
     * it need notifyDataSetChanged.
     */
    private ArrayList<NewGameTestBean.DataBean> mList;

    private LayoutInflater mInflater;
    private Context mContext;
    private ListView listview;
    public NewGameTestAdapter(ArrayList<NewGameTestBean.DataBean> mList, Context mContext) {
        this.mContext = mContext;
        this.mList = mList;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public void setListView(ListView listview) {
        this.listview = listview;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HolderView holderView;
        NewGameTestBean.DataBean itemAppInfoBean = mList.get(i);
        // A null view means no recycled row is available, so a new one is inflated and its
        // children are looked up once and stored in the tag; otherwise the stored holder is
        // reused.
        if (view == null) {
            view = mInflater.inflate(R.layout.new_game_item, null);
            holderView = new HolderView();
            holderView.init(view);
            view.setTag(holderView);
        } else {
            holderView = (HolderView) view.getTag();
        }
        String pic_downLoadurl = itemAppInfoBean.getHeadPictureSrc();
        String appName = itemAppInfoBean.getName();
        String app_size = itemAppInfoBean.getFilesize();
        String app_introduction = itemAppInfoBean.getDes();
        SetNetIcon.setNetIcon(mContext, pic_downLoadurl, holderView.imgAppIcon);
        holderView.txtAppName.setText(appName);
        holderView.txtAppSize.setText(app_size);
        holderView.app_introduction.setText(app_introduction);
        // Casting the Context means the host must implement View.OnClickListener; any other
        // Context throws ClassCastException on the first bound row.
        holderView.btnDownLoad.setOnClickListener((View.OnClickListener) this.mContext);
        // The tag is rewritten on every bind because recycled rows move between positions.
        holderView.btnDownLoad.setTag(i);
        holderView.tvTime.setText(AppUtil.getInstance().TimeStamp2Date(itemAppInfoBean.getDate()+""));
        holderView.btnDownLoad.setFocusable(true);
        return view;
    }




    class HolderView {
        ImageView imgAppIcon;
        TextView txtAppName;
        TextView txtAppSize;
        TextView txtDownloading;
        TextView btnDownLoad;
        TextView down_text, app_introduction,tvTime;


        public void init(View view) {
            imgAppIcon = view.findViewById(R.id.imgAppIcon);
            txtAppName = view.findViewById(R.id.app_name);
            txtAppSize = view.findViewById(R.id.app_size);
            btnDownLoad = view.findViewById(R.id.down_btn);
            down_text = view.findViewById(R.id.down_text);
            app_introduction = view.findViewById(R.id.app_introduction);
            tvTime = view.findViewById(R.id.tv_time);
        }
    }
}
