/*
 * Pager adapter that adds one title per page on top of the fragment list. TabLayout uses these
 * titles as its tab labels.
 */
package com.melderia.doctoronline.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * 带标题的fragment adapter，TabLayout.setupWithViewPager 从 getPageTitle 取tab文字
 */
public class ViewpagerFragmentAdapter extends MyNoScrollPagerAdapter {

    private String[] titles;

    public ViewpagerFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
        super(fm, fragments);
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles must have at least as many entries as there are fragments, or this index fails.
        return titles[position];
    }
}
