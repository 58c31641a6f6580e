/*
 * Shows Disease search results in the shared search row layout, with the disease history as
 * content, plus title, date and the first report image. Tapping a row opens CasesDetailActivity
 * with that disease's diseaseid. The list is held by reference and swapped as a whole through
 * setNotifyDataSetChanged. Rows are recycled through a holder kept in their tags, so every bind
 * rewrites all fields and the image.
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
import com.melderia.doctoronline.activity.CasesDetailActivity;
import com.melderia.doctoronline.bean.Disease;

import im.quar.autolayout.utils.AutoUtils;

import java.util.List;

public class SearchDiseaseListViewAdapter extends BaseAdapter {

    private Context context;
    private List<Disease> list;


    /**
     * Replaces the whole list and redraws; the list must be non-null because getCount calls size
     * on it.
     */
    public void setNotifyDataSetChanged(List<Disease> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public SearchDiseaseListViewAdapter(Context context,
                                        List<Disease> arraylist) {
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
        // Inflates and caches child views only when no recycled row is offered.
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

        // The row's main text is the disease history, not a separate content field.
        viewHolder.textContent.setText(list.get(position).getDiseasehistory());
        viewHolder.textTitle.setText(list.get(position).getTitle());
        viewHolder.textDate.setText(list.get(position).getDate());
        // getReportimage must be non-null. With no images the row's pending load is cleared and the
        // default drawable is set directly, so a recycled row never keeps or later gets the previous
        // image; otherwise the first image loads with the same drawable as placeholder.
        if (list.get(position).getReportimage().size() == 0) {
            Glide.clear(viewHolder.imgPhoto);
            viewHolder.imgPhoto.setImageResource(R.drawable.square_default);
        } else {
            Glide.with(
                    context).load(list.get(position).getReportimage().get(0))
                    .placeholder(R.drawable.square_default)
                    .centerCrop()
                    .crossFade()
                    .into(viewHolder.imgPhoto);
        }
        // The handler looks up the item by position at tap time and passes its diseaseid, not a
        // typeid.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CasesDetailActivity.class);
                intent.putExtra("diseaseid", list.get(position).getDiseaseid());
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
