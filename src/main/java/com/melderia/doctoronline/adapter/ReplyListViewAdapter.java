/*
 * Binds Reply items to list rows with title, date, round avatar and a content line whose prefix
 * depends on the replyType set at construction. A replyType of 1 gives the "您提到:" prefix, and any
 * other value gives the replier's name followed by "回复了您:". The reply text is wrapped in one
 * clickable span over its full length. The text view gets a link movement method so that span
 * receives taps. Tapping the row's content area opens the case detail screen or SomeDetailActivity
 * with the reply's typeid, depending on the reply's type.
 */
package com.melderia.doctoronline.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melderia.doctoronline.R;
import com.melderia.doctoronline.activity.CasesDetailActivity;
import com.melderia.doctoronline.activity.SomeDetailActivity;
import com.melderia.doctoronline.bean.Reply;
import com.melderia.doctoronline.config.Constants;
import com.melderia.doctoronline.view.GlideCircleTransform;
import com.melderia.doctoronline.view.ShuoMClickableSpan2;

import im.quar.autolayout.utils.AutoUtils;

import java.util.List;

public class ReplyListViewAdapter extends BaseAdapter {

    private Context context;
    private List<Reply> list;
    /**
     * Fixed for the adapter's lifetime; it picks the content prefix for every row.
     */
    private int replyType;


    /**
     * Replaces the whole list and redraws; the list must be non-null because getCount calls size
     * on it.
     */
    public void setNotifyDataSetChanged(List<Reply> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public ReplyListViewAdapter(Context context,
                                List<Reply> arraylist, int replyType) {
        this.context = context;
        this.list = arraylist;
        this.replyType = replyType;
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
        // Inflates and looks up child views only for a new row; recycled rows take their holder
        // from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_reply_listview_item, null);
            viewHolder.textTitle = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.textContent = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.textDate = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.imgPhoto = (ImageView) convertView.findViewById(R.id.img_photo);
            viewHolder.llContent = (LinearLayout) convertView.findViewById(R.id.ll_content);

            convertView.setTag(viewHolder);
            AutoUtils.autoSize(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both branches set a listener, so a recycled content area never keeps the previous row's
        // target. Every type other than the disease one opens SomeDetailActivity, and the position
        // is read at tap time.
        if (Constants.TYPE_DISEASE == list.get(position).getType()) {
            viewHolder.llContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CasesDetailActivity.class);
                    intent.putExtra("diseaseid", list.get(position).getTypeid());
                    context.startActivity(intent);
                }

            });
        } else {
            viewHolder.llContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SomeDetailActivity.class);
                    intent.putExtra("saidid", list.get(position).getTypeid());
                    context.startActivity(intent);

                }

            });

        }

        viewHolder.textTitle.setText(list.get(position).getTitle());
        viewHolder.textDate.setText(list.get(position).getDate());
        // Content must be non-null because both SpannableString and length need it. The span runs
        // from 0 to the content length and is exclusive at both ends, so it does not spread onto
        // text inserted at its edges.
        String content = list.get(position).getContent();
        SpannableString contentSpan = new SpannableString(content);
        ShuoMClickableSpan2 clickSpan = new ShuoMClickableSpan2(context);
        contentSpan.setSpan(clickSpan, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // setText first replaces what a recycled row showed, then append adds the clickable
        // content after the prefix. Without the link movement method the span would not react to
        // taps.
        if (1 == replyType) {
            viewHolder.textContent.setText("您提到:  ");
            viewHolder.textContent.append(contentSpan);
            viewHolder.textContent.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            viewHolder.textContent.setText(list.get(position).getName() + "回复了您:    ");
            viewHolder.textContent.append(contentSpan);
            viewHolder.textContent.setMovementMethod(LinkMovementMethod.getInstance());
        }


        // The avatar loads on every bind with the default photo as placeholder, cached on disk in
        // all forms and drawn round.
        Glide.with(
                context).load(list.get(position).getPhoto())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.photo_defaul)
                .centerCrop()
                .crossFade()
                .transform(new GlideCircleTransform(context))
                .into(viewHolder.imgPhoto);
        return convertView;
    }


    /**
     * Child views of one row, filled once at inflation and reused through the tag.
     */
    class ViewHolder {
        TextView textTitle;
        TextView textContent;
        TextView textDate;
        ImageView imgPhoto;
        LinearLayout llContent;
    }
}
