/*
 * A list row of four shortcut buttons, each opening another screen when tapped. The constructor
 * finds the four views and makes this holder their click listener; the bound model is not used.
 */
package com.le4.features.app;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.le4.decorate.BaseHolder;
import com.le4.decorate.MultiTypeAdapter;
import com.le4.features.find.ActivityShowFragment;
import com.le4.features.find.TypeColumnBean;
import com.le4.market.R;

public class AppColumnViewHolder extends BaseHolder<TypeColumnBean> implements View.OnClickListener {
    private LinearLayout starting,ranking,sort,installed;
    Context mContext;

    public AppColumnViewHolder(View itemView) {
        super(itemView);
        mContext=itemView.getContext();
        starting= (LinearLayout) itemView.findViewById(R.id.starting);
        starting.setOnClickListener(this);
        ranking= (LinearLayout) itemView.findViewById(R.id.ranking);
        ranking.setOnClickListener(this);
        sort= (LinearLayout) itemView.findViewById(R.id.sort);
        sort.setOnClickListener(this);
        installed= (LinearLayout) itemView.findViewById(R.id.installed);
        installed.setOnClickListener(this);
    }

    /**
     * Nothing is bound from the model, so the row shows the same four buttons at every position.
     */
    @Override
    public void setUpView(TypeColumnBean model, int position, MultiTypeAdapter adapter) {
    }


    @Override
    public void onClick(View v) {
        // Only the starting branch fills this intent; the others build their own.
        Intent in = new Intent();
        switch (v.getId()) {
            // Opens ActivityShowFragment with fixed list parameters: apitag 2, bigid "32" and
            // smallid "269" as strings, and blank module, cate, classid and classtype.
            case R.id.starting:
                in.setClass(mContext, ActivityShowFragment.class);
                in.putExtra("apitag", 2);
                in.putExtra("module", "");
                in.putExtra("cate", "");
                in.putExtra("bigid", "32");
                in.putExtra("smallid", "269");
                in.putExtra("name", "首发");
                in.putExtra("classid", "");
                in.putExtra("classtype", "");
                mContext.startActivity(in);
                break;
            // Ranking passes its ids as ints under keys bigId and smallId, unlike the string bigid
            // and smallid used above.
            case R.id.ranking:
                Intent in_ranking = new Intent();
                in_ranking.putExtra("bigId",32);
                in_ranking.putExtra("smallId",139);
                in_ranking.setClass(mContext, RankingActivity.class);
                mContext.startActivity(in_ranking);
                break;
            // Asks the category screen for the categories_list module with classtype "1".
            case R.id.sort:
                Intent in_sort = new Intent();
                in_sort.putExtra("module", "categories_list");
                in_sort.putExtra("classtype", "1");
                in_sort.setClass(mContext, AppSortActivity.class);
                mContext.startActivity(in_sort);
                break;
            // The installed screen gets no extras.
            case R.id.installed:
                Intent in_n = new Intent();
                in_n.setClass(mContext, InstalledActivity.class);
                mContext.startActivity(in_n);
                break;
        }
    }


}
