package com.melderia.doctoronline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melderia.doctoronline.R;
import com.melderia.doctoronline.bean.ActivityModule;

import im.quar.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * 首页活动列表adapter
 */
public class ActivityListViewAdapter extends BaseAdapter {

    private Context context;
    private List<ActivityModule> list;

    public void setNotifyDataSetChanged(List<ActivityModule> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public ActivityListViewAdapter(Context context, List<ActivityModule> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.include_item_activity, null);
            // 整行交给 ActivityAdaperView 绑定，行点击也由它设置
            viewHolder.adaperView = new ActivityAdaperView(context, convertView);
            convertView.setTag(viewHolder);
            AutoUtils.autoSize(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.adaperView.setData(list.get(position));
        return convertView;
    }

    class ViewHolder {
        ActivityAdaperView adaperView;
    }
}
