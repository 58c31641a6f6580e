/*
 * Grid adapter for picked local images with an optional trailing add cell. getCount and getView
 * agree on one rule: the index equal to the image count is the add cell. That cell exists only
 * while the count is below maxNum, and every other cell shows a local file loaded by Glide.
 */
package com.melderia.doctoronline.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melderia.doctoronline.R;

import java.io.File;
import java.util.List;

/**
 * 发布时已选图片的网格；图片数少于 maxNum 时最后多一个“添加”格（position == imgLists.size()，点击由页面打开图片选择）
 */
public class SelectGridAdapter extends BaseAdapter {

    private FragmentActivity context;
    private List<String> imgLists;
    /**
     * Upper limit on images. Once imgLists reaches it, the add cell disappears.
     */
    private int maxNum;

    public SelectGridAdapter(FragmentActivity context, List<String> imgLists, int maxNum) {
        this.context = context;
        this.imgLists = imgLists;
        this.maxNum = maxNum;
    }

    @Override
    public int getCount() {
        // Example: with maxNum 9 and 3 images, there are 4 cells and index 3 is the add cell. With
        // 9 images, there are 9 cells and no index equals the count.
        if (imgLists.size() < maxNum) {
            return imgLists.size() + 1;
        }
        return imgLists.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating against the parent with attach false keeps the item's layout params for
            // the grid.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_select_grid_item, parent, false);
            viewHolder.imgItem = (ImageView) convertView.findViewById(R.id.img_item);
            viewHolder.textAdd = (TextView) convertView.findViewById(R.id.tv_add);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Only the trailing add cell matches the image count, since image cells use indexes 0 to
        // size−1.
        if (position == imgLists.size()) {
            // 添加格
            viewHolder.textAdd.setVisibility(View.VISIBLE);
            viewHolder.imgItem.setVisibility(View.GONE);
        } else {
            viewHolder.textAdd.setVisibility(View.GONE);
            viewHolder.imgItem.setVisibility(View.VISIBLE);
            // Entries are file paths, so they are loaded as File objects rather than URLs.
            Glide.with(context)
                    .load(new File(imgLists.get(position)))
                    .placeholder(R.drawable.square_default)
                    .centerCrop()
                    .into(viewHolder.imgItem);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView imgItem;
        TextView textAdd;
    }
}
