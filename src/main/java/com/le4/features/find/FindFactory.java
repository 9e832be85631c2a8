/*
 * Maps each list item class to an int view type, and each view type to a holder built from its own
 * layout. This lets one MultiTypeAdapter show column titles, carousels, app rows, several ad
 * styles and a footer in a single list. type and createViewHolder must stay in step, so every
 * constant that type returns needs a matching branch in createViewHolder.
 */
package com.le4.features.find;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.le4.decorate.BaseHolder;
import com.le4.decorate.MultiTypeAdapter;
import com.le4.decorate.TypeFactory;
import com.le4.market.R;

public class FindFactory implements TypeFactory {
  public static final int TYPE_COLUMN =0;//栏目标题
  public static final int TYPE_AD_SLIDE = 1;//广告位轮播
  public static final int TYPE_APP_ITEM = 2;//普通应用列表
  public static final int TYPE_AD_INTRO = 3;//大图文广告位
  public static final int TYPE_AD_VIDEO = 4;//视频广告
  public static final int TYPE_AD_MULTI_IMG = 5;//多图广告
  public static final int TYPE_AD_BIG_IMG = 6;//单图广告
  public static final int TYPE_FOTTER = 7;//底部下拉加载的视图
  public Context mContext;

  public FindFactory(Context mContext) {
    this.mContext = mContext;
  }

  @Override
  public int type(Object visitable) {
    if (visitable instanceof TypeColumnBean) {
      return TYPE_COLUMN;
    } else if (visitable instanceof TypeCarouselBean) {
      return TYPE_AD_SLIDE;
    }else if (visitable instanceof FineAppListBean.DataBean.ResultBean) {
      return TYPE_APP_ITEM;
    }else if (visitable instanceof TypeAppIntroductionBean) {
      return TYPE_AD_INTRO;
    }else if (visitable instanceof TypeVideoBean) {
      return TYPE_AD_VIDEO;
    }else if (visitable instanceof TypeMultiImageBean) {
      return TYPE_AD_MULTI_IMG;
    }else if (visitable instanceof TypeBigImageADBean) {
      return TYPE_AD_BIG_IMG;
    }else if (visitable instanceof FindBottomBooleanVisitable) {
      return TYPE_FOTTER;
    }
    // Unknown classes get -1, and createViewHolder has no branch for it.
    return -1;
  }

  @Override
  public BaseHolder createViewHolder(int type, ViewGroup parent, MultiTypeAdapter adapter) {
    // Inflates with the parent's context and attachToRoot false, so the row gets layout params
    // from the parent while the list attaches the row itself.
    Context context = parent.getContext();

    if (type == TYPE_COLUMN) {
      return new TypeColumnViewHolder(LayoutInflater.from(context).inflate(R.layout.column_view, parent, false));
    }else if (type == TYPE_AD_SLIDE) {
      return new TypeCarouselViewHolder(LayoutInflater.from(context).inflate(R.layout.ad_slide_view, parent, false));
    } else if (type == TYPE_APP_ITEM) {
      return new TypeAppViewHolder(LayoutInflater.from(context).inflate(R.layout.new_home_list_item, parent, false));
    } else if (type == TYPE_AD_INTRO) {
      return new TypeAppIntroductionViewHolder(LayoutInflater.from(context).inflate(R.layout.ad_list_item, parent, false));
    } else if (type == TYPE_AD_VIDEO) {
      return new TypeVideoViewHolder(LayoutInflater.from(context).inflate(R.layout.video_ad_list_item, parent, false));
    }else if (type == TYPE_AD_MULTI_IMG) {
      return new TypeMultiImageViewHolder(LayoutInflater.from(context).inflate(R.layout.multi_image_list_item, parent, false));
    }else if (type == TYPE_AD_BIG_IMG) {
      return new TypeBigImageADViewHolder(LayoutInflater.from(context).inflate(R.layout.big_list_item, parent, false));
    }else if(type == TYPE_FOTTER){
      return new TypeBottomViewHolder(LayoutInflater.from(context).inflate(R.layout.forum_null_view, parent, false));
    }
    // Reached for any type outside 0 to 7, including the -1 that type returns for unknown classes.
    return  null;
  }
}
