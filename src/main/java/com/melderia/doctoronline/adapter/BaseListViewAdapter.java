/*
 * Shared base for the list adapters. It keeps the context and the backing list that subclasses
 * read directly in getView, reports the list's size as the row count, and inflates row layouts
 * through the autolayout scaler.
 */
package com.melderia.doctoronline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import im.quar.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * 列表adapter的公共部分：持有context和数据，setNotifyDataSetChanged换数据并刷新
 */
public abstract class BaseListViewAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> list;

    public BaseListViewAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Stores the given list reference itself, so later edits to that list show up on the next
     * refresh. The argument must not be null because getCount reads its size.
     */
    public void setNotifyDataSetChanged(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Items and ids are not exposed: getItem is always null and getItemId always 0, so callers
        // must index list themselves.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /** 加载一行的布局 */
    protected View inflate(int layout) {
        // With a null parent, the layout's root params are not applied. AutoUtils.autoSize then
        // rescales the row's dimensions for the screen.
        View row = LayoutInflater.from(context).inflate(layout, null);
        AutoUtils.autoSize(row);
        return row;
    }
}
