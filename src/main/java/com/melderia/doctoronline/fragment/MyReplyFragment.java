/*
 * Holds two reply lists under tabs: the user's own replies (MyReplyFragment1) and replies to the
 * user (ReplyMeFragment). The lists sit in a NoScrollViewPager linked to a TabLayout. The title
 * bar shows a back button that finishes the activity and hides its right-hand button.
 */
package com.melderia.doctoronline.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melderia.doctoronline.R;
import com.melderia.doctoronline.adapter.ViewpagerFragmentAdapter;
import com.melderia.doctoronline.base.BaseFragment;
import com.melderia.doctoronline.view.NoScrollViewPager;

import java.util.ArrayList;

public class MyReplyFragment extends BaseFragment {

    private View mTitleView;
    private TextView mTvTitle, mTvRight;
    private LinearLayout mLlBack;

    private NoScrollViewPager mNoScrollViewPager;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private TabLayout mTabLayout;
    private MyReplyFragment1 myReplyFragment;
    private ReplyMeFragment replyMeFragment;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_layout_myreply, null);
        return view;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initNewView() {
        initTitleView();
    }

    private void initTitleView() {
        mTitleView = view.findViewById(R.id.view_title);
        mTvTitle = (TextView) mTitleView.findViewById(R.id.text_title);
        mTvTitle.setText(R.string.myreply);
        mLlBack = (LinearLayout) mTitleView.findViewById(R.id.ll_back);
        mLlBack.setVisibility(View.VISIBLE);
        mLlBack.setOnClickListener(this);
        mTvRight = (TextView) mTitleView.findViewById(R.id.text_custom);
        mTvRight.setText(R.string.edit);
        mTvRight.setOnClickListener(this);
        mTvRight.setVisibility(View.GONE);

        // The titles are passed to the adapter together with mFragments, so their order follows
        // the add order below.
        String[] titles = {"我回复过的", "回复过我的"};
        mTabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        mNoScrollViewPager = (NoScrollViewPager) view.findViewById(R.id.no_scroll_pager);
        myReplyFragment = new MyReplyFragment1();
        replyMeFragment = new ReplyMeFragment();
        mFragments.add(myReplyFragment);
        mFragments.add(replyMeFragment);

        mNoScrollViewPager.setAdapter(new ViewpagerFragmentAdapter(getActivity().getSupportFragmentManager(), mFragments, titles));
        // A limit equal to the page count keeps both tab pages in memory while switching between
        // them.
        mNoScrollViewPager.setOffscreenPageLimit(mFragments.size());
        mTabLayout.setupWithViewPager(mNoScrollViewPager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_back:
                getActivity().finish();
                break;

            default:
                break;
        }
    }


}
