/*
 * Binds the carousel row: a CustomHomeGallery fed by a FindCarouselAdapter, plus a strip of
 * indicator dots with one dot per item. Each bind sets the gallery height, builds the dots, starts
 * the gallery's timer and registers item-change and item-click callbacks. A change recolors the
 * dots. A click reads the item's mixed value and chooses between an app detail screen, a view
 * intent for tbopen: links and a web view.
 */
package com.le4.features.find;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.le4.constant.AppConstant;
import com.le4.crash.NetworkUtils;
import com.le4.customview.WebviewActivity;
import com.le4.decorate.BaseHolder;
import com.le4.decorate.MultiTypeAdapter;
import com.le4.features.detail.DetailActivity;
import com.le4.market.R;

public class TypeCarouselViewHolder extends BaseHolder<TypeCarouselBean> implements View.OnClickListener {

    Context mContext;
    private CustomHomeGallery customHomeGallery;
    private LinearLayout linQuanQuan;
    private FindCarouselAdapter galleryAdapter;
    private ImageView imageView;

    public TypeCarouselViewHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        linQuanQuan = (LinearLayout) itemView.findViewById(R.id.linQuanQuan);
        customHomeGallery = (CustomHomeGallery) itemView.findViewById(R.id.customHomeGallery);

    }

    @Override
    public void setUpView(final TypeCarouselBean model, int position, MultiTypeAdapter adapter) {
        // A new adapter is created on every bind, so a rebound row shows only the current model's
        // items.
        galleryAdapter = new FindCarouselAdapter(mContext);
        galleryAdapter.setHomeGalleryAdapter(model.getFindCarouselBeanArrayList());
        // The height is 140 dp, converted to pixels for the current screen.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ConvertUtils.dip2px(mContext, 140));
        customHomeGallery.setLayoutParams(params);
        customHomeGallery.setAdapter(galleryAdapter);

        // The dots must exist before any change callback fires, because refreshQuanQuan only
        // recolors existing children.
        addQuanQuan(model.getFindCarouselBeanArrayList().size());

        customHomeGallery.startTimer();

        customHomeGallery.setOnItemChanged(new CustomHomeGallery.ItemChange() {
            @Override
            public void change(int position) {
                refreshQuanQuan(position);
            }
        });

        customHomeGallery.setOnItemClick(new CustomHomeGallery.OnItemClick() {
            @Override
            public void click(int position) {
                // With no network, the click is dropped.
                if (NetworkUtils.getNetworkState(mContext.getApplicationContext()) == NetworkUtils.TYPE_NO) {
                } else {

                    String appid = model.getFindCarouselBeanArrayList().get(position).getMixed();
                    String pic_name = model.getFindCarouselBeanArrayList().get(position).getFocusPictureName();

                    Intent mIntent = new Intent();

                    // A value made only of digits, such as "5012", is treated as an app id. A
                    // value starting with tbopen: is opened as a URI by whatever app handles it.
                    // Anything else goes to WebviewActivity with the id and title extras.
                    if(isNumeric(appid)) {
                        mIntent.putExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY(), appid);
                        mIntent.putExtra("title", pic_name);
                        mIntent.setClass(mContext,
                                DetailActivity.class);
                    }else if(appid.startsWith("tbopen:")){
                            mIntent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(appid);
                        mIntent.setData(uri);
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    } else{
                        mIntent.putExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY(), appid);
                        mIntent.putExtra("title", pic_name);
                        mIntent.setClass(mContext,
                                WebviewActivity.class);
                    }

                    // Catching ActivityNotFoundException keeps a tbopen: link with no installed
                    // handler from crashing the click; the error is only printed.
                    try {
                        mContext.startActivity(mIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }


    /**
     * 添加圈圈
     */
    private void addQuanQuan(int size) {
        // Clearing first keeps the dot count equal to the item count when the row is bound again;
        // each new dot starts with the a98 background.
        linQuanQuan.removeAllViews();
        for (int i = 0; i < size; i++) {
            imageView = new ImageView(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // These margins take effect because addView applies layoutParams, replacing the params
            // set on the next line.
            layoutParams.setMargins(10, 0, 10, 0);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            imageView.setBackgroundResource(R.drawable.a98);
            linQuanQuan.addView(imageView, layoutParams);
        }
    }

    /**
     * 改变圈圈背景颜色
     */
    private void refreshQuanQuan(int positioin) {
        // Gives the dot at the given index the a94 background and every other dot the a98 one; an
        // index outside the children leaves all dots on a98.
        int count = linQuanQuan.getChildCount();
        for (int i = 0; i < count; i++) {
            if (i == positioin) {
                linQuanQuan.getChildAt(i).setBackgroundResource(R.drawable.a94);
            } else {
                linQuanQuan.getChildAt(i).setBackgroundResource(R.drawable.a98);
            }
        }
    }

    /**
     * The same digit-only check as in TypeBigImageADViewHolder: an empty string passes, and a null
     * value throws NullPointerException at length().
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
