/*
 * Shows ActivityModule search results as rows with content, title, date and the first of each
 * item's images, hiding the image view when there are none. Tapping a row opens
 * ActivityDetailActivity with that item's activityid. The list is held by reference and replaced
 * as a whole, and rows are recycled through a holder kept in their tags.
 */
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
import com.melderia.doctoronline.activity.ActivityDetailActivity;
import com.melderia.doctoronline.bean.ActivityModule;

import im.quar.autolayout.utils.AutoUtils;

import java.util.List;

public class SearchActivityListViewAdapter extends BaseAdapter {

    private Context context;
    private List<ActivityModule> list;


    /**
     * Replaces the whole list and redraws; the list must be non-null because getCount calls size
     * on it.
     */
    public void setNotifyDataSetChanged(List<ActivityModule> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public SearchActivityListViewAdapter(Context context,
                                         List<ActivityModule> arraylist) {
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
        // A new row is inflated and its child views cached only when the list view has none to
        // recycle.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_search_common, null);
            viewHolder.textContent = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.textDate = (TextView) convertView.findViewById(R.id.tv_date);
            // The title goes into the view with id tv_name in the shared search row layout.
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

        // getImage must be non-null. An empty list hides the image view. Otherwise the view is
        // made visible again, since a recycled row may have been hidden, and only the first image
        // loads, centre-cropped over the square placeholder.
        if (list.get(position).getImage().size() == 0) {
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


        // The item is looked up by position when tapped, not when bound.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ActivityDetailActivity.class);
                intent.putExtra("activityid", list.get(position).getActivityid());
                context.startActivity(intent);
            }

        });
        return convertView;
    }


    /**
     * Child views of one row, looked up once at inflation.
     */
    class ViewHolder {
        TextView textContent;
        TextView textDate;
        TextView textTitle;
        ImageView imgPhoto;
    }
}
