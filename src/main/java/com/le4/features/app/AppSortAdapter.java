/*
 * Binds the category list of an AppSortDataBean to RecyclerView rows, one row per entry in its
 * result list. Each row shows the entry's icon, loaded through SetNetIcon, and its name. Tapping a
 * row opens ActivityShowFragment with that entry's class id and name, the classtype given to the
 * constructor, and empty strings for the remaining list parameters.
 */
package com.le4.features.app;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.le4.application.LeMarketApplication;
import com.le4.features.find.ActivityShowFragment;
import com.le4.market.R;
import com.le4.net.SetNetIcon;

public class AppSortAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private LayoutInflater mInflater;
    private Context mContext;
    private AppSortDataBean mClassSoftBean;
    private String classType;

    public AppSortAdapter(AppSortDataBean dataBean, Context mContext,String classtype) {
        this.mClassSoftBean = dataBean;
        this.mContext = mContext;
        // The inflater comes from the application context. mContext, the context passed in, is
        // used for icon loading and for starting the next screen.
        mInflater = (LayoutInflater) LeMarketApplication.Companion.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.classType=classtype;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        appSortViewHolder viewHolder=new appSortViewHolder(mInflater.inflate(R.layout.item_app_sort,null));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SetNetIcon.setNetIcon(mContext, mClassSoftBean.getResult().get(position).getHeadPic(), ((appSortViewHolder) holder).imgAppIcon);
        ((appSortViewHolder)holder).txtClassName.setText(mClassSoftBean.getResult().get(position).getName());
        // id and name are read on every bind and captured by the listener below. A recycled row
        // therefore always opens the entry it was last bound to.
        String id=mClassSoftBean.getResult().get(position).getClassId();
        String name=mClassSoftBean.getResult().get(position).getName();
        ((appSortViewHolder)holder).rlType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                in.setClass(mContext, ActivityShowFragment.class);
                // classid, name and classtype carry the chosen entry. apitag is always 4, and
                // module, cate, bigid and smallid are always empty strings.
                in.putExtra("apitag", 4);
                in.putExtra("module", "");
                in.putExtra("cate", "");
                in.putExtra("bigid", "");
                in.putExtra("smallid", "");
                in.putExtra("name",name);
                in.putExtra("classid", id);
                in.putExtra("classtype", classType);
                mContext.startActivity(in);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they stay tied to an entry only while the result list is
        // unchanged.
        return position;
    }

    @Override
    public int getItemCount() {
        // The row count is the size of the result list, so the data bean's result must be non-null
        // once the adapter is attached.
        return mClassSoftBean.getResult().size();
    }

    public class appSortViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout rlType;
        ImageView imgAppIcon;
        TextView  txtClassName;

        public appSortViewHolder(View itemView) {
            super(itemView);
            // The row's clickable container, icon and name are looked up once, so onBindViewHolder
            // only sets values.
            rlType=itemView.findViewById(R.id.ll_app_view);
            imgAppIcon=itemView.findViewById(R.id.iv_app_sort);
            txtClassName=itemView.findViewById(R.id.tv_app_name);
        }


    }
}
