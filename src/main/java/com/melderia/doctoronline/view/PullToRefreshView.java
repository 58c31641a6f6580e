/*
 * A vertical LinearLayout that wraps one content view between a header built in init and a footer
 * appended after inflation, giving pull-down refresh and pull-up load-more. All movement is done
 * through the header's top margin: at -headerHeight the header is hidden, at 0 it is fully shown,
 * and at -(headerHeight + footerHeight) the stack is shifted up so the footer shows.
 * onInterceptTouchEvent claims a move once isRefreshViewScroll finds the content cannot scroll
 * further that way; onTouchEvent then drags and, on release, either starts refreshing or snaps
 * back. The caller ends a refresh with onHeaderRefreshComplete or onFooterRefreshComplete.
 */
package com.melderia.doctoronline.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 描述：下拉刷新、上拉加载。XML 里只放一个内容子 View（ListView / GridView / ScrollView），
 * 头部和底部在代码里加上。
 */
public class PullToRefreshView extends LinearLayout {

    /**
     * Header and footer states; the footer only ever uses PULL_TO_REFRESH and REFRESHING.
     */
    private static final int PULL_TO_REFRESH = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;

    /**
     * Direction of the drag in progress; isRefreshViewScroll sets it and release resets it to
     * PULL_NONE.
     */
    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private View mHeaderView;
    private View mFooterView;
    private View mContentView;
    private TextView mHeaderTextView;
    private TextView mHeaderUpdateTextView;
    private ProgressBar mHeaderProgressBar;
    private TextView mFooterTextView;
    private ProgressBar mFooterProgressBar;

    /**
     * Heights in pixels, converted from 60 dp and 50 dp in init.
     */
    private int mHeaderViewHeight;
    private int mFooterViewHeight;
    private int mTouchSlop;
    /**
     * Raw screen Y of the last event that was acted on; each move delta is measured from it.
     */
    private int mLastMotionY;
    private int mHeaderState = PULL_TO_REFRESH;
    private int mFooterState = PULL_TO_REFRESH;
    private int mPullState = PULL_NONE;
    /**
     * Checked only when a new pull starts, in isRefreshViewScroll.
     */
    private boolean mHeaderEnable = true;
    private boolean mFooterEnable = true;

    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // Moves no larger than the system touch slop are never taken as pulls.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mHeaderViewHeight = dp(60);
        mFooterViewHeight = dp(50);

        // 头部：进度圈 + 状态文字 + 更新时间
        LinearLayout header = new LinearLayout(getContext());
        header.setGravity(Gravity.CENTER);
        mHeaderProgressBar = new ProgressBar(getContext());
        mHeaderProgressBar.setVisibility(GONE);
        header.addView(mHeaderProgressBar, new LayoutParams(dp(24), dp(24)));
        LinearLayout texts = new LinearLayout(getContext());
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER);
        mHeaderTextView = newText("下拉刷新", 14);
        mHeaderUpdateTextView = newText("", 12);
        mHeaderUpdateTextView.setVisibility(GONE);
        texts.addView(mHeaderTextView);
        texts.addView(mHeaderUpdateTextView);
        LayoutParams textsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textsParams.leftMargin = dp(10);
        header.addView(texts, textsParams);
        mHeaderView = header;
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
        // 头部藏在上方
        headerParams.topMargin = -mHeaderViewHeight;
        // Added before inflation finishes, so the header is child 0 and the inflated content
        // becomes child 1.
        addView(mHeaderView, headerParams);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 底部：进度圈 + 文字，放在内容下方
        LinearLayout footer = new LinearLayout(getContext());
        footer.setGravity(Gravity.CENTER);
        mFooterProgressBar = new ProgressBar(getContext());
        mFooterProgressBar.setVisibility(GONE);
        footer.addView(mFooterProgressBar, new LayoutParams(dp(24), dp(24)));
        mFooterTextView = newText("上拉加载更多", 14);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = dp(10);
        footer.addView(mFooterTextView, textParams);
        mFooterView = footer;
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
        mContentView = getChildAt(1);
    }

    private TextView newText(String text, int sp) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(Color.parseColor("#666666"));
        return tv;
    }

    /**
     * Converts dp to pixels and rounds, e.g. at density 2.625, 60 dp gives 157.5 + 0.5 = 158.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int y = (int) e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Recorded here because the content may consume the down, and later moves still
                // need a base.
                mLastMotionY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isRefreshViewScroll(y - mLastMotionY)) {
                    // Rebased so the first drag step is measured from the point of interception
                    // rather than from the down point.
                    mLastMotionY = y;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 内容没有消费按下事件时，由这里接着处理
                mLastMotionY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                int deltaY = y - mLastMotionY;
                // Moves reach here directly when the content did not consume the down, and they
                // are swallowed until they pass the same slop and edge check.
                if (mPullState == PULL_NONE && !isRefreshViewScroll(deltaY)) {
                    return true;
                }
                // Only moves that are applied update the base, so the header follows the finger
                // step by step.
                mLastMotionY = y;
                if (mPullState == PULL_DOWN) {
                    headerPrepareToRefresh(deltaY);
                } else if (mPullState == PULL_UP) {
                    footerPrepareToRefresh(deltaY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The header margin alone tells how far the pull went: 0 or more means the header
                // is fully in view.
                int topMargin = getHeaderTopMargin();
                if (mPullState == PULL_DOWN) {
                    if (topMargin >= 0) {
                        headerRefreshing();
                    } else {
                        setHeaderTopMargin(-mHeaderViewHeight);
                    }
                } else if (mPullState == PULL_UP) {
                    // For a pull up the margin must reach -(header + footer), e.g. -(180 + 150) =
                    // -330 px at density 3, which means the footer is fully shown.
                    if (Math.abs(topMargin) >= mHeaderViewHeight + mFooterViewHeight) {
                        footerRefreshing();
                    } else {
                        setHeaderTopMargin(-mHeaderViewHeight);
                    }
                }
                // Reset so the next gesture has to pass isRefreshViewScroll again.
                mPullState = PULL_NONE;
                return true;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /** 判断这次移动是否该由下拉刷新处理 */
    private boolean isRefreshViewScroll(int deltaY) {
        // No new pull starts while either end is refreshing, or before onFinishInflate has set the
        // content view.
        if (mHeaderState == REFRESHING || mFooterState == REFRESHING || mContentView == null) {
            return false;
        }
        // canScrollVertically(-1) is false when the content is at its top; with a slop of 24 px, a
        // 30 px move down starts a pull down. This call also records the direction as a side
        // effect.
        if (deltaY > mTouchSlop && mHeaderEnable && !mContentView.canScrollVertically(-1)) {
            mPullState = PULL_DOWN;
            return true;
        }
        // The mirror case: the content is at its bottom and the finger moves up by more than the
        // slop.
        if (deltaY < -mTouchSlop && mFooterEnable && !mContentView.canScrollVertically(1)) {
            mPullState = PULL_UP;
            return true;
        }
        return false;
    }

    private void headerPrepareToRefresh(int deltaY) {
        int newTopMargin = changingHeaderViewTopMargin(deltaY);
        // The label changes only when the margin crosses 0, so setText is not repeated on every
        // move.
        if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
            mHeaderTextView.setText("松开刷新");
            mHeaderState = RELEASE_TO_REFRESH;
        } else if (newTopMargin < 0 && mHeaderState != PULL_TO_REFRESH) {
            mHeaderTextView.setText("下拉刷新");
            mHeaderState = PULL_TO_REFRESH;
        }
    }

    /**
     * The footer has no release state; only the margin moves, and the release check in
     * onTouchEvent decides.
     */
    private void footerPrepareToRefresh(int deltaY) {
        changingHeaderViewTopMargin(deltaY);
    }

    /** 按手指移动距离的一半移动头部 */
    private int changingHeaderViewTopMargin(int deltaY) {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        // Half-speed drag, e.g. a margin of -180 with a 40 px move down gives -160.
        int newTopMargin = (int) (params.topMargin + deltaY * 0.5f);
        // 下拉时不回缩过头，上拉时不反向拉出头部
        if (mPullState == PULL_DOWN && newTopMargin < -mHeaderViewHeight) {
            newTopMargin = -mHeaderViewHeight;
        }
        // Pulling down has no upper clamp, so the margin can go well past 0 and the release
        // handling still treats it as a refresh.
        if (mPullState == PULL_UP && newTopMargin > -mHeaderViewHeight) {
            newTopMargin = -mHeaderViewHeight;
        }
        params.topMargin = newTopMargin;
        mHeaderView.setLayoutParams(params);
        return newTopMargin;
    }

    private void headerRefreshing() {
        // REFRESHING blocks new pulls until onHeaderRefreshComplete; the header is pinned fully
        // open while the listener works.
        mHeaderState = REFRESHING;
        setHeaderTopMargin(0);
        mHeaderTextView.setText("正在刷新");
        mHeaderProgressBar.setVisibility(VISIBLE);
        if (mOnHeaderRefreshListener != null) {
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        }
    }

    private void footerRefreshing() {
        // Pins the stack shifted up by the footer height, so the footer stays in view while
        // loading.
        mFooterState = REFRESHING;
        setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
        mFooterTextView.setText("正在加载");
        mFooterProgressBar.setVisibility(VISIBLE);
        if (mOnFooterRefreshListener != null) {
            mOnFooterRefreshListener.onFooterRefresh(this);
        }
    }

    private void setHeaderTopMargin(int topMargin) {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        // Setting the params again is what requests a new layout, so the margin change appears on
        // screen.
        params.topMargin = topMargin;
        mHeaderView.setLayoutParams(params);
    }

    private int getHeaderTopMargin() {
        return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
    }

    /** 刷新结束，收起头部 */
    public void onHeaderRefreshComplete() {
        // While a footer load is running, the margin stays where footerRefreshing put it, so the
        // footer remains visible.
        if (mFooterState != REFRESHING) {
            setHeaderTopMargin(-mHeaderViewHeight);
        }
        mHeaderTextView.setText("下拉刷新");
        mHeaderProgressBar.setVisibility(GONE);
        mHeaderState = PULL_TO_REFRESH;
    }

    /** 加载结束，收起底部 */
    public void onFooterRefreshComplete() {
        // While a header refresh is running, the header stays pinned open.
        if (mHeaderState != REFRESHING) {
            setHeaderTopMargin(-mHeaderViewHeight);
        }
        mFooterTextView.setText("上拉加载更多");
        mFooterProgressBar.setVisibility(GONE);
        mFooterState = PULL_TO_REFRESH;
    }

    /** 头部显示的更新时间 */
    public void setLastUpdated(String lastUpdated) {
        mHeaderUpdateTextView.setText(lastUpdated);
        // The time line is hidden until the first call, then stays visible.
        mHeaderUpdateTextView.setVisibility(VISIBLE);
    }

    public void setHeaderRefreshDissable() {
        // Like the other enable setters, this takes effect at the start of the next pull and does
        // not stop one already under way.
        mHeaderEnable = false;
    }

    public void setHeaderRefreshUsable() {
        mHeaderEnable = true;
    }

    public void setFooterRefreshDisable() {
        mFooterEnable = false;
    }

    public void setFooterRefreshUsable() {
        mFooterEnable = true;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        // May be null; refreshing then only updates the header or footer views.
        mOnHeaderRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        mOnFooterRefreshListener = listener;
    }

    /**
     * Called once per refresh or load, from within the touch release that triggered it.
     */
    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }
}
