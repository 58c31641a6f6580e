/*
 * Builds an endlessly scrolling banner from a list of Banner objects, each shown as one full-size
 * ImageView page. A row of dot views in group tracks the current banner, and a tap on a page opens
 * the detail screen that the banner's type selects. The pager reports a huge item count and maps
 * each position back onto the page views modulo their count, reusing the same views instead of
 * creating new ones. Call setData after construction and whenever the banner list changes; it
 * rebuilds pages, dots, adapter and listener from scratch. onPageSelected writes num, which
 * setData reads to choose the highlighted dot.
 */
package com.melderia.doctoronline.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melderia.doctoronline.R;
import com.melderia.doctoronline.activity.ActivityDetailActivity;
import com.melderia.doctoronline.activity.CasesDetailActivity;
import com.melderia.doctoronline.activity.KnowledgeDetailActivity;
import com.melderia.doctoronline.activity.PlayerActivity;
import com.melderia.doctoronline.activity.SomeDetailActivity;
import com.melderia.doctoronline.bean.Banner;
import com.melderia.doctoronline.config.Constants;
import com.melderia.doctoronline.util.DensityUtils;
import com.melderia.doctoronline.view.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class MyAutoScrollPagerUtil {

    private Context context;

    private AutoScrollViewPager viewPager;
    private ViewGroup group;
    private ImageView imageView;

    private ImageView[] imageViews;
    private List<ImageView> mViewlist = new ArrayList<ImageView>();
    private List<Banner> mBannerlist = new ArrayList<Banner>();
    /**
     * Raw pager position from the last onPageSelected, not reduced modulo; it starts at 0, so the
     * first build highlights the first dot.
     */
    private int num = 0;

    public MyAutoScrollPagerUtil(Context context, List<Banner> mBannerlist, AutoScrollViewPager viewPager, ViewGroup group) {
        this.context = context;
        this.mBannerlist = mBannerlist;
        this.viewPager = viewPager;
        this.group = group;
    }

    public void setData() {
        mViewlist = new ArrayList<ImageView>();
        group.removeAllViews();
        int i = 0;

        // Two banners are doubled to four pages (banners 0, 1, 0, 1): with two views, the pages
        // either side of the current one would map to the same view. With four, positions p-1, p
        // and p+1 get distinct views.
        if (mBannerlist.size() == 2) {
            for (; i < 4; i++) {
                mViewlist.add(getImageView(i % 2, true));
            }
        } else {
            for (; i < mBannerlist.size(); i++) {
                mViewlist.add(getImageView(i, false));
            }
        }

        // With a single page no dots are shown.
        if (mViewlist.size() > 1) {
            group.setVisibility(View.VISIBLE);
        } else {
            group.setVisibility(View.GONE);
        }

        // Two banners still get only two dots even though four pages exist.
        if (mBannerlist.size() == 2) {
            imageViews = new ImageView[2];
        } else {
            imageViews = new ImageView[mViewlist.size()];
        }
        for (i = 0; i < mViewlist.size(); i++) {
            // Stops after the second dot in the doubled case, matching the two-slot array.
            if (mBannerlist.size() == 2 && i > 1) {
                break;
            }
            imageView = new ImageView(context);
            // Each dot is a 9 dp square with a 9 dp gap to its right.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dip2px(context, 9), DensityUtils.dip2px(context, 9));
            layoutParams.setMargins(0, 0, DensityUtils.dip2px(context, 9), 0);
            imageView.setLayoutParams(layoutParams);
            imageViews[i] = imageView;

            if (i == num) {
                imageViews[i].setBackgroundResource(R.drawable.adv_dot_select);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.adv_dot_normal);
            }
            group.addView(imageView);
        }

        viewPager.setAdapter(new MyAdapter());
        viewPager.setOnPageChangeListener(new MyListener());
        viewPager.setInterval(3000);
        // Starting far from 0 lets the user scroll backwards a long way, and because the start is
        // a multiple of the page count it maps to page 0; for 3 banners it starts at 3000. With
        // one page the count is 1, and ViewPager clamps the item to 0.
        viewPager.setCurrentItem(mViewlist.size() * 1000);
        viewPager.setStopScrollWhenTouch(true);
        viewPager.setBorderAnimation(true);
        viewPager.setScrollDurationFactor(2);
        viewPager.startAutoScroll();
        // No more live pages than page views, or two pages would need the same view: for example,
        // 6 banners keep 2 pages on each side, 5 keep 2; 1 banner gives 0.
        viewPager.setOffscreenPageLimit((mViewlist.size() - 1) / 2);
    }

    /**
     * Reports Integer.MAX_VALUE items when there is more than one page, so scrolling never reaches
     * an end, and one item otherwise. The banner list must be non-empty, since instantiateItem
     * takes the position modulo the page count.
     */
    class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            if (mViewlist.size() == 1) {
                return mViewlist.size();
            }
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * Pages are never removed here; a view stays in the pager until instantiateItem needs it
         * for another position and detaches it first.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Maps the virtual position onto a real page, e.g. 3 pages and position 3001 give page
            // 1.
            ImageView view = mViewlist.get(position % mViewlist.size());
            ViewParent vp = view.getParent();
            // A view can have only one parent, so one still attached from an earlier position is
            // removed before being added again; the parent is assumed to be the pager itself.
            if (vp != null) {
                ViewPager parent = (ViewPager) container;
                parent.removeView(view);
            }
            ((ViewPager) container).addView(view, 0);
            // The view itself is the page key, which is why isViewFromObject compares by identity.
            return view;
        }
    }

    /**
     * position is an index into the banner list, not a pager position; the returned view keeps it
     * as its tag and in its click handler.
     */
    public ImageView getImageView(final int position, final boolean isDouble) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewPager.LayoutParams.MATCH_PARENT,
                ViewPager.LayoutParams.MATCH_PARENT));
        // FIT_XY stretches the image to fill the page regardless of its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(context).load(mBannerlist.get(position).getUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.imgbig_default).crossFade().into(imageView);
        imageView.setTag(position);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type checks are separate ifs, so a banner whose type matches none of the
                // four constants does nothing when tapped.
                if (Constants.TYPE_DISEASE == mBannerlist.get(position).getType()) {//病案
                    Intent intent = new Intent(context, CasesDetailActivity.class);
                    intent.putExtra("diseaseid", mBannerlist.get(position).getTypeid());
                    context.startActivity(intent);
                }
                if (Constants.TYPE_SOME == mBannerlist.get(position).getType()) {//说一说

                    Intent intent = new Intent(context, SomeDetailActivity.class);
                    intent.putExtra("saidid", mBannerlist.get(position).getTypeid());
                    context.startActivity(intent);
                }
                if (Constants.TYPE_KNOWLEDGE == mBannerlist.get(position).getType()) {//健康与知识
                    // Knowledge banners of knowledgetype 1 open the player; others open the
                    // article detail.
                    if (1 == mBannerlist.get(position).getKnowledgetype()) {//音频详情
                        Intent intent = new Intent(context, PlayerActivity.class);
                        intent.putExtra("knowledgeid", mBannerlist.get(position).getTypeid());
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, KnowledgeDetailActivity.class);
                        intent.putExtra("knowledgeid", mBannerlist.get(position).getTypeid());
                        context.startActivity(intent);
                    }
                }
                if (Constants.TYPE_ACTIVITY == mBannerlist.get(position).getType()) {//活动
                    Intent intent = new Intent(context, ActivityDetailActivity.class);
                    intent.putExtra("activityid", mBannerlist.get(position).getTypeid());
                    context.startActivity(intent);

                }
            }
        });
        return imageView;
    }

    /**
     * 页面滑动监听
     */
    class MyListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float arg1, int arg2) {

        }

        /**
         * Reduces the raw position to a dot index and highlights it: with 2 banners, position 4003
         * gives 4003 % 4 = 3, then 3 % 2 = 1, the second dot.
         */
        @Override
        public void onPageSelected(int position) {
            num = position;
            position = position % (mViewlist.size());
            if (mBannerlist.size() == 2) {//只有两个元素会出现四个元素且2,4相同,1,3相等   0-1  2-3  4-5  6-7
                position = position % 2;
            }
            // Each pass sets the chosen dot to selected and every other dot to normal, so exactly
            // one dot ends up selected.
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[position].setBackgroundResource(R.drawable.adv_dot_select);
                if (position != i) {
                    imageViews[i].setBackgroundResource(R.drawable.adv_dot_normal);
                }
            }
        }
    }
}
