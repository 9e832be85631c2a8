/*
 * Adapter that turns a list of search tag beans into rows showing each tag's name, reusing rows
 * through a tagged holder. The inflater comes from the application context, and each row is
 * inflated from item_search_tag with no parent.
 */
package com.le4.features.search;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.le4.application.LeMarketApplication;
import com.le4.market.R;

import java.util.ArrayList;

public class SearchTagAdapter extends BaseAdapter{
    /**
     * Kept by reference, so the caller's later changes appear after notifyDataSetChanged.
     */
    private ArrayList<SearchTagBean.DataBean.ResultBean>tagListData;
    private Activity mContext;
    private LayoutInflater mInflater;

    public SearchTagAdapter(ArrayList<SearchTagBean.DataBean.ResultBean> tagListData,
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
            // Inflating with a null parent means the layout's root layout parameters are not
            // applied until the list sets its own.
            view=mInflater.inflate(R.layout.item_search_tag, null);
            holderView.rlType=(LinearLayout) view.findViewById(R.id.ll_app_view);
            holderView.txtClassName=(TextView) view.findViewById(R.id.tv_app_name);
            view.setTag(holderView);
        }else{

            holderView=(HolderView) view.getTag();

        }

        // Runs on every call, so a recycled row always shows the name at its new position.
        holderView.txtClassName.setText(tagListData.get(i).getName());

        return view;
    }

    static class HolderView{
        LinearLayout rlType;
        TextView txtClassName;

    }

}
