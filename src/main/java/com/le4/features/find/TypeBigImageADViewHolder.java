/*
 * Binds a three-image ad block: one large image from the bound item's own picture and two small
 * images from the first two entries of its ad list. Each image click resolves an app id and name
 * and passes them to intentDetail, which picks the target screen from the form of the id.
 */
package com.le4.features.find;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.le4.constant.AppConstant;
import com.le4.crash.NetworkUtils;
import com.le4.customview.WebviewActivity;
import com.le4.decorate.BaseHolder;
import com.le4.decorate.MultiTypeAdapter;
import com.le4.features.detail.DetailActivity;
import com.le4.market.R;
import com.le4.net.SetNetIcon;

import java.util.ArrayList;

public class TypeBigImageADViewHolder extends BaseHolder<TypeBigImageADBean> {

    Context mContext;
    LinearLayout bigLayout;
    ImageView leftBigImg;
    ImageView topBigImg;
    ImageView bottomBigImg;

    public TypeBigImageADViewHolder(View itemView) {
        super(itemView);
        bigLayout = (LinearLayout) itemView.findViewById(R.id.ad_big_layout);
        leftBigImg = (ImageView) itemView.findViewById(R.id.iv_big_ad);
        topBigImg = (ImageView) itemView.findViewById(R.id.iv_small_top);
        bottomBigImg = (ImageView) itemView.findViewById(R.id.iv_small_bottom);
        mContext = itemView.getContext();
    }

    @Override
    public void setUpView(final TypeBigImageADBean model, int position, MultiTypeAdapter adapter) {
        final ArrayList<FineAppListBean.DataBean.ResultBean> bigList = model.getResultBean().getAdlist();
        String leftBg=null;
        String topBg=null;
        String bottomBg=null;
        // The container itself is made non-clickable and disabled, leaving clicks to the three
        // images.
        bigLayout.setClickable(false);
        bigLayout.setEnabled(false);
        // Once the list is not empty, index 0 is read, and index 1 only when the list holds a
        // second entry.
        if(bigList!=null && bigList.size()>0) {
            leftBg=model.getResultBean().getConsPictureSrc();
            topBg=bigList.get(0).getAdpics();
            if(bigList.size()>1) {
                bottomBg=bigList.get(1).getAdpics();
            }
        }
            // Images whose source stayed null, such as both small ones when the ad list is empty,
            // are still passed to SetNetIcon with R.color.gray.
            SetNetIcon.setNetIcon(mContext,leftBg,leftBigImg,R.color.gray);
            SetNetIcon.setNetIcon(mContext,topBg,topBigImg,R.color.gray);
            SetNetIcon.setNetIcon(mContext,bottomBg,bottomBigImg,R.color.gray);
            topBigImg.setOnClickListener((View.OnClickListener) mContext);
            bottomBigImg.setOnClickListener((View.OnClickListener) mContext);

        // The large image always uses the bound item itself, not an ad list entry.
        leftBigImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                String appName =  model.getResultBean().getName();
                String appId = model.getResultBean().getAppid();
                intentDetail(appId,appName);
            }
        });

        topBigImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // The list is checked again at click time, since the small images keep their
                // listeners even when the list is too short to fill them.
                if (bigList == null || bigList.isEmpty()) {
                    return;
                }
                String appName = bigList.get(0).getName();
                String appId = bigList.get(0).getAppid();
                intentDetail(appId,appName);
            }
        });

        bottomBigImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (bigList == null || bigList.size() < 2) {
                    return;
                }
                String appName = bigList.get(1).getName();
                String appId = bigList.get(1).getAppid();
                intentDetail(appId,appName);
            }
        });
    }

    /**
     * Does nothing when the network state is TYPE_NO. Otherwise the id goes under the detail key
     * either way: a numeric id such as "1024" opens DetailActivity, and any other id opens
     * WebviewActivity.
     */
    private void intentDetail(String appid, String pic_name)
    {
        if (NetworkUtils.getNetworkState(mContext.getApplicationContext()) == NetworkUtils.TYPE_NO) {
        }else {
            Intent mIntent = new Intent();
            mIntent.putExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY(), appid);
            if(isNumeric(appid)) {
                mIntent.setClass(mContext,
                        DetailActivity.class);
            }else{
                mIntent.setClass(mContext,
                        WebviewActivity.class);
            }
            mContext.startActivity(mIntent);
        }
    }
    /**
     * Scans from the last character down and fails at the first non-digit, so "12a" fails at index
     * 2, and an empty string passes because the loop never runs. Character.isDigit also accepts
     * Unicode digits outside 0-9.
     */
    public static boolean isNumeric(String str){
        int i = str.length();
        while(--i>=0){
            if(!Character.isDigit(str.charAt(i))){
                return false;
            }
        }
        return true;
    }
}
