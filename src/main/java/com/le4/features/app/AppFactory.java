/*
 * Maps list items to view types and builds the matching row holders for the app list. type picks a
 * constant from the item's class, and createViewHolder inflates the layout for that constant, so
 * both methods must use the same three values.
 */
package com.le4.features.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.le4.decorate.BaseHolder;
import com.le4.decorate.MultiTypeAdapter;
import com.le4.decorate.TypeFactory;
import com.le4.features.find.FindBottomBooleanVisitable;
import com.le4.features.find.TypeBottomViewHolder;
import com.le4.features.find.TypeColumnBean;
import com.le4.market.R;

public class AppFactory implements TypeFactory {
    public static final int TYPE_COLUMN = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_FOTTER = 2;
    public Context mContext;

    public AppFactory(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int type(Object t) {
        // Checks run in order, so an object that matches more than one check gets the earlier
        // type.
        if (t instanceof TypeColumnBean) {
            return TYPE_COLUMN;
        } else if (t instanceof AppTypeListBean) {
            return TYPE_ITEM;
        } else if (t instanceof FindBottomBooleanVisitable) {
            return TYPE_FOTTER;
        }
        // Any other item yields -1, which createViewHolder answers with null.
        return -1;
    }

    @Override
    public BaseHolder createViewHolder(int viewType, ViewGroup parent, MultiTypeAdapter adapter) {
        Context context = parent.getContext();
        if (viewType == TYPE_COLUMN) {
            View view = LayoutInflater.from(context).inflate(R.layout.app_column_view, parent, false);
            return new AppColumnViewHolder(view);
        } else if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.app_normal_item, parent, false);
            return new AppViewHolder(view);
        } else if (viewType == TYPE_FOTTER) {

            // The footer reuses the forum's empty-view layout with the shared bottom holder.
            View view = LayoutInflater.from(context).inflate(R.layout.forum_null_view, parent, false);
            return new TypeBottomViewHolder(view);
        } else {
            return null;
        }
    }
}
