/*
 * Feeds a ListView of saved items of mixed kinds. Each row layout contains four sub-layouts, one
 * per kind, and each is bound by its own helper. getView inflates a row once, caches the helpers
 * in a ViewHolder tag, and on every call shows only the sub-layout that matches the item's
 * collection type. A per-row CheckBox, visible when the item's show flag is set, writes its state
 * back into the item and reports each change through SelectListener.
 */
package com.melderia.doctoronline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.melderia.doctoronline.R;
import com.melderia.doctoronline.bean.Collection;
import com.melderia.doctoronline.config.Constants;

import im.quar.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * 
 * 文件名：CollectionListViewAdapter.java
 * 描    述：收藏listviewadapter
 */
public class CollectionListViewAdapter extends BaseAdapter {


    /**
     * Held by reference: the select flags that the check boxes change are written into this same
     * list, which the host also holds.
     */
    private List<Collection> list;
    private Context context;

    /**
     * Swaps in a new list and redraws; the list must be non-null because getCount reads its size.
     */
    public void setNotifyDataSetChanged(List<Collection> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public CollectionListViewAdapter(Context context, List<Collection> list) {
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null parent creates the row without attaching it;
            // AutoUtils.autoSize runs only here, once for each newly inflated row.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_collection_listview_item,
                    null);

            viewHolder.someView = convertView.findViewById(R.id.view_some);
            viewHolder.someAdaperView = new SomeAdaperView(context, viewHolder.someView);

            viewHolder.knowledgeView = convertView.findViewById(R.id.view_knowledge);
            viewHolder.diseaseView = convertView.findViewById(R.id.view_disease);
            viewHolder.activityView = convertView.findViewById(R.id.view_activity);
            viewHolder.diseaseAdaperView = new DiseaseAdaperView(context, viewHolder.diseaseView);
            viewHolder.knowledgeAdaperView = new KnowledgeAdaperView(context, viewHolder.knowledgeView);
            viewHolder.activityAdaperView = new ActivityAdaperView(context, viewHolder.activityView);
            viewHolder.cbSelect = (CheckBox) convertView.findViewById(R.id.cbSelect);


            // The holder rides on the view's tag, so a recycled convertView skips every
            // findViewById and helper construction.
            convertView.setTag(viewHolder);
            AutoUtils.autoSize(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Each branch hides three sub-layouts and shows one; for example, a TYPE_ACTIVITY item
        // shows view_activity and calls ActivityAdaperView.setData. A type that matches none of
        // the four constants changes nothing, so the row keeps whatever the recycled view showed
        // before.
        if (Constants.TYPE_DISEASE == list.get(position).getCollectiontype()) {
            viewHolder.someView.setVisibility(View.GONE);
            viewHolder.knowledgeView.setVisibility(View.GONE);
            viewHolder.diseaseView.setVisibility(View.VISIBLE);
            viewHolder.activityView.setVisibility(View.GONE);
            viewHolder.diseaseAdaperView.setData(list.get(position));
        } else if (Constants.TYPE_SOME == list.get(position).getCollectiontype()) {
            viewHolder.someView.setVisibility(View.VISIBLE);
            viewHolder.knowledgeView.setVisibility(View.GONE);
            viewHolder.diseaseView.setVisibility(View.GONE);
            viewHolder.activityView.setVisibility(View.GONE);
            viewHolder.someAdaperView.setData(list.get(position));
        } else if (Constants.TYPE_KNOWLEDGE == list.get(position).getCollectiontype()) {
            viewHolder.someView.setVisibility(View.GONE);
            viewHolder.knowledgeView.setVisibility(View.VISIBLE);
            viewHolder.diseaseView.setVisibility(View.GONE);
            viewHolder.activityView.setVisibility(View.GONE);
            viewHolder.knowledgeAdaperView.setData(list.get(position));
        } else if (Constants.TYPE_ACTIVITY == list.get(position).getCollectiontype()) {
            viewHolder.someView.setVisibility(View.GONE);
            viewHolder.knowledgeView.setVisibility(View.GONE);
            viewHolder.diseaseView.setVisibility(View.GONE);
            viewHolder.activityView.setVisibility(View.VISIBLE);
            viewHolder.activityAdaperView.setData(list.get(position));
        }

        // isShow only decides whether the check box is displayed; it does not change the stored
        // selection.
        if (list.get(position).isShow()) {
            viewHolder.cbSelect.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cbSelect.setVisibility(View.GONE);
        }
        // The listener captures this call's position. Because it is attached before setChecked,
        // restoring the stored state on a recycled box whose checked state differs runs this
        // listener, which writes the same value back, calls the select listener and refreshes the
        // list.
        viewHolder.cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // selectListener must be set before any box is toggled, since it is called here
                // without a null check.
                list.get(position).setSelect(b);
                selectListener.select();
                notifyDataSetChanged();
            }
        });
        viewHolder.cbSelect.setChecked(list.get(position).isSelect());
        return convertView;
    }

    SelectListener selectListener;

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface SelectListener {
        public void select();
    }

    /**
     * One holder per inflated row: the four sub-layout views and the helpers that bind them, all
     * created together in getView.
     */
    class ViewHolder {
        View someView;
        View knowledgeView;
        View diseaseView;
        View activityView;
        SomeAdaperView someAdaperView;
        KnowledgeAdaperView knowledgeAdaperView;
        DiseaseAdaperView diseaseAdaperView;
        ActivityAdaperView activityAdaperView;
        CheckBox cbSelect;
    }
}
