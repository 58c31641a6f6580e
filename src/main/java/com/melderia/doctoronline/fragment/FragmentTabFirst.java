/*
 * Hosts four list pages in a pager with swiping turned off, so page changes come only from the
 * four tab labels or from refresh. select keeps the tab highlight and the pager position in step.
 * refresh lets the caller jump to the posts or cases page after publishing and reload it.
 */
package com.melderia.doctoronline.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melderia.doctoronline.R;
import com.melderia.doctoronline.adapter.MyNoScrollPagerAdapter;
import com.melderia.doctoronline.view.NoScrollViewPager;

import java.util.ArrayList;

/**
 * 首页：病例、帖子、知识、活动四个列表页
 */
public class FragmentTabFirst extends Fragment implements View.OnClickListener {
    private NoScrollViewPager mViewPager;
    private TextView[] mTabs;
    private FragmentTabFirstCases mCases;
    private FragmentTabFirstSome mSome;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_layout_first, container, false);
        mTabs = new TextView[]{
                (TextView) view.findViewById(R.id.tab_cases),
                (TextView) view.findViewById(R.id.tab_some),
                (TextView) view.findViewById(R.id.tab_knowledge),
                (TextView) view.findViewById(R.id.tab_activity)};
        for (TextView tab : mTabs) {
            tab.setOnClickListener(this);
        }
        // The cases and posts pages are kept in fields because refresh calls them; the other two
        // are held only by the adapter.
        mCases = new FragmentTabFirstCases();
        mSome = new FragmentTabFirstSome();
        // List order defines the indexes select uses: 0 cases, 1 posts, 2 knowledge, 3 activity,
        // matching the order of mTabs.
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(mCases);
        fragments.add(mSome);
        fragments.add(new FragmentTabFirstKnowledge());
        fragments.add(new FragmentTabFirstActivity());
        mViewPager = (NoScrollViewPager) view.findViewById(R.id.first_pager);
        mViewPager.setAdapter(new MyNoScrollPagerAdapter(getChildFragmentManager(), fragments));
        mViewPager.setNoScroll(true);
        // An offscreen limit equal to the page count keeps all four pages alive once created, so
        // switching tabs does not rebuild them.
        mViewPager.setOffscreenPageLimit(fragments.size());
        select(0);
        return view;
    }

    // 切换到第index个列表页
    private void select(int index) {
        for (int i = 0; i < mTabs.length; i++) {
            // Exactly one tab is marked selected and colored; an index outside 0 to 3 leaves every
            // tab unselected.
            mTabs[i].setSelected(i == index);
            mTabs[i].setTextColor(getResources().getColor(i == index ? R.color.scr_tab_selected : R.color.text_dark));
        }
        // Passing false switches pages without the slide animation.
        mViewPager.setCurrentItem(index, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_cases:
                select(0);
                break;
            case R.id.tab_some:
                select(1);
                break;
            case R.id.tab_knowledge:
                select(2);
                break;
            case R.id.tab_activity:
                select(3);
                break;
            default:
                break;
        }
    }

    /**
     * 发布后刷新：1 帖子，2 病例（SendEvent.type）
     */
    public void refresh(int type) {
        // Types other than 1 and 2 do nothing.
        if (type == 1) {
            select(1);
            // The reload is skipped while the page has no view yet, but the pager is still moved
            // to it.
            if (mSome.getView() != null) {
                mSome.refresh();
            }
        } else if (type == 2) {
            select(0);
            if (mCases.getView() != null) {
                mCases.refresh();
            }
        }
    }
}
