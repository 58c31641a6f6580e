/*
 * Shows a list of image URLs in one of two arrangements inside a shared image block: a single
 * large image, optionally with a video play icon, or a row of up to three square thumbnails. The
 * constructor resolves the block's children once. initData is then called on each bind, chooses
 * the arrangement from the type and the list size, and loads each URL with Glide. Only type 3
 * attaches tap handlers, which open PhotoDetailViewpagerActivity with the whole list and the index
 * of the tapped image.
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

/**
 * 
 * 文件名：ImgViewLayout.java
 * 描    述：常用列表图片变化的显示
 */
public class ImgViewLayout {
    private ImageView img_player;
    private ImageView imgBig;
    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    private LinearLayout llImg;
    private FrameLayout frame_img;

    //传入一个布局
    public ImgViewLayout(View view) {
        img_player = (ImageView) view.findViewById(R.id.img_player);
        imgBig = (ImageView) view.findViewById(R.id.img_big);
        img1 = (ImageView) view.findViewById(R.id.img1);
        img2 = (ImageView) view.findViewById(R.id.img2);
        img3 = (ImageView) view.findViewById(R.id.img3);
        llImg = (LinearLayout) view.findViewById(R.id.ll_img);
        frame_img = (FrameLayout) view.findViewById(R.id.frame_img);
    }

    //配置图片需要的参数，顺便赋值
    public void initData(final Context context, final ArrayList<String> list, int type) {
        // A null list leaves every view exactly as the previous binding left it.
        if (list != null) {
            // Type 1 takes the large-image path with the play icon whatever the list size. The
            // list must hold at least one URL, because only index 0 is read and get(0) on an empty
            // list throws.
            if (type == 1) {
                frame_img.setVisibility(View.VISIBLE);//大图片
                imgBig.setVisibility(View.VISIBLE);
                llImg.setVisibility(View.GONE);
                img_player.setVisibility(View.VISIBLE);//播放视频图标显示
                Glide.with(context)
                        .load(list.get(0))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.imgbig_default)
                        .centerCrop()
                        .crossFade()
                        .into(imgBig);
            } else {
                // The three size checks are separate ifs, and an empty list matches none of them
                // and changes nothing. One URL shows only the large image. Two URLs show the
                // thumbnail row with img3 hidden. Three or more also run the third block and show
                // img3; for example, five URLs load indices 0, 1 and 2 and ignore the rest.
                if (list.size() == 1) { // 只有一张图片
                    frame_img.setVisibility(View.VISIBLE);
                    imgBig.setVisibility(View.VISIBLE);
                    llImg.setVisibility(View.GONE);
                    img_player.setVisibility(View.GONE);//播放视频图标隐藏
                    Glide.with(context)
                            .load(list.get(0))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.imgbig_default)
                            .centerCrop()
                            .crossFade()
                            .into(imgBig);
                }
                if (list.size() > 1) { // 有两张或以上图片
                    frame_img.setVisibility(View.GONE);
                    imgBig.setVisibility(View.GONE);
                    llImg.setVisibility(View.VISIBLE);
                    img_player.setVisibility(View.GONE);
                    Glide.with(context)
                            .load(list.get(0))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.square_default)
                            .centerCrop()
                            .crossFade()
                            .into(img1);
                    Glide.with(context)
                            .load(list.get(1))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.square_default)
                            .centerCrop()
                            .crossFade()
                            .into(img2);
                    // img3 is hidden here first and shown again below only when a third URL
                    // exists, so a recycled row that last had three images does not keep a stale
                    // third one.
                    img3.setVisibility(View.GONE);
                }
                if (list.size() > 2) { // 有三张或三张以上图片
                    Glide.with(context)
                            .load(list.get(2))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop()
                            .placeholder(R.drawable.square_default)
                            .crossFade()
                            .into(img3);
                    img3.setVisibility(View.VISIBLE);
                }
                // Tap handlers are set only for type 3, and other types leave any handlers from an
                // earlier binding in place. Each handler passes the whole list plus its own start
                // index: img1, img2 and img3 send 0, 1 and 2, and imgBig sends 0.
                if (type == 3) {
                    img1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转到图片详情页面
                            Intent intent = new Intent(context, PhotoDetailViewpagerActivity.class);
                            // The list goes in as a string array list extra under "list", with the
                            // index of the tapped image under "num".
                            intent.putStringArrayListExtra("list", list);
                            intent.putExtra("num", 0);
                            context.startActivity(intent);
                        }
                    });
                    img2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转到图片详情页面
                            Intent intent = new Intent(context, PhotoDetailViewpagerActivity.class);
                            intent.putStringArrayListExtra("list", list);
                            intent.putExtra("num", 1);
                            context.startActivity(intent);
                        }
                    });
                    img3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转到图片详情页面
                            Intent intent = new Intent(context, PhotoDetailViewpagerActivity.class);
                            intent.putStringArrayListExtra("list", list);
                            intent.putExtra("num", 2);
                            context.startActivity(intent);
                        }
                    });
                    // imgBig is the view used for single-URL lists, so index 0 is the only image
                    // it can show.
                    imgBig.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转到图片详情页面
                            Intent intent = new Intent(context, PhotoDetailViewpagerActivity.class);
                            intent.putStringArrayListExtra("list", list);
                            intent.putExtra("num", 0);
                            context.startActivity(intent);
                        }
                    });
                }

            }

        }
    }
}
