/*
 * Keeps app-wide settings in static fields and builds the external update directory.
 * createPrivateDir must run with a non-null Context before External_Storage_Directory_Update holds
 * a full path or mCurrentVersion holds the version name.
 */
package com.melderia.doctoronline.config;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.melderia.doctoronline.util.SystemTool;

import java.io.File;
import java.util.Locale;

public class GlobalConfig {
    public static final String External_Storage_Directory_Root = "godzero"; //根目录
    public static final String External_Storage_Directory_Logger = "logger";
    public static String External_Storage_Directory_Update = "update"; //更新安装文件目录
    private static GlobalConfig mGlobalConfig = new GlobalConfig();
    public static String mCurrentVersion = "";
    public static Locale mCurrentLocale = Locale.getDefault();

    public static GlobalConfig getGlobalConfig() {
        return mGlobalConfig;
    }

    public static boolean createPrivateDir(Context me) {
        if (me == null) {
            return false;
        }
        String fileSeparator = System.getProperty("file.separator");
        if (TextUtils.isEmpty(fileSeparator)) {
            fileSeparator = "/";
        }
        boolean results = true;
        // Uses the literal "update" rather than the field, so repeated calls rebuild the same
        // path, for example /storage/emulated/0/godzero/update/ for that storage root with "/" as
        // separator.
        External_Storage_Directory_Update = Environment.getExternalStorageDirectory().getAbsolutePath() + fileSeparator + External_Storage_Directory_Root + fileSeparator + "update" + fileSeparator;
        //更新
        File update = new File(External_Storage_Directory_Update);
        if (!update.exists()) {
            // results stays true when the directory already exists, and becomes false only if
            // mkdirs fails.
            results &= update.mkdirs();
        }

        // The version is recorded even when creating the directory fails.
        mCurrentVersion = SystemTool.getAppVersionName(me);

        return results;
    }
}
