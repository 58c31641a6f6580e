/*
 * Pager adapter that serves pages from a fixed list of prepared fragments, index for index.
 */
package com.melderia.doctoronline.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 首页底部tab（NoScrollViewPager）的fragment adapter
 */
public class MyNoScrollPagerAdapter extends FragmentPagerAdapter {

    /**
     * Page i is fragments.get(i). FragmentPagerAdapter asks getItem only the first time a page is
     * shown and reattaches the existing fragment afterwards.
     */
    private ArrayList<Fragment> fragments;

    public MyNoScrollPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
