/*
 * Thin wrappers over android.util.Log; the forms that take only a message use the fixed
 * DoctorOnline tag.
 */
package com.melderia.doctoronline.util;

import android.util.Log;

/**
 * 描述：日志
 */
public class LogUtil {

    /**
     * Tag used by the calls that take no tag of their own.
     */
    private static final String TAG = "DoctorOnline";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
