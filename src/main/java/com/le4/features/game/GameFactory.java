/*
 * Maps list models to view types and builds the matching holder for each type, for use by
 * MultiTypeAdapter. type and createViewHolder must agree on the three constants.
 */
package com.le4.features.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.le4.decorate.BaseHolder;
import com.le4.decorate.MultiTypeAdapter;
import com.le4.decorate.TypeFactory;
import com.le4.features.app.AppTypeListBean;
import com.le4.features.app.AppViewHolder;
import com.le4.features.find.FindBottomBooleanVisitable;
import com.le4.features.find.TypeBottomViewHolder;
import com.le4.features.find.TypeColumnBean;
import com.le4.market.R;

public class GameFactory implements TypeFactory {

    public Context mContext;
    //需要用到的布局类型
    public static final int TYPE_COLUMN = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_FOTTER = 2;

    public GameFactory(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int type(Object visitable) {
        // Checked in order with instanceof, so a model is matched by its first matching class.
        if (visitable instanceof TypeColumnBean) {//关于栏目
            return TYPE_COLUMN;
        } else if (visitable instanceof AppTypeListBean) {//app下载列表
            return TYPE_ITEM;
        } else if (visitable instanceof FindBottomBooleanVisitable) {
            return TYPE_FOTTER;
        }
        // Unknown models get -1. createViewHolder then has no branch for it and returns null.
        return -1;
    }

    @Override
    public BaseHolder createViewHolder(int viewType, ViewGroup parent, MultiTypeAdapter adapter) {
        // Layouts are inflated with the parent's context, not the stored mContext, and are not
        // attached to the parent, as RecyclerView requires.
        final Context context = parent.getContext();
        if (viewType == TYPE_COLUMN) {
            return new GameColumnViewHolder(LayoutInflater.from(context).inflate(R.layout.game_column_view,
                    parent, false));
        } else if (viewType == TYPE_ITEM) {
            return new AppViewHolder(LayoutInflater.from(context).inflate(R.layout.app_normal_item,
                    parent, false));
        } else if (viewType == TYPE_FOTTER) {
            return new TypeBottomViewHolder(LayoutInflater.from(context).inflate(R.layout.forum_null_view,
                    parent, false));
        }
        return null;
    }
}
