/*
 * Reports the app's version name and the device model.
 */
package com.melderia.doctoronline.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 描述：系统信息
 */
public class SystemTool {

    /** 应用版本名 */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** 手机型号 */
    public static String getDeviceName() {
        return Build.MODEL;
    }
}
