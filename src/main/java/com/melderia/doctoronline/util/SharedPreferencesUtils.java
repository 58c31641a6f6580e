/*
 * Reads and writes boolean flags in the app's private preferences file named config, returning the
 * given default for a missing key.
 */
package com.melderia.doctoronline.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 描述：SharedPreferences 读写
 */
public class SharedPreferencesUtils {

    private static final String NAME = "config";

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // apply writes to disk asynchronously, but the new value is visible to getBoolean at once.
        sp.edit().putBoolean(key, value).apply();
    }
}
