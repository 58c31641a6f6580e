/*
 * Comment list adapter. Each row shows the commenter's name, a formatted date, the text and a
 * circular avatar loaded by Glide, and its views are cached in a ViewHolder kept in the row's tag.
 */
package com.melderia.doctoronline.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melderia.doctoronline.R;
import com.melderia.doctoronline.bean.Comment;
import com.melderia.doctoronline.util.DateUtils;
import com.melderia.doctoronline.view.GlideCircleTransform;

import java.util.List;

/**
 * 评论列表adapter（病例详情、有话说详情）
 */
public class CommentListViewAdapter extends BaseListViewAdapter<Comment> {

    /**
     * Takes a FragmentActivity but stores it as the base class's Context, which Glide.with then
     * uses.
     */
    public CommentListViewAdapter(FragmentActivity context, List<Comment> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are looked up only when a row is first inflated. Recycled rows reuse the holder
        // from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflate(R.layout.adapter_comment_listview_item);
            viewHolder.imgPhoto = (ImageView) convertView.findViewById(R.id.img_photo);
            viewHolder.textName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.textDate = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.textContent = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every field, including the avatar request, is set on every bind, so a recycled row never
        // keeps the previous comment's data. DiskCacheStrategy.ALL caches both the source and the
        // transformed image, and the default photo shows until loading finishes.
        Comment comment = list.get(position);
        viewHolder.textName.setText(comment.getName());
        // The raw date string from the server is passed through DateUtils.getStandardDate before
        // display.
        viewHolder.textDate.setText(DateUtils.getStandardDate(comment.getDate()));
        viewHolder.textContent.setText(comment.getContent());
        // 圆形头像
        Glide.with(context)
                .load(comment.getPhoto())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.photo_defaul)
                .centerCrop()
                .crossFade()
                .transform(new GlideCircleTransform(context))
                .into(viewHolder.imgPhoto);
        return convertView;
    }

    /**
     * Holds the row's four views found once at inflation.
     */
    class ViewHolder {
        ImageView imgPhoto;
        TextView textName;
        TextView textDate;
        TextView textContent;
    }
}
