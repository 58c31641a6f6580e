/*
 * Reads and writes the login flag under the key "isLogin" through SharedPreferencesUtils, and
 * reports false when it was never saved.
 */
package com.melderia.doctoronline.util;

import android.content.Context;

public class SharedPreferencesData {


    /* 是否登录 */
    public static boolean isLogin(Context mContext) {
        return SharedPreferencesUtils.getBoolean(mContext, "isLogin", false);
    }
    public static void setIsLogin(Context mContext, boolean isChecked) {
        SharedPreferencesUtils.saveBoolean(mContext, "isLogin", isChecked);
    }
}
