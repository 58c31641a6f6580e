/*
 * Shows a swipeable gallery of images loaded from URLs. initNewView reads the URL "list" and the
 * start index "num" from the arguments and builds one PhotoView per URL with Glide. It then hands
 * those prebuilt views to ViewPagerAdapter, which only attaches and detaches them. Tapping any
 * photo finishes the host activity.
 */
package com.melderia.doctoronline.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melderia.doctoronline.R;
import com.melderia.doctoronline.base.BaseFragment;
import com.melderia.doctoronline.zoom.HackyViewPager;
import com.melderia.doctoronline.zoom.PhotoView;
import com.melderia.doctoronline.zoom.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;

public class PhotoDetailViewpagerFragment extends BaseFragment{
	private HackyViewPager mViewPager;
	private List<View> listView = new ArrayList<View>();
	private ArrayList<String> stringArrayList = new ArrayList<String>();
	/**
	 * Stays 0 when no arguments are given, so the pager opens on the first image.
	 */
	private int currentItem = 0 ;
	
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_layout_photoview_detail, null);
		return view;
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initNewView() {
		Bundle bundle = getArguments();
		if(bundle != null){
			stringArrayList = bundle.getStringArrayList("list");
			currentItem = bundle.getInt("num");
		}
		
		// Views are built once, here, and reused by the adapter for the life of the pager.
		listView = new ArrayList<View>();
		for (int i = 0; i < stringArrayList.size(); i++) {
			PhotoView imageView1 = new PhotoView(context);
			// DiskCacheStrategy.ALL keeps both the downloaded source and the resized result on
			// disk, so swiping back to a page reloads from cache.
			Glide.with(context).load(stringArrayList.get(i)).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(imageView1);
			imageView1.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					getActivity().finish();
				}
			});
			listView.add(imageView1);
		}
		mViewPager = (HackyViewPager) view.findViewById(R.id.viewpager_img_detail);		
		mViewPager.setAdapter(new ViewPagerAdapter(listView));
		// Called after setAdapter so the pager already knows the page count when it moves to the
		// start index.
		mViewPager.setCurrentItem(currentItem);
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * 功能：数据的适配器
	 *
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		/**
		 * The same list built in initNewView; each position maps to one fixed view.
		 */
		private List<View> pages;
		
		public ViewPagerAdapter(List<View> lists) {
			pages = lists;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(pages.get(position));
			// The view itself is returned as the page key, which is what isViewFromObject compares
			// against.
			return pages.get(position);
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity comparison holds because instantiateItem returns the very view it added.
			return arg0 == arg1;
		}
	}
}
