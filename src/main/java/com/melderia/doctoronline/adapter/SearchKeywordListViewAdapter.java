package com.melderia.doctoronline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melderia.doctoronline.R;
import com.melderia.doctoronline.bean.Content;

import im.quar.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * 搜索关键字提示adapter，每行显示一个关键字；点击由搜索页的 OnItemClickListener 处理
 */
public class SearchKeywordListViewAdapter extends BaseAdapter {

    private Context context;
    private List<Content> list;

    public void setNotifyDataSetChanged(List<Content> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public SearchKeywordListViewAdapter(Context context, List<Content> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_search_keyword_item, null);
            viewHolder.textContent = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(viewHolder);
            AutoUtils.autoSize(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.textContent.setText(list.get(position).getContent());
        return convertView;
    }

    class ViewHolder {
        TextView textContent;
    }
}
