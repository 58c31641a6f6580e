/*
 * Search suggestion adapter that puts each Content's keyword text into a single TextView per row.
 */
package com.melderia.doctoronline.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melderia.doctoronline.R;
import com.melderia.doctoronline.bean.Content;

import java.util.List;

/**
 * 搜索关键字提示adapter，每行显示一个关键字；点击由搜索页的 OnItemClickListener 处理
 */
public class SearchKeywordListViewAdapter extends BaseListViewAdapter<Content> {

    public SearchKeywordListViewAdapter(Context context, List<Content> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No holder is used: the TextView is found again on every bind, and a recycled row just
        // gets new text.
        if (convertView == null) {
            convertView = inflate(R.layout.adapter_search_keyword_item);
        }
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(list.get(position).getContent());
        return convertView;
    }
}
