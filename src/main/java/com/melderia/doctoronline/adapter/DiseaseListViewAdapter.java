/*
 * Home-list adapter for disease cases. It delegates binding and row clicks to a DiseaseAdaperView
 * created once per inflated row and stored in the row's tag.
 */
package com.melderia.doctoronline.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melderia.doctoronline.R;
import com.melderia.doctoronline.bean.Disease;

import java.util.List;

/**
 * 首页病例列表adapter
 */
public class DiseaseListViewAdapter extends BaseListViewAdapter<Disease> {

    public DiseaseListViewAdapter(Context context, List<Disease> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new DiseaseAdaperView is made only for a new row. Recycled rows are rebound through
        // the tagged instance with the current position's Disease.
        if (convertView == null) {
            convertView = inflate(R.layout.include_item_disease);
            // 整行交给 DiseaseAdaperView 绑定，行点击也由它设置
            convertView.setTag(new DiseaseAdaperView(context, convertView));
        }
        ((DiseaseAdaperView) convertView.getTag()).setData(list.get(position));
        return convertView;
    }
}
