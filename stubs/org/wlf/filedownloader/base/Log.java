// Stand-in for org.wlf:FileDownloader's base.Log (the library is not served here): writes to android.util.Log.
package org.wlf.filedownloader.base;

public class Log {
    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }
}
