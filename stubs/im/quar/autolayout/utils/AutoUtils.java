// Stand-in for autolayout's im.quar.autolayout.utils.AutoUtils: the library scales a view's sizes
// from a design size given as application meta-data; this app gives none, so sizes stay as they are.
package im.quar.autolayout.utils;

import android.view.View;

public class AutoUtils {

    public static void autoSize(View view) {
    }
}
