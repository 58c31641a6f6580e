/*
 * Converts dp to whole pixels using the screen density.
 */
package com.melderia.doctoronline.util;

import android.content.Context;

/**
 * 描述：dp 与 px 换算
 */
public class DensityUtils {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds the result: 15 dp at density 1.5 is 22.5, giving 23.
        return (int) (dpValue * scale + 0.5f);
    }
}
