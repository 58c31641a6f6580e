/*
 * ViewPager that advances one page every interval milliseconds, using a main-thread Handler that
 * reschedules itself after each step while isAutoScroll is set. A touch pauses the cycle and
 * lifting the finger resumes it, and during a gesture an optional outer ViewGroup is told not to
 * intercept. The speed of page changes is adjustable because ViewPager's private scroller is
 * swapped, by reflection, for one that scales every scroll duration by a factor.
 */
package com.melderia.doctoronline.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 描述：自动轮播的 ViewPager，每隔 interval 毫秒翻到下一页
 */
public class AutoScrollViewPager extends ViewPager {

    private static final int SCROLL_WHAT = 0;

    private long interval = 1500;
    private boolean stopScrollWhenTouch = true;
    private boolean borderAnimation = true;
    private boolean isAutoScroll = false;
    /**
     * Records that a touch caused the pause, so lifting the finger restarts only scrolling that
     * was running before.
     */
    private boolean isStopByTouch = false;
    private ViewGroup nestedParent;
    private DurationScroller scroller;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The isAutoScroll check drops a message that fires after stopAutoScroll; each handled
            // message schedules the next one.
            if (msg.what == SCROLL_WHAT && isAutoScroll) {
                scrollOnce();
                sendScrollMessage(interval);
            }
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    /** 换上可调时长的 Scroller */
    private void initScroller() {
        try {
            // Reflects on private ViewPager fields; if either lookup fails, the default scroller
            // stays and scroller remains null, so setScrollDurationFactor then does nothing.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            // Reuses ViewPager's own interpolator so only the duration changes, not the easing
            // curve.
            scroller = new DurationScroller(getContext(), (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startAutoScroll() {
        isAutoScroll = true;
        // The first page turn happens one interval after starting, not immediately.
        sendScrollMessage(interval);
    }

    public void stopAutoScroll() {
        isAutoScroll = false;
        handler.removeMessages(SCROLL_WHAT);
    }

    public void setInterval(long interval) {
        // Takes effect when the next message is scheduled; a pending message keeps its old delay.
        this.interval = interval;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    /** 到最后一页翻回第一页时是否带动画 */
    public void setBorderAnimation(boolean borderAnimation) {
        this.borderAnimation = borderAnimation;
    }

    /** 翻页动画时长的倍数 */
    public void setScrollDurationFactor(double factor) {
        if (scroller != null) {
            scroller.factor = factor;
        }
    }

    /** 触摸时不让外层（下拉刷新）拦截事件 */
    public void setNestedpParent(ViewGroup parent) {
        this.nestedParent = parent;
    }

    private void sendScrollMessage(long delay) {
        // Removing first keeps at most one pending scroll message, so repeated starts do not speed
        // up the cycle.
        handler.removeMessages(SCROLL_WHAT);
        handler.sendEmptyMessageDelayed(SCROLL_WHAT, delay);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        // With zero or one page there is nothing to rotate, but the handler keeps rescheduling.
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        // Wraps around: with 3 pages on index 2, next is 3, so it jumps to 0, animated only if
        // borderAnimation is set.
        if (next >= adapter.getCount()) {
            setCurrentItem(0, borderAnimation);
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (nestedParent != null) {
            // The outer parent is barred from intercepting for the whole gesture and released on
            // up or cancel.
            nestedParent.requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP
                    && action != MotionEvent.ACTION_CANCEL);
        }
        if (stopScrollWhenTouch) {
            // Only a down pauses and only an up or cancel resumes; moves in between change
            // nothing.
            if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
                isStopByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStopByTouch) {
                isStopByTouch = false;
                startAutoScroll();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /** 按倍数放大滑动时长的 Scroller */
    private static class DurationScroller extends Scroller {
        double factor = 1;

        DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Example: a requested 250 ms with factor 2 runs for 500 ms.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
