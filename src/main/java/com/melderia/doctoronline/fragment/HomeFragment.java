/*
 * Hosts the main screen: a non-swipeable pager with two pages driven by three tab areas. The first
 * and last tabs switch pages, and the middle one opens a posting popup, or a login prompt when the
 * user is not logged in. initNewView wires the views, builds the page list and simulates a tap on
 * the first tab so a page starts selected, while onClick keeps mCurrent, the tab highlight and the
 * pager in step. mCurrent is saved under "tab" and replayed as a tap on restore. Between
 * registration in initNewView and onDestroy, a SendEvent on EventBus jumps back to the first page
 * and asks it to refresh.
 */
package com.melderia.doctoronline.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melderia.doctoronline.R;
import com.melderia.doctoronline.adapter.MyNoScrollPagerAdapter;
import com.melderia.doctoronline.base.BaseFragment;
import com.melderia.doctoronline.bean.SendEvent;
import com.melderia.doctoronline.util.SharedPreferencesData;
import com.melderia.doctoronline.view.LoginDialog;
import com.melderia.doctoronline.view.NoScrollViewPager;
import com.melderia.doctoronline.view.TalkAboutPopupWindow;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeFragment extends BaseFragment {

    private NoScrollViewPager mNoScrollViewPager;
    /**
     * Page order matters: index 0 is the first tab's fragment and index 1 the self tab's, matching
     * the indexes onClick passes to setCurrentItem.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

    private TextView mTabFirst;
    private TextView mTabSend;
    private TextView mTabMyself;

    private RelativeLayout mLayoutFirst;
    private RelativeLayout mLayoutSend;
    private RelativeLayout mLayoutMyself;

    private FragmentTabFirst mFragmentTabFirst;
    private FragmentTabMySelf mFragmentTabMySelf;

    /**
     * Index of the shown page, 0 or 1; the middle tab never changes it because it opens a popup
     * instead of a page.
     */
    private int mCurrent = 0;

    private TalkAboutPopupWindow menuWindow;


    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.activity_home, null);
        return view;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initNewView() {
        EventBus.getDefault().register(this);
        mNoScrollViewPager = (NoScrollViewPager) view.findViewById(R.id.no_scroll_pager);
        mTabFirst = (TextView) view.findViewById(R.id.tab_first);
        mTabSend = (TextView) view.findViewById(R.id.tab_send);
        mTabMyself = (TextView) view.findViewById(R.id.tab_myself);

        mLayoutFirst = (RelativeLayout) view.findViewById(R.id.tab_layout_first);
        mLayoutSend = (RelativeLayout) view.findViewById(R.id.tab_layout_send);
        mLayoutMyself = (RelativeLayout) view.findViewById(R.id.tab_layout_myself);

        mLayoutFirst.setOnClickListener(this);
        mLayoutSend.setOnClickListener(this);
        mLayoutMyself.setOnClickListener(this);

        mFragmentTabFirst = new FragmentTabFirst();
        mFragmentTabMySelf = new FragmentTabMySelf();
        mFragments.add(mFragmentTabFirst);
        mFragments.add(mFragmentTabMySelf);

        mNoScrollViewPager.setAdapter(new MyNoScrollPagerAdapter(getActivity().getSupportFragmentManager(), mFragments));
        mNoScrollViewPager.setNoScroll(true);
        // A limit of 2 is more than the one neighbour either page has, so both pages stay alive
        // and keep their state when switching.
        mNoScrollViewPager.setOffscreenPageLimit(2);

        // Simulated tap so the first tab is highlighted and page 0 is shown through the same path
        // as a user tap.
        mLayoutFirst.performClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_layout_first:
                mTabFirst.setSelected(true);
                mTabMyself.setSelected(false);
                mCurrent = 0;
                // Passing false switches pages without the slide animation.
                mNoScrollViewPager.setCurrentItem(0, false);
                break;

            case R.id.tab_layout_send:
                if (SharedPreferencesData.isLogin(context)) {
                    showPop();

                } else {
                    LoginDialog.showLogin(context, "您还没有登录，登录后才可以发布内容");

                }
                break;
            case R.id.tab_layout_myself:
                mTabFirst.setSelected(false);
                mTabMyself.setSelected(true);
                mCurrent = 1;
                mNoScrollViewPager.setCurrentItem(1, false);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        outState.putInt("tab", mCurrent);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        // Defaults to 0 when the key is absent; a value other than 0 or 1 leaves the selection as
        // it is.
        mCurrent = savedInstanceState.getInt("tab", 0);
        switch (mCurrent) {
            case 0:
                mLayoutFirst.performClick();
                break;

            case 1:
                mLayoutMyself.performClick();
                break;
            default:
                break;
        }
    }

    public void showPop() {
        // 实例化TalkAboutPopupWindow
        menuWindow = new TalkAboutPopupWindow(getActivity());
        // 显示窗口
        menuWindow.showAtLocation(mNoScrollViewPager,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }
    /**
     * Moves to page 0 without touching the tab highlight or mCurrent, then hands the event's type
     * to the first page's refresh.
     */
    @Subscribe
    public void onEventMainThread(SendEvent s) {
        mNoScrollViewPager.setCurrentItem(0, false);
        mFragmentTabFirst.refresh(s.getType());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initNewView so the bus stops delivering events to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}
