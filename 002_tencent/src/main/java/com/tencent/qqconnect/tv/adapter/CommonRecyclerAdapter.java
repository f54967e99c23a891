package com.tencent.qqconnect.tv.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a plain list of items. Adding or clearing does not notify: the
 * caller announces the change it made (notifyItemInserted, notifyItemRangeInserted, ...).
 */
public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<T> mData = new ArrayList<>();

    public T get(int position) {
        return mData.get(position);
    }

    public int indexOf(T item) {
        return mData.indexOf(item);
    }

    public void add(T item) {
        mData.add(item);
    }

    public void addFirst(T item) {
        mData.add(0, item);
    }

    public T getLast() {
        return mData.isEmpty() ? null : mData.get(mData.size() - 1);
    }

    public void clear() {
        mData.clear();
    }

    /**
     * Binds every item again (their content may have changed, e.g. read marks or files).
     */
    public void onAllDataChanged() {
        notifyItemRangeChanged(0, mData.size());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
