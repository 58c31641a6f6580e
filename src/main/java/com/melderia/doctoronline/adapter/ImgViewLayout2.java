/*
 * Fills an image area from a list of image URLs, loading each through Glide with full disk caching
 * and a placeholder. One URL goes into a single large image, and two or more go into a row of
 * thumbnails that shows the first three. When type is 1, tapping any image opens
 * PhotoDetailViewpagerActivity with originList and the index of the tapped slot. The constructor
 * looks up every child view once, so the view passed to it must contain all the ids used, and
 * later calls reuse those references. This lets one instance be rebound to new data, and initData
 * and initData2 differ only in the large image's placeholder.
 */
package com.melderia.doctoronline.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melderia.doctoronline.R;
import com.melderia.doctoronline.activity.PhotoDetailViewpagerActivity;

import java.util.ArrayList;

public class ImgViewLayout2 {
    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    private ImageView imgBig;
    /**
     * Looked up here but only ever hidden by the init methods.
     */
    private ImageView img_player;
    private LinearLayout llImg;
    private FrameLayout frame_img;

    public ImgViewLayout2(View view) {
        img_player = (ImageView) view.findViewById(R.id.img_player);
        imgBig = (ImageView) view.findViewById(R.id.img_big);
        img1 = (ImageView) view.findViewById(R.id.img1);
        img2 = (ImageView) view.findViewById(R.id.img2);
        img3 = (ImageView) view.findViewById(R.id.img3);
        llImg = (LinearLayout) view.findViewById(R.id.ll_img);
        frame_img = (FrameLayout) view.findViewById(R.id.frame_img);
    }

    /**
     * A null list leaves every view as it was. An empty list matches none of the size branches, so
     * visibilities and images stay from the previous call, yet with type 1 the click listeners are
     * still attached. Lists longer than three show only their first three URLs.
     */
    public void initData(final Context context, final ArrayList<String> list, final ArrayList<String> originList, int type) {
        if (list != null) {
            // Single image: show the large frame and hide the thumbnail row; the thumbnails keep
            // whatever they loaded before but are not visible.
            if (list.size() == 1) {
                frame_img.setVisibility(View.VISIBLE);
                imgBig.setVisibility(View.VISIBLE);
                llImg.setVisibility(View.GONE);
                img_player.setVisibility(View.GONE);
                Glide.with(context).load(list.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.imgbig_some).centerCrop().crossFade().into(imgBig);
            }
            // This branch hides img3 and the next one shows it again, so the order matters:
            // swapped, three or more URLs would leave the third thumbnail hidden. For example,
            // size 2 shows img1 and img2 only, while size 5 shows img1 to img3 with URLs 0 to 2.
            if (list.size() > 1) {
                frame_img.setVisibility(View.GONE);
                imgBig.setVisibility(View.GONE);
                llImg.setVisibility(View.VISIBLE);
                img_player.setVisibility(View.GONE);

                Glide.with(context).load(list.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.square_default).centerCrop().crossFade().into(img1);
                Glide.with(context).load(list.get(1)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.square_default).centerCrop().crossFade().into(img2);
                img3.setVisibility(View.GONE);
            }
            if (list.size() > 2) {
                Glide.with(context).load(list.get(2)).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().placeholder(R.drawable.square_default).crossFade().into(img3);
                img3.setVisibility(View.VISIBLE);
            }
            // Listeners are attached only for type 1; for other types any listener set by an
            // earlier call on these views stays in place.
            if (1 == type) {
                img1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PhotoDetailViewpagerActivity.class);
                        // The pager gets originList rather than the displayed list, and num is the
                        // start index within it, so tapping img2 opens at position 1 of
                        // originList.
                        intent.putStringArrayListExtra("list", originList);
                        intent.putExtra("num", 0);
                        context.startActivity(intent);

                    }
                });
                img2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(context, PhotoDetailViewpagerActivity.class);
                        intent.putStringArrayListExtra("list", originList);
                        intent.putExtra("num", 1);
                        context.startActivity(intent);
                    }
                });
                img3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PhotoDetailViewpagerActivity.class);
                        intent.putStringArrayListExtra("list", originList);
                        intent.putExtra("num", 2);
                        context.startActivity(intent);
                    }
                });
                // The large image only appears when one URL is given, which is item 0, hence start
                // index 0.
                imgBig.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PhotoDetailViewpagerActivity.class);
                        intent.putStringArrayListExtra("list", originList);
                        intent.putExtra("num", 0);
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Same flow as initData; only the placeholder for the single large image differs, so a change
     * to one method's logic usually has to be repeated here.
     */
    public void initData2(final Context context, final ArrayList<String> list, final ArrayList<String> originList, int type) {
        if (list != null) {
            if (list.size() == 1) {
                frame_img.setVisibility(View.VISIBLE);
                imgBig.setVisibility(View.VISIBLE);
                llImg.setVisibility(View.GONE);
                img_player.setVisibility(View.GONE);
                Glide.with(context).load(list.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.imgbig_default).centerCrop().crossFade().into(imgBig);
            }
            if (list.size() > 1) {
                frame_img.setVisibility(View.GONE);
                imgBig.setVisibility(View.GONE);
                llImg.setVisibility(View.VISIBLE);
                img_player.setVisibility(View.GONE);

                Glide.with(context).load(list.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.square_default).centerCrop().crossFade().into(img1);
                Glide.with(context).load(list.get(1)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.square_default).centerCrop().crossFade().into(img2);
                img3.setVisibility(View.GONE);
            }
            if (list.size() > 2) {
                Glide.with(context).load(list.get(2)).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().placeholder(R.drawable.square_default).crossFade().into(img3);
                img3.setVisibility(View.VISIBLE);
            }
            if (1 == type) {
                img1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PhotoDetailViewpagerActivity.class);
                        intent.putStringArrayListExtra("list", originList);
                        intent.putExtra("num", 0);
                        context.startActivity(intent);

                    }
                });
                img2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(context, PhotoDetailViewpagerActivity.class);
                        intent.putStringArrayListExtra("list", originList);
                        intent.putExtra("num", 1);
                        context.startActivity(intent);
                    }
                });
                img3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PhotoDetailViewpagerActivity.class);
                        intent.putStringArrayListExtra("list", originList);
                        intent.putExtra("num", 2);
                        context.startActivity(intent);
                    }
                });
                imgBig.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PhotoDetailViewpagerActivity.class);
                        intent.putStringArrayListExtra("list", originList);
                        intent.putExtra("num", 0);
                        context.startActivity(intent);
                    }
                });
            }
        }
    }
}
