// Stand-in for autolayout's im.quar.autolayout.utils.AutoUtils: autoSize(View) scales a view's
// layout size from the design width/height given as application meta-data "design_width" /
// "design_height" to the screen. This app gives no such meta-data, so sizes stay as they are.
package im.quar.autolayout.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public class AutoUtils {

    private static Bundle metaData;

    public static void autoSize(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        Bundle meta = metaData(view.getContext());
        if (lp == null || meta == null || !meta.containsKey("design_width") || !meta.containsKey("design_height")) {
            return;
        }
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        float sx = (float) dm.widthPixels / meta.getInt("design_width");
        float sy = (float) dm.heightPixels / meta.getInt("design_height");
        if (lp.width > 0) {
            lp.width = (int) (lp.width * sx);
        }
        if (lp.height > 0) {
            lp.height = (int) (lp.height * sy);
        }
        view.setLayoutParams(lp);
    }

    private static Bundle metaData(Context context) {
        if (metaData == null) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                metaData = info.metaData == null ? new Bundle() : info.metaData;
            } catch (PackageManager.NameNotFoundException e) {
                metaData = new Bundle();
            }
        }
        return metaData;
    }
}
