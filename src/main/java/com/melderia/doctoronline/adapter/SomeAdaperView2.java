/*
 * Binds one Some item to an already inflated row view. It works like the single-item binding of
 * SomeAdaperView, but passes the full image list twice to ImgViewLayout2 instead of the small
 * images. Subviews are found once in the constructor. setData then fills the texts, loads the
 * author photo with Glide and replaces the photo and row click listeners, which open
 * UserHomepageActivity and SomeDetailActivity.
 */
package com.melderia.doctoronline.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melderia.doctoronline.R;
import com.melderia.doctoronline.activity.SomeDetailActivity;
import com.melderia.doctoronline.activity.UserHomepageActivity;
import com.melderia.doctoronline.bean.Some;
import com.melderia.doctoronline.util.DateUtils;
import com.melderia.doctoronline.view.GlideCircleTransform;

public class SomeAdaperView2 {
    Context context;
    View view;
    TextView textSomeContent;
    TextView textCollect, textRead, textDate, textComment, textName, textPosition;
    ImageView imgPhoto;
    LinearLayout llPerson;
    View imgLayoutView;
    /**
     * Built in the constructor over the same view_img container whose visibility setData toggles.
     */
    ImgViewLayout2 viewLayout2;

    public SomeAdaperView2(Context context, View view) {
        this.context = context;
        this.view = view;
        imgLayoutView = view.findViewById(R.id.view_img);
        viewLayout2 = new ImgViewLayout2(imgLayoutView);
        textSomeContent = (TextView) view.findViewById(R.id.tv_somecontent);
        textCollect = (TextView) view.findViewById(R.id.tv_collect);
        textRead = (TextView) view.findViewById(R.id.tv_read);
        textDate = (TextView) view.findViewById(R.id.tv_date);
        imgPhoto = (ImageView) view.findViewById(R.id.img_photo);
        textComment = (TextView) view.findViewById(R.id.tv_comment);
        textName = (TextView) view.findViewById(R.id.tv_name);
        textPosition = (TextView) view.findViewById(R.id.tv_position);
        llPerson = (LinearLayout) view.findViewById(R.id.ll_person);
    }

    public void setData(final Some some) {
        // Visibility is set either way so a reused view does not keep showing a previous item's
        // images.
        if (some.getImage().size() == 0) {
            imgLayoutView.setVisibility(View.GONE);
        } else {
            imgLayoutView.setVisibility(View.VISIBLE);
            viewLayout2.initData(context, some.getImage(), some.getImage(), 0);
        }
        textSomeContent.setText(some.getContent());
        // Prefixing an empty string gives setText a String rather than a number it would treat as
        // a resource id.
        textCollect.setText("" + some.getPraisenumber());
        textRead.setText("" + some.getReadingnumber());
        String time = DateUtils.getStandardDate(some.getDate());
        textDate.setText(time);
        textComment.setText("" + some.getCommentnumber());
        textName.setText(some.getName());
        // Four spaces separate the hospital from the appellationid.
        textPosition.setText(some.getHospital() + "    " + some.getAppellationid());
        // Glide shows photo_defaul until the author photo loads and caches it on disk.
        Glide.with(context)
                .load(some.getPhoto())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.photo_defaul)
                .centerCrop()
                .crossFade()
                .transform(new GlideCircleTransform(context))
                .into(imgPhoto);
        // Both listeners capture this call's item; binding another item replaces them.
        imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, UserHomepageActivity.class);
                intent.putExtra("userid", some.getUserid());
                intent.putExtra("name", some.getName());
                context.startActivity(intent);
            }
        });
        // A tap on the photo is handled by its own listener and does not also open the post.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SomeDetailActivity.class);
                intent.putExtra("saidid", some.getSaidid());
                context.startActivity(intent);
            }
        });
    }
}
