package com.le4.decorate;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of one row of a {@link MultiTypeAdapter}; the adapter hands each row its model to bind.
 */
public abstract class BaseHolder<T> extends RecyclerView.ViewHolder {

    /**
     * The holder is reused for other positions, so setUpView must reset everything it sets on the
     * row.
     */
    public BaseHolder(View itemView) {
        super(itemView);
    }

    /**
     * Fills the row's views from its model.
     */
    public abstract void setUpView(T model, int position, MultiTypeAdapter adapter);
}
