/*
 * Search-result adapter for knowledge items. Each row shows title, content and date, and two
 * overridable hooks decide the row's image and the screen a click opens. Both hooks are called on
 * every bind, so a subclass changes only those two parts. A click passes the item's knowledgeid
 * under "knowledgeid".
 */
package com.melderia.doctoronline.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melderia.doctoronline.R;
import com.melderia.doctoronline.activity.KnowledgeDetailActivity;
import com.melderia.doctoronline.bean.Knowledge;

import java.util.List;

/**
 * 科普图文(type 2)搜索结果adapter，点击行打开科普详情
 */
public class SearchKnowledgeListViewAdapter extends BaseListViewAdapter<Knowledge> {

    public SearchKnowledgeListViewAdapter(Context context,
            List<Knowledge> arraylist) {
        super(context, arraylist);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflate(R.layout.adapter_item_search_common);
            viewHolder.textContent = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.textDate = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.textTitle = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.imgPhoto = (ImageView) convertView.findViewById(R.id.img_photo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // All text fields are rewritten on every bind, so nothing from the row's previous item
        // remains.
        viewHolder.textContent.setText(list.get(position).getContent());
        viewHolder.textTitle.setText(list.get(position).getTitle());
        viewHolder.textDate.setText(list.get(position).getDate());
        showImage(viewHolder.imgPhoto, list.get(position));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // detailActivity is resolved at click time, so the subclass's target applies with
                // no other change.
                Intent intent = new Intent(context, detailActivity());
                intent.putExtra("knowledgeid", list.get(position).getKnowledgeid());
                context.startActivity(intent);
            }

        });
        return convertView;
    }

    /** 没有图片就隐藏，有则只显示第一张 */
    protected void showImage(ImageView imgPhoto, Knowledge knowledge) {
        // getImage must not be null. Visibility is set on both branches because a recycled row may
        // have been hidden for an earlier item.
        if (knowledge.getImage().size() == 0) {
            imgPhoto.setVisibility(View.GONE);
        } else {
            imgPhoto.setVisibility(View.VISIBLE);
            load(imgPhoto, knowledge.getImage().get(0));
        }
    }

    /**
     * Shared by showImage and subclasses. The square placeholder stays while the image loads.
     */
    protected void load(ImageView imgPhoto, String url) {
        Glide.with(
                context).load(url)
                .placeholder(R.drawable.square_default)
                .centerCrop()
                .crossFade()
                .into(imgPhoto);
    }

    /** 点击行打开的页面 */
    protected Class<?> detailActivity() {
        return KnowledgeDetailActivity.class;
    }


    /**
     * Caches the row's four views found once at inflation.
     */
    class ViewHolder {
        TextView textContent;
        TextView textDate;
        TextView textTitle;
        ImageView imgPhoto;
    }
}
