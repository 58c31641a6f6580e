package com.melderia.doctoronline.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melderia.doctoronline.R;
import com.melderia.doctoronline.activity.PlayerActivity;
import com.melderia.doctoronline.bean.Knowledge;

import im.quar.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * 科普视频(type 1)搜索结果adapter，点击行打开视频播放
 */
public class SearchKnowledgeVideoListViewAdapter extends BaseAdapter {

    private Context context;
    private List<Knowledge> list;


    public void setNotifyDataSetChanged(List<Knowledge> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public SearchKnowledgeVideoListViewAdapter(Context context,
            List<Knowledge> arraylist) {
        this.context = context;
        this.list = arraylist;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_search_common, null);
            viewHolder.textContent = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.textDate = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.textTitle = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.imgPhoto = (ImageView) convertView.findViewById(R.id.img_photo);
            convertView.setTag(viewHolder);
            AutoUtils.autoSize(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.textContent.setText(list.get(position).getContent());
        viewHolder.textTitle.setText(list.get(position).getTitle());
        viewHolder.textDate.setText(list.get(position).getDate());
        // 视频显示封面
        Glide.with(
                context).load(list.get(position).getCover())
                .placeholder(R.drawable.square_default)
                .centerCrop()
                .crossFade()
                .into(viewHolder.imgPhoto);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PlayerActivity.class);
                intent.putExtra("knowledgeid", list.get(position).getKnowledgeid());
                context.startActivity(intent);
            }

        });
        return convertView;
    }


    class ViewHolder {
        TextView textContent;
        TextView textDate;
        TextView textTitle;
        ImageView imgPhoto;
    }
}
