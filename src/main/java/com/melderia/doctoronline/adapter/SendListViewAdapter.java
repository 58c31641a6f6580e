/*
 * Feeds a ListView with rows built from a list of Send items, each drawn as a disease case or as
 * another post depending on its type. getView inflates or recycles a row, caches its subviews in a
 * ViewHolder, fills them from the item at the position and sets a click that opens the matching
 * detail screen. A per-row checkbox is shown only when the item's show flag is set. It stores its
 * state in the item's select flag, then calls the SelectListener and refreshes the list.
 */
package com.melderia.doctoronline.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melderia.doctoronline.R;
import com.melderia.doctoronline.activity.CasesDetailActivity;
import com.melderia.doctoronline.activity.SomeDetailActivity;
import com.melderia.doctoronline.bean.Send;
import com.melderia.doctoronline.config.Constants;
import com.melderia.doctoronline.util.DateUtils;

import im.quar.autolayout.utils.AutoUtils;

import java.util.List;

public class SendListViewAdapter extends BaseAdapter {
    private Context context;
    private List<Send> list;
    /**
     * Called after every checkbox change without a null check, so setSelectListener must run
     * before any row can be toggled.
     */
    SelectListener selectListener;

    public void setNotifyDataSetChanged(List<Send> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    public SendListViewAdapter(Context context, List<Send> list) {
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
        // Subviews are looked up once per inflated row and kept in the tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_send_listview_item, null);
            holder.imgLayoutView = convertView.findViewById(R.id.view_img);
            holder.viewLayout = new ImgViewLayout(holder.imgLayoutView);
            holder.textDiseaseTitle = (TextView) convertView.findViewById(R.id.tv_diseasetitle);
            holder.textDiseaseContent = (TextView) convertView.findViewById(R.id.tv_diseasecontent);
            holder.textCollect = (TextView) convertView.findViewById(R.id.tv_collect);
            holder.textRead = (TextView) convertView.findViewById(R.id.tv_read);
            holder.textDate = (TextView) convertView.findViewById(R.id.tv_date);
            holder.textComment = (TextView) convertView.findViewById(R.id.tv_comment);
            holder.cbSelect = (CheckBox) convertView.findViewById(R.id.cbSelect);//编辑条目
            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Disease items show title and history and open CasesDetailActivity with diseaseid; other
        // types hide the title, show the content and open SomeDetailActivity with saidid.
        if (Constants.TYPE_DISEASE == list.get(i).getType()) {
            // Visibility is set in both cases because a recycled row may still show the images of
            // its previous item.
            if (list.get(i).getSmallimage().size() == 0) {
                holder.imgLayoutView.setVisibility(View.GONE);
            } else {
                holder.imgLayoutView.setVisibility(View.VISIBLE);
                holder.viewLayout.initData(context, list.get(i).getSmallimage(), 0);
            }
            holder.textDiseaseTitle.setVisibility(View.VISIBLE);
            holder.textDiseaseTitle.setText(list.get(i).getTitle());
            holder.textDiseaseContent.setText(list.get(i).getDiseasehistory());
            // Concatenating with "" hands setText a String; an int passed directly would be taken
            // as a resource id.
            holder.textCollect.setText("" + list.get(i).getPraisenumber());
            holder.textRead.setText("" + list.get(i).getReadingnumber());
            holder.textDate.setText(DateUtils.getString(list.get(i).getDate()));
            holder.textComment.setText("" + list.get(i).getCommentnumber());
            // Replaced on every bind, so a recycled row opens the item now at position i.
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
            // Hidden explicitly because a recycled row may come from a disease item whose title
            // was visible.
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
        if (list.get(i).isShow()) {
            holder.cbSelect.setVisibility(View.VISIBLE);
        } else {
            holder.cbSelect.setVisibility(View.GONE);
        }
        // Attached before setChecked below. If rebinding flips a recycled box, the callback writes
        // this row's own value back to item i rather than running the old listener for another
        // position.
        holder.cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                list.get(i).setSelect(b);
                selectListener.select();
                notifyDataSetChanged();
            }
        });
        // Restores the box from the item's flag, since a recycled CheckBox keeps the checked state
        // of its previous row.
        holder.cbSelect.setChecked(list.get(i).isSelect());
        return convertView;
    }

    class ViewHolder {
        View imgLayoutView;
        TextView textDiseaseTitle, textDiseaseContent;
        TextView textCollect, textRead, textDate, textComment;
        ImgViewLayout viewLayout;
        CheckBox cbSelect;
    }

    /**
     * Takes no arguments, so the owner must read the select flags in the list to see what changed.
     */
    public interface SelectListener {
        void select();
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }
}
