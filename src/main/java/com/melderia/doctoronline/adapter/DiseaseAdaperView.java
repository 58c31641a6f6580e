/*
 * Binds one disease case card: an optional image block, praise, read and comment counts, a
 * formatted date, the author's name, hospital and title line, and an avatar. Two setData overloads
 * fill the same views, one from a saved-item record and one from a case record; only the
 * saved-item version also sets the collect icon. Each call replaces two click handlers, so the
 * avatar opens the author's homepage and the rest of the card opens the case detail screen for the
 * item bound last. The constructor must run on a view that contains every id it looks up.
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
import com.melderia.doctoronline.activity.CasesDetailActivity;
import com.melderia.doctoronline.activity.UserHomepageActivity;
import com.melderia.doctoronline.bean.Collection;
import com.melderia.doctoronline.bean.Disease;
import com.melderia.doctoronline.util.DateUtils;
import com.melderia.doctoronline.view.GlideCircleTransform;

/**
 * 
 * 文件名：DiseaseAdaperView.java
 * 描    述：病种adaper
 */
public class DiseaseAdaperView {
    Context context;
    View view;
    View imgLayoutView;
    ImgViewLayout viewLayout;
    TextView textDiseaseTitle;
    TextView textDiseaseContent;
    TextView textCollect;
    TextView textRead;
    TextView textDate;
    ImageView imgPhoto;
    TextView textComment;
    TextView textName;
    TextView textPosition;
    ImageView imgCollect;

    public DiseaseAdaperView(Context context, View view) {
        this.context = context;
        this.view = view;
        //图片布局
        imgLayoutView = view.findViewById(R.id.view_img);
        viewLayout = new ImgViewLayout(imgLayoutView);

        //图片布局
        imgLayoutView = view.findViewById(R.id.view_img);
        viewLayout = new ImgViewLayout(imgLayoutView);
        textDiseaseTitle = (TextView) view.findViewById(R.id.tv_diseasetitle);
        textDiseaseContent = (TextView) view.findViewById(R.id.tv_diseasecontent);
        textCollect = (TextView) view.findViewById(R.id.tv_collect);
        textRead = (TextView) view.findViewById(R.id.tv_read);
        textDate = (TextView) view.findViewById(R.id.tv_date);
        imgPhoto = (ImageView) view.findViewById(R.id.img_photo);
        textComment = (TextView) view.findViewById(R.id.tv_comment);
        textName = (TextView) view.findViewById(R.id.tv_name);
        textPosition = (TextView) view.findViewById(R.id.tv_position);
        imgCollect = (ImageView) view.findViewById(R.id.img_collect);
    }

    public void setData(final Collection collection) {
        // An empty report-image list hides the image block. Otherwise ImgViewLayout gets type 0
        // and shows one large image or up to three thumbnails, with no video icon and no tap
        // handlers.
        if (collection.getReportimage().size() == 0) {
            imgLayoutView.setVisibility(View.GONE);
        } else {
            imgLayoutView.setVisibility(View.VISIBLE);
            viewLayout.initData(context, collection.getSmallimage(), 0);
        }
        // Cards in the saved-items list always show the selected collect icon.
        imgCollect.setBackgroundResource(R.drawable.list_button_collect_sel);
        textCollect.setText(collection.getPraisenumber() + "");
        textRead.setText(collection.getReadingnumber() + "");
        // DateUtils.getStandardDate turns the stored date into display text before it is set.
        String time = DateUtils.getStandardDate(collection.getDate());
        textDate.setText(time);
        textComment.setText(collection.getCommentnumber() + "");
        textName.setText(collection.getName());
        // Hospital and appellation id are joined by four spaces on one line; for example, 'City
        // Hospital' and '3' display as 'City Hospital    3'.
        textPosition.setText(collection.getHospital() + "    " + collection.getAppellationid());
        textDiseaseTitle.setText(collection.getTitle());
        textDiseaseContent.setText(collection.getDiseasehistory());
        // Glide shows photo_defaul while loading, caches on disk and centre-crops, then applies
        // GlideCircleTransform before the image is set on imgPhoto.
        Glide.with(context)
                .load(collection.getPhoto())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.photo_defaul)
                .centerCrop()
                .crossFade()
                .transform(new GlideCircleTransform(context))
                .into(imgPhoto);
        // The avatar has its own handler, so a tap on it opens UserHomepageActivity with the
        // author's user id and name rather than the case.
        imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserHomepageActivity.class);
                intent.putExtra("userid", collection.getUserid());
                intent.putExtra("name", collection.getName());
                context.startActivity(intent);
            }
        });
        // A tap anywhere else on the card opens CasesDetailActivity keyed by diseaseid.
        // setOnClickListener replaces the handler from the previous binding, which matters because
        // the list recycles this view.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CasesDetailActivity.class);
                intent.putExtra("diseaseid", collection.getDiseaseid());
                context.startActivity(intent);
            }
        });
    }

    /**
     * This overload runs the same steps as the saved-item one but does not touch the collect icon,
     * which keeps whatever the layout or a previous binding set.
     */
    public void setData(final Disease disease) {
        if (disease.getReportimage().size() == 0) {
            imgLayoutView.setVisibility(View.GONE);
        } else {
            imgLayoutView.setVisibility(View.VISIBLE);
            viewLayout.initData(context, disease.getSmallimage(), 0);
        }
        textCollect.setText(disease.getPraisenumber() + "");
        textRead.setText(disease.getReadingnumber() + "");
        String time = DateUtils.getStandardDate(disease.getDate());
        textDate.setText(time);
        textComment.setText(disease.getCommentnumber() + "");
        textName.setText(disease.getName());
        textPosition.setText(disease.getHospital() + "    " + disease.getAppellationid());
        textDiseaseTitle.setText(disease.getTitle());
        textDiseaseContent.setText(disease.getDiseasehistory());
        Glide.with(context)
                .load(disease.getPhoto())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.photo_defaul)
                .centerCrop()
                .crossFade()
                .transform(new GlideCircleTransform(context))
                .into(imgPhoto);
        imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserHomepageActivity.class);
                intent.putExtra("userid", disease.getUserid());
                intent.putExtra("name", disease.getName());
                context.startActivity(intent);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CasesDetailActivity.class);
                intent.putExtra("diseaseid", disease.getDiseaseid());
                context.startActivity(intent);
            }
        });
    }
}
