/*
 * Home-list adapter for posts. Each row's binding and clicks go to a SomeAdaperView that is
 * created once per inflated row and kept in its tag.
 */
package com.melderia.doctoronline.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melderia.doctoronline.R;
import com.melderia.doctoronline.bean.Some;

import java.util.List;

/**
 * 首页有话说列表adapter
 */
public class SomeListViewAdapter extends BaseListViewAdapter<Some> {

    public SomeListViewAdapter(Context context, List<Some> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new SomeAdaperView exists only for a freshly inflated row. Recycled rows are rebound
        // with the Some at this position.
        if (convertView == null) {
            convertView = inflate(R.layout.include_item_some);
            // 整行交给 SomeAdaperView 绑定，行点击也由它设置
            convertView.setTag(new SomeAdaperView(context, convertView));
        }
        ((SomeAdaperView) convertView.getTag()).setData(list.get(position));
        return convertView;
    }
}
