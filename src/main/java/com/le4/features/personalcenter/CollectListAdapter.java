/*
 * Backs the collection list, where each row is a CollectHolderView that inflates its own layout
 * and binds one app's icon, name, size and description. Each row's button sends a
 * cancel-collection request instead of starting a download. The adapter keeps the caller's
 * ArrayList by reference, so when the server confirms a cancel, the matching entry is removed from
 * that shared list and the list is refreshed. Rows are recycled by storing each holder view as its
 * own tag.
 */
package com.le4.features.personalcenter;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.le4.customview.AppearanceText;
import com.le4.features.find.FineAppListBean;
import com.le4.features.search.ResultBean;
import com.le4.market.R;
import com.le4.net.RetrofitUtils;
import com.le4.net.SetNetIcon;
import com.le4.util.AppUtil;
import com.le4.util.OneTimeToast;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CollectListAdapter extends BaseAdapter {
    /**
     * Used by setData to load icons, instead of the row's own context.
     */
    private Context mContext;
    /**
     * The caller's list object itself, not a copy; the activity holds the same reference.
     */
    private ArrayList<FineAppListBean.DataBean.ResultBean> mList;

    public CollectListAdapter(ArrayList<FineAppListBean.DataBean.ResultBean> list, Context context) {
        mContext = context;
        mList = list;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Null observers are dropped here instead of being passed on to BaseAdapter.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions shift after a cancel removes an entry, so ids are not stable across removals.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FineAppListBean.DataBean.ResultBean itemAppInfoBean = mList.get(position);
        CollectHolderView holderView;
        // A new row is its own holder: the view and its tag are the same object, so a recycled row
        // only needs its data rebound.
        if (convertView == null) {
            holderView = new CollectHolderView(parent.getContext());
            convertView = holderView;
            convertView.setTag(holderView);
        } else {
            holderView = (CollectHolderView) convertView.getTag();
        }
        // Rebinding replaces the button listener, so a recycled row cancels the app it now shows,
        // not the one it showed before.
        holderView.setData(itemAppInfoBean, position);
        return convertView;
    }

    public class CollectHolderView extends LinearLayout {
        RelativeLayout rlView;
        ImageView imgAppIcon;
        TextView txtAppName;
        TextView txtAppSize;
        AppearanceText btnDownLoad;
        FineAppListBean.DataBean.ResultBean mItemInfo;
        TextView app_introduction;

        public CollectHolderView(Context context) {
            super(context);
            init();
        }

        public void init() {
            inflate(getContext(), R.layout.collect_list_item, this);
            rlView = (RelativeLayout) findViewById(R.id.rl_view);
            imgAppIcon = (ImageView) findViewById(R.id.imgAppIcon);
            txtAppName = (TextView) findViewById(R.id.app_name);
            txtAppSize = (TextView) findViewById(R.id.app_size);
            btnDownLoad = (AppearanceText) findViewById(R.id.down_btn);
            app_introduction = (TextView) findViewById(R.id.app_introduction);
        }

        public void setData(final FineAppListBean.DataBean.ResultBean itemBean, final int position) {

            mItemInfo = itemBean;
            String pic_downLoadurl = mItemInfo.getHeadPictureSrc();
            String appName = mItemInfo.getName();
            String app_size = mItemInfo.getFilesize();
            String _app_introduction=mItemInfo.getDes();
            //设置头像
            SetNetIcon.setNetIcon(mContext, pic_downLoadurl, imgAppIcon);
            txtAppName.setText(appName);
            txtAppSize.setText(app_size);
            app_introduction.setText(_app_introduction);
            // The entry to remove is later found by this row's appid rather than by position, so
            // rows shifted by earlier removals still cancel the right app.
            btnDownLoad.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelCollectApp(position, itemBean.getAppid());
                }
            });

        }

        /**
         * Sends the cancel request with the stored session. On status 1 only the first entry whose
         * appid equals appID is removed, and TextUtils.equals also treats two nulls as equal. A
         * null body or any other status shows a failure toast, and a transport error shows a
         * network toast.
         */
        private void cancelCollectApp(final int position,final String appID) {
            Call<ResultBean> call = RetrofitUtils.getInstance().
                    getCancelCollectAppData(AppUtil.getInstance().getSession(), appID);
            call.enqueue(new Callback<ResultBean>() {
                @Override
                public void onResponse(Call<ResultBean> call, Response<ResultBean> response) {
                    ResultBean mBean = response.body();
                    if (mBean != null && mBean.getStatus() == 1) {
                        for (int i = 0; i < mList.size(); i++) {
                            if (TextUtils.equals(appID, mList.get(i).getAppid())) {
                                mList.remove(i);
                                break;
                            }
                        }
                        // Runs even when no entry matched, in which case it just redraws the same
                        // list.
                        notifyDataSetChanged();
                    } else{
                        OneTimeToast.getSingleton().show("取消收藏失败");
                    }
                }

                @Override
                public void onFailure(Call<ResultBean> call, Throwable t) {
                    OneTimeToast.getSingleton().show("网络异常");
                }
            });
        }
    }
}
