/*
 * Drives a RecyclerView from a list of Visitable items. getItemViewType asks each item for its
 * type through the shared TypeFactory, onCreateViewHolder hands that type back to the factory to
 * build a BaseHolder, and onBindViewHolder passes the item, its position and this adapter to the
 * holder. onAction is left abstract for subclasses.
 */
package com.le4.decorate;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiTypeAdapter<T extends TypeFactory> extends RecyclerView.Adapter<BaseHolder> {
    protected List<Visitable> mDatas;
    // 类型管理工厂
    protected T mTypeFactory;

    public MultiTypeAdapter(T typeFactory) {
        this.mTypeFactory = typeFactory;
        mDatas = new ArrayList<>();
    }

    public List<Visitable> getData() {
        return mDatas;
    }

    /**
     * Stores the given list reference rather than copying it; a null list makes getItemCount
     * report 0.
     */
    public void setData(List<Visitable> data) {
        this.mDatas = data;
    }

    public void addData(List<Visitable> data) {
        mDatas.addAll(data);
    }

    public abstract void onAction(String type, int position);

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return mTypeFactory.createViewHolder(viewType, parent, this);
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        holder.setUpView(mDatas.get(position), position, this);
    }

    @Override
    public int getItemViewType(int position) {
        return mDatas.get(position).type(mTypeFactory);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }
}
