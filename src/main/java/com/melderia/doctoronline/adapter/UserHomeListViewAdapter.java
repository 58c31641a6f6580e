/*
 * Feeds a ListView with rows from a list of Send items, binding each as either a disease case or
 * another post by its type. It works the same way as SendListViewAdapter, but with its own row
 * layout and no selection checkbox. getView recycles rows through a ViewHolder stored in the view
 * tag, fills the texts and image strip from the item at the position, and sets a click that opens
 * CasesDetailActivity with diseaseid or SomeDetailActivity with saidid.
 */
package com.melderia.doctoronline.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melderia.doctoronline.R;
import com.melderia.doctoronline.activity.CasesDetailActivity;
import com.melderia.doctoronline.activity.SomeDetailActivity;
import com.melderia.doctoronline.bean.Send;
import com.melderia.doctoronline.config.Constants;
import com.melderia.doctoronline.util.DateUtils;

import im.quar.autolayout.utils.AutoUtils;

import java.util.List;

public class UserHomeListViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference; getCount and getView read it by position, so replacing it through
     * setNotifyDataSetChanged redraws from the new list.
     */
    private List<Send> list;

    /**
     * Takes the new list and triggers a redraw of the visible rows.
     */
    public void setNotifyDataSetChanged(List<Send> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    public UserHomeListViewAdapter(Context context, List<Send> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Inflate and look up subviews only when no recycled row is offered; the holder in the tag
        // spares later binds from findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_userhome_listview_item, null);
            holder.imgLayoutView = convertView.findViewById(R.id.view_img);
            holder.viewLayout = new ImgViewLayout(holder.imgLayoutView);
            holder.textDiseaseTitle = (TextView) convertView.findViewById(R.id.tv_diseasetitle);
            holder.textDiseaseContent = (TextView) convertView.findViewById(R.id.tv_diseasecontent);
            holder.textCollect = (TextView) convertView.findViewById(R.id.tv_collect);
            holder.textRead = (TextView) convertView.findViewById(R.id.tv_read);
            holder.textDate = (TextView) convertView.findViewById(R.id.tv_date);
            holder.textComment = (TextView) convertView.findViewById(R.id.tv_comment);
            convertView.setTag(holder);

            // Applied once per inflated row; recycled rows keep the view it already handled.
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The type decides the row's shape: disease items show their title and history text, other
        // items hide the title and show their content.
        if (Constants.TYPE_DISEASE == list.get(i).getType()) {
            // Both visibility states are set because a recycled row may still show the previous
            // item's images.
            if (list.get(i).getSmallimage().size() == 0) {
                holder.imgLayoutView.setVisibility(View.GONE);
            } else {
                holder.imgLayoutView.setVisibility(View.VISIBLE);
                holder.viewLayout.initData(context, list.get(i).getSmallimage(), 0);
            }
            holder.textDiseaseTitle.setVisibility(View.VISIBLE);
            holder.textDiseaseTitle.setText(list.get(i).getTitle());
            holder.textDiseaseContent.setText(list.get(i).getDiseasehistory());
            // Concatenation with "" makes the count a String so setText does not look it up as a
            // resource id.
            holder.textCollect.setText("" + list.get(i).getPraisenumber());
            holder.textRead.setText("" + list.get(i).getReadingnumber());
            holder.textDate.setText(DateUtils.getString(list.get(i).getDate()));
            holder.textComment.setText("" + list.get(i).getCommentnumber());
            // Replaced on every bind, so the click opens the item now at position i and not the
            // one the row showed first.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, CasesDetailActivity.class);
                    intent.putExtra("diseaseid", list.get(i).getDiseaseid());
                    context.startActivity(intent);
                }
            });
        } else {
            if (list.get(i).getSmallimage().size() == 0) {
                holder.imgLayoutView.setVisibility(View.GONE);
            } else {
                holder.imgLayoutView.setVisibility(View.VISIBLE);
                holder.viewLayout.initData(context, list.get(i).getSmallimage(), 0);
            }
            // Hidden here since the recycled row may come from a disease item that made the title
            // visible.
            holder.textDiseaseTitle.setVisibility(View.GONE);
            holder.textDiseaseContent.setText(list.get(i).getContent());
            holder.textCollect.setText("" + list.get(i).getPraisenumber());
            holder.textRead.setText("" + list.get(i).getReadingnumber());
            holder.textDate.setText(DateUtils.getString(list.get(i).getDate()));
            holder.textComment.setText("" + list.get(i).getCommentnumber());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, SomeDetailActivity.class);
                    intent.putExtra("saidid", list.get(i).getSaidid());
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        View imgLayoutView;
        TextView textDiseaseTitle, textDiseaseContent;
        TextView textCollect, textRead, textDate, textComment;
        ImgViewLayout viewLayout;
    }
}
