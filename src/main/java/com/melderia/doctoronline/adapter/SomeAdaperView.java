/*
 * Binds one post row, held in an already inflated view, to either a Collection or a Some item. The
 * constructor looks up every subview once. Each setData call then fills the texts, loads the
 * author photo with Glide, shows or hides the image strip and replaces two click listeners. The
 * photo opens UserHomepageActivity with the author's userid and name, and the whole row opens
 * SomeDetailActivity with the item's saidid. The Collection binding also sets the collect icon,
 * and setData2 binds a Some exactly as setData(Some) does.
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
import com.melderia.doctoronline.bean.Collection;
import com.melderia.doctoronline.bean.Some;
import com.melderia.doctoronline.util.DateUtils;
import com.melderia.doctoronline.view.GlideCircleTransform;

/**
 * Holds no item of its own: the listeners capture the item passed to the last setData call, so
 * rebinding the same view to another item redirects both clicks.
 */
public class SomeAdaperView {
    Context context;
    View view;
    TextView textSomeContent;
    TextView textCollect, textRead, textDate, textComment, textName, textPosition;
    ImageView imgPhoto, imgCollect;
    LinearLayout llPerson;
    /**
     * Both instances wrap the same view_img container; the bindings below feed only viewLayout.
     */
    ImgViewLayout viewLayout, viewLayout2;
    View imgLayoutView;

    public SomeAdaperView(Context context, View view) {
        this.context = context;
        this.view = view;
        // Looked up once here and reused by every setData call, so the view must come from a
        // layout holding all these ids.
        imgLayoutView = view.findViewById(R.id.view_img);
        viewLayout = new ImgViewLayout(imgLayoutView);
        viewLayout2 = new ImgViewLayout(imgLayoutView);
        textSomeContent = (TextView) view.findViewById(R.id.tv_somecontent);
        textCollect = (TextView) view.findViewById(R.id.tv_collect);
        textRead = (TextView) view.findViewById(R.id.tv_read);
        textDate = (TextView) view.findViewById(R.id.tv_date);
        imgPhoto = (ImageView) view.findViewById(R.id.img_photo);
        textComment = (TextView) view.findViewById(R.id.tv_comment);
        textName = (TextView) view.findViewById(R.id.tv_name);
        textPosition = (TextView) view.findViewById(R.id.tv_position);
        llPerson = (LinearLayout) view.findViewById(R.id.ll_person);
        imgCollect = (ImageView) view.findViewById(R.id.img_collect);
    }

    public void setData(final Collection collection) {
        // The strip is hidden when the item has no images and otherwise filled from its
        // small-image list; both cases set visibility because the view may be reused after showing
        // another item's images.
        if (collection.getImage().size() == 0) {
            imgLayoutView.setVisibility(View.GONE);
        } else {
            imgLayoutView.setVisibility(View.VISIBLE);
            viewLayout.initData(context, collection.getSmallimage(), 0);
        }
        // Set for every Collection item; the Some bindings leave this icon untouched, so a view
        // reused after a Collection binding keeps it.
        imgCollect.setBackgroundResource(R.drawable.list_button_collect_sel);
        textSomeContent.setText(collection.getContent());
        // Empty-string concatenation makes the count a String for setText instead of a resource
        // id.
        textCollect.setText("" + collection.getPraisenumber());
        textRead.setText("" + collection.getReadingnumber());
        String time = DateUtils.getStandardDate(collection.getDate());
        textDate.setText(time);
        textComment.setText("" + collection.getCommentnumber());
        textName.setText(collection.getName());
        // Hospital and appellationid are joined by four spaces, e.g. "City Hospital" and "7" give
        // "City Hospital    7".
        textPosition.setText(collection.getHospital() + "    " + collection.getAppellationid());
        // Glide caches the photo on disk, shows photo_defaul while loading, fades the result in
        // and draws it through GlideCircleTransform.
        Glide.with(context)
                .load(collection.getPhoto())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.photo_defaul)
                .centerCrop()
                .crossFade()
                .transform(new GlideCircleTransform(context))
                .into(imgPhoto);
        // Each call replaces this listener, so a reused view opens the profile of the item bound
        // last.
        imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, UserHomepageActivity.class);
                intent.putExtra("userid", collection.getUserid());
                intent.putExtra("name", collection.getName());
                context.startActivity(intent);
            }
        });
        // The whole row opens the post, while a tap on the photo is handled by its own listener
        // instead.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SomeDetailActivity.class);
                intent.putExtra("saidid", collection.getSaidid());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Same steps as the Collection binding except that the collect icon is not touched.
     */
    public void setData(final Some some) {
        if (some.getImage().size() == 0) {
            imgLayoutView.setVisibility(View.GONE);
        } else {
            imgLayoutView.setVisibility(View.VISIBLE);
            viewLayout.initData(context, some.getSmallimage(), 0);
        }
        textSomeContent.setText(some.getContent());
        textCollect.setText("" + some.getPraisenumber());
        textRead.setText("" + some.getReadingnumber());
        String time = DateUtils.getStandardDate(some.getDate());
        textDate.setText(time);
        textComment.setText("" + some.getCommentnumber());
        textName.setText(some.getName());
        textPosition.setText(some.getHospital() + "    " + some.getAppellationid());
        Glide.with(context)
                .load(some.getPhoto())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.photo_defaul)
                .centerCrop()
                .crossFade()
                .transform(new GlideCircleTransform(context))
                .into(imgPhoto);
        imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, UserHomepageActivity.class);
                intent.putExtra("userid", some.getUserid());
                intent.putExtra("name", some.getName());
                context.startActivity(intent);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SomeDetailActivity.class);
                intent.putExtra("saidid", some.getSaidid());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Statement for statement the same as setData(Some); a change to one binding has to be copied
     * to the other to keep them alike.
     */
    public void setData2(final Some some) {
        if (some.getImage().size() == 0) {
            imgLayoutView.setVisibility(View.GONE);
        } else {
            imgLayoutView.setVisibility(View.VISIBLE);
            viewLayout.initData(context, some.getSmallimage(), 0);
        }
        textSomeContent.setText(some.getContent());
        textCollect.setText("" + some.getPraisenumber());
        textRead.setText("" + some.getReadingnumber());
        String time = DateUtils.getStandardDate(some.getDate());
        textDate.setText(time);
        textComment.setText("" + some.getCommentnumber());
        textName.setText(some.getName());
        textPosition.setText(some.getHospital() + "    " + some.getAppellationid());
        Glide.with(context)
                .load(some.getPhoto())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.photo_defaul)
                .centerCrop()
                .crossFade()
                .transform(new GlideCircleTransform(context))
                .into(imgPhoto);
        imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, UserHomepageActivity.class);
                intent.putExtra("userid", some.getUserid());
                intent.putExtra("name", some.getName());
                context.startActivity(intent);
            }
        });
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
