// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (library not served by any registry):
// keeps the application context and one Platform object per platform name.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.tencent.qq.QQ;

public class ShareSDK {

    static Context context;
    private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

    public static void initSDK(Context c) {
        context = c.getApplicationContext();
    }

    /** The same object for each call with a name, so a listener set on it is kept; null for unknown names. */
    public static Platform getPlatform(String name) {
        Platform p = platforms.get(name);
        if (p == null && QQ.NAME.equals(name)) {
            p = new QQ();
            platforms.put(name, p);
        }
        return p;
    }
}
