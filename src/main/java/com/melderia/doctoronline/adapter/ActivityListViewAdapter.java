/*
 * Home-list adapter for activity modules. Each row's binding and click handling live in an
 * ActivityAdaperView that is created once per inflated row and kept in the view's tag.
 */
package com.melderia.doctoronline.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melderia.doctoronline.R;
import com.melderia.doctoronline.bean.ActivityModule;

import java.util.List;

/**
 * 首页活动列表adapter
 */
public class ActivityListViewAdapter extends BaseListViewAdapter<ActivityModule> {

    public ActivityListViewAdapter(Context context, List<ActivityModule> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only freshly inflated rows get a new ActivityAdaperView. A recycled row already carries
        // one in its tag and is just rebound with setData, so the tag must never hold anything
        // else.
        if (convertView == null) {
            convertView = inflate(R.layout.include_item_activity);
            // 整行交给 ActivityAdaperView 绑定，行点击也由它设置
            convertView.setTag(new ActivityAdaperView(context, convertView));
        }
        ((ActivityAdaperView) convertView.getTag()).setData(list.get(position));
        return convertView;
    }
}
