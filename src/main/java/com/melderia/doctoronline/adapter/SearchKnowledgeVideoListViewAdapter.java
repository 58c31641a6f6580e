/*
 * Video variant of the knowledge search adapter. It reuses the parent's binding but shows each
 * item's cover and opens PlayerActivity on click.
 */
package com.melderia.doctoronline.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.melderia.doctoronline.activity.PlayerActivity;
import com.melderia.doctoronline.bean.Knowledge;

import java.util.List;

/**
 * 科普视频(type 1)搜索结果adapter，行显示视频封面，点击行打开视频播放
 */
public class SearchKnowledgeVideoListViewAdapter extends SearchKnowledgeListViewAdapter {

    public SearchKnowledgeVideoListViewAdapter(Context context,
            List<Knowledge> arraylist) {
        super(context, arraylist);
    }

    @Override
    protected void showImage(ImageView imgPhoto, Knowledge knowledge) {
        // Loads the cover URL whatever the image list holds, and never changes the ImageView's
        // visibility.
        load(imgPhoto, knowledge.getCover());
    }

    @Override
    protected Class<?> detailActivity() {
        // PlayerActivity reads the "knowledgeid" extra set by the parent's click listener and
        // loads the video from it.
        return PlayerActivity.class;
    }
}
