/*
 * Binds one activity entry to a row view that holds two alternative layouts: a pinned banner
 * (view_top) and a normal card (view_nor). The constructor resolves every child view once, so
 * setData can be called again and again on the same row, as the list adapter does when it recycles
 * rows. Each setData overload picks one layout from the placed-top flag, hides the other and fills
 * it. It also replaces the row's click handler, so a tap opens ActivityDetailActivity for the
 * activity id of the entry bound last.
 */
package com.melderia.doctoronline.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melderia.doctoronline.R;
import com.melderia.doctoronline.activity.ActivityDetailActivity;
import com.melderia.doctoronline.bean.ActivityModule;
import com.melderia.doctoronline.bean.Collection;
import com.melderia.doctoronline.util.DateUtils;

/**
 * 
 * 文件名：ActivityAdaperView.java
 * 描    述：活动adaper
 */
public class ActivityAdaperView {
    Context context;
    View view;
    View viewNor;
    View imgLayoutView;
    ImgViewLayout viewLayout;
    TextView textTitle;
    TextView textContent;
    TextView textCollect;
    TextView textRead;
    TextView textDate;
    ImageView imgCollect;
    View viewTop;
    TextView textTopTitle;
    ImageView imgTop;

    public ActivityAdaperView(Context context, View view) {
        this.context = context;
        this.view = view;
        // Both sub-layouts must exist in the passed view, because the lookups below call methods
        // on these results directly.
        viewNor = view.findViewById(R.id.view_nor);
        //图片布局
        imgLayoutView = viewNor.findViewById(R.id.view_img);
        // ImgViewLayout resolves its own image views from this block once; setData later only
        // feeds it lists of URLs.
        viewLayout = new ImgViewLayout(imgLayoutView);

        textTitle = (TextView) viewNor.findViewById(R.id.tv_title);
        textContent = (TextView) viewNor.findViewById(R.id.tv_content);
        textCollect = (TextView) viewNor.findViewById(R.id.tv_collect);
        textRead = (TextView) viewNor.findViewById(R.id.tv_read);
        textDate = (TextView) viewNor.findViewById(R.id.tv_date);
        imgCollect = (ImageView) viewNor.findViewById(R.id.img_collect);

        viewTop = view.findViewById(R.id.view_top);
        // view_top and view_nor both contain a tv_title, so each one is looked up inside its own
        // subtree to keep the two TextViews distinct.
        textTopTitle = (TextView) viewTop.findViewById(R.id.tv_title);
        imgTop = (ImageView) viewTop.findViewById(R.id.img_photo);
    }

    public void setData(final Collection collection) {
        // Only the exact value 1 selects the banner; any other value, such as 0, falls through to
        // the normal card.
        if (1 == collection.getPlacedtop()) {
            viewNor.setVisibility(View.GONE);
            viewTop.setVisibility(View.VISIBLE);
            textTopTitle.setText(collection.getTitle());
            // Glide ties the load to the context, shows activity_default until the top image
            // arrives, caches on disk and centre-crops into imgTop.
            Glide.with(context)
                    .load(collection.getTopimage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.activity_default)
                    .centerCrop()
                    .crossFade()
                    .into(imgTop);
        } else {
            // An empty small-image list hides the whole image block. Otherwise type 0 is passed,
            // so ImgViewLayout shows one large image for one URL or a row of up to three
            // thumbnails for more, with no video icon and no tap handlers.
            if (collection.getSmallimage().size() == 0) {
                imgLayoutView.setVisibility(View.GONE);
            } else {
                imgLayoutView.setVisibility(View.VISIBLE);
                viewLayout.initData(context, collection.getSmallimage(), 0);
            }
            // Items bound from the saved-items list always show the selected collect icon.
            imgCollect.setBackgroundResource(R.drawable.list_button_collect_sel);
            // Each branch gives both layouts an explicit visibility, so a recycled row that last
            // showed a banner does not keep showing it.
            viewNor.setVisibility(View.VISIBLE);
            viewTop.setVisibility(View.GONE);
            textTitle.setText(collection.getTitle());
            textContent.setText(collection.getContent());
            // Concatenating with an empty string hands the count to setText as text.
            textCollect.setText(collection.getPraisenumber() + "");
            textRead.setText(collection.getReadingnumber() + "");
            textDate.setText(DateUtils.getStandardDate(collection.getDate()));
        }
        // setOnClickListener replaces the previous handler, so the row always opens the entry
        // bound last; the parameter is final so the anonymous listener can capture it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ActivityDetailActivity.class);
                intent.putExtra("activityid", collection.getActivityid());
                context.startActivity(intent);
            }
        });
    }

    public void setData(final ActivityModule activityModule) {
        // This overload makes the same layout choice as the Collection one, except that it leaves
        // the collect icon as the layout or an earlier binding set it.
        if (1 == activityModule.getPlacedtop()) {
            viewNor.setVisibility(View.GONE);
            viewTop.setVisibility(View.VISIBLE);
            textTopTitle.setText(activityModule.getTitle());
            Glide.with(context)
                    .load(activityModule.getTopimage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.activity_default)
                    .centerCrop()
                    .crossFade()
                    .into(imgTop);
        } else {
            viewNor.setVisibility(View.VISIBLE);
            viewTop.setVisibility(View.GONE);
            if (activityModule.getSmallimage().size() == 0) {
                imgLayoutView.setVisibility(View.GONE);
            } else {
                imgLayoutView.setVisibility(View.VISIBLE);
                viewLayout.initData(context, activityModule.getSmallimage(), 0);
            }
            textTitle.setText(activityModule.getTitle());
            textContent.setText(activityModule.getContent());
            textCollect.setText(activityModule.getPraisenumber() + "");
            textRead.setText(activityModule.getReadingnumber() + "");
            textDate.setText(DateUtils.getStandardDate(activityModule.getDate()));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ActivityDetailActivity.class);
                intent.putExtra("activityid", activityModule.getActivityid());
                context.startActivity(intent);
            }
        });
    }
}
