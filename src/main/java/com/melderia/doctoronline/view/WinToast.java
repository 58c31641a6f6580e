/*
 * A static helper that shows a message in a Toast with LENGTH_SHORT duration.
 */
package com.melderia.doctoronline.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 描述：短提示
 */
public class WinToast {

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
