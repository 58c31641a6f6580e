/*
 * Search-result adapter for posts. Each row shows the poster's name as the title, the content, the
 * date and the first image if there is one, and a click opens the post detail with its saidid.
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
import com.melderia.doctoronline.activity.SomeDetailActivity;
import com.melderia.doctoronline.bean.Some;

import java.util.List;

/**
 * 有话说搜索结果adapter，点击行打开有话说详情
 */
public class SearchSaidListViewAdapter extends BaseListViewAdapter<Some> {

    public SearchSaidListViewAdapter(Context context,
            List<Some> arraylist) {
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

        viewHolder.textContent.setText(list.get(position).getContent());
        // The title slot is filled from getName, since these posts have no separate title field.
        viewHolder.textTitle.setText(list.get(position).getName());
        viewHolder.textDate.setText(list.get(position).getDate());
        // 没有图片就隐藏，有则只显示第一张
        if (list.get(position).getImage().size() == 0) {
            // getImage must not be null. Visibility is reset both ways so a recycled row does not
            // keep an earlier item's image state.
            viewHolder.imgPhoto.setVisibility(View.GONE);
        } else {
            viewHolder.imgPhoto.setVisibility(View.VISIBLE);
            Glide.with(
                    context).load(list.get(position).getImage().get(0))
                    .placeholder(R.drawable.square_default)
                    .centerCrop()
                    .crossFade()
                    .into(viewHolder.imgPhoto);
        }
        // The detail screen receives the id under the "saidid" key.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SomeDetailActivity.class);
                intent.putExtra("saidid", list.get(position).getSaidid());
                context.startActivity(intent);
            }

        });
        return convertView;
    }


    /**
     * Holds the row's four views found once at inflation.
     */
    class ViewHolder {
        TextView textContent;
        TextView textDate;
        TextView textTitle;
        ImageView imgPhoto;
    }
}
