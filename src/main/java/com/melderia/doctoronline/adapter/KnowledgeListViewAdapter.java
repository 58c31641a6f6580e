/*
 * Home-list adapter for knowledge items. It delegates binding and row clicks to a
 * KnowledgeAdaperView created once per inflated row and kept in the row's tag.
 */
package com.melderia.doctoronline.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melderia.doctoronline.R;
import com.melderia.doctoronline.bean.Knowledge;

import java.util.List;

/**
 * 首页科普列表adapter
 */
public class KnowledgeListViewAdapter extends BaseListViewAdapter<Knowledge> {

    public KnowledgeListViewAdapter(Context context, List<Knowledge> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a newly inflated row gets a KnowledgeAdaperView. A recycled row reuses the tagged
        // one and receives the Knowledge at this position.
        if (convertView == null) {
            convertView = inflate(R.layout.include_item_knowledge);
            // 整行交给 KnowledgeAdaperView 绑定，行点击也由它设置
            convertView.setTag(new KnowledgeAdaperView(context, convertView));
        }
        ((KnowledgeAdaperView) convertView.getTag()).setData(list.get(position));
        return convertView;
    }
}
