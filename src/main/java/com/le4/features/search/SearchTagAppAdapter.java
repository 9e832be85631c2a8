/*
 * Adapter that turns a list of search tag icon beans into rows showing an image and a name,
 * reusing rows through a tagged holder. Rows are inflated from item_search_app with the
 * application context's inflater and no parent, and each image is loaded through SetNetIcon using
 * the Activity.
 */
package com.le4.features.search;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.le4.application.LeMarketApplication;
import com.le4.market.R;
import com.le4.net.SetNetIcon;

import java.util.ArrayList;

public class SearchTagAppAdapter extends BaseAdapter{
    /**
     * Kept by reference, so the caller's later edits appear after notifyDataSetChanged.
     */
    private ArrayList<SearchTagBean.DataBean.ResulticonBean>tagListData;
    private Activity mContext;
    private LayoutInflater mInflater;

    public SearchTagAppAdapter(ArrayList<SearchTagBean.DataBean.ResulticonBean> tagListData,
                               final Activity mContext) {
        super();
        this.tagListData = tagListData;
        this.mContext = mContext;
        mInflater = (LayoutInflater) LeMarketApplication.Companion.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return tagListData.size();
    }

    @Override
    public Object getItem(int i) {
        return tagListData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions and do not stay with an item when the list changes.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        HolderView holderView=null;
        if(view==null){
            holderView=new HolderView();
            // A null parent leaves the layout's root layout parameters unset until the list
            // supplies its own.
            view=mInflater.inflate(R.layout.item_search_app, null);
            holderView.rlType=(LinearLayout) view.findViewById(R.id.ll_app_view);
            holderView.ivApp=(ImageView)view. findViewById(R.id.iv_app_img);
            holderView.txtClassName=(TextView) view.findViewById(R.id.tv_app_name);
            view.setTag(holderView);
        }else{

            holderView=(HolderView) view.getTag();

        }

        // The image and name are set on every call, so a recycled row takes the image and name of
        // its new position.
        SetNetIcon.setNetIcon(mContext, tagListData.get(i).getImage(), holderView.ivApp);
        holderView.txtClassName.setText(tagListData.get(i).getName());

        return view;
    }

    static class HolderView{
        LinearLayout rlType;
        ImageView ivApp;
        TextView txtClassName;

    }

}
