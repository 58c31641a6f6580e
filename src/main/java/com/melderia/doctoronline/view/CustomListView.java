/*
 * A ListView that reports the full height of all its rows, so that a scrolling parent scrolls the
 * whole list instead of the list scrolling itself.
 */
package com.melderia.doctoronline.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 描述：显示全部行的 ListView，用在 ScrollView 里
 */
public class CustomListView extends ListView {

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size lets the list take its whole content height; the value is
        // shifted right by two so it fits in the MeasureSpec size bits, leaving the top two bits
        // for the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
