/*
 * A ViewPager whose touch interception survives an IllegalArgumentException: the stack trace is
 * printed and the event is treated as not intercepted.
 */
package com.melderia.doctoronline.zoom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 描述：看大图用的 ViewPager，多指缩放时 ViewPager 可能抛 IllegalArgumentException，这里吞掉
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Returning false leaves this event to the child image view instead of ending the
            // gesture with a crash.
            return false;
        }
    }
}
