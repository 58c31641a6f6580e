/*
 * Writes a bitmap as JPEG at quality 90 to a named file in the app's private files directory,
 * replacing any file with that name.
 */
package com.melderia.doctoronline.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 描述：把图片以 JPEG 保存到应用的 files 目录
 */
public class SvaeBitmapUtils {

    private Context context;

    public SvaeBitmapUtils(Context context) {
        this.context = context;
    }

    public void saveFile(Bitmap bm, String fileName) throws IOException {
        File file = new File(context.getFilesDir(), fileName);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } finally {
            // Closing in finally releases the stream even if compress or flush throws; the
            // IOException still reaches the caller.
            out.close();
        }
    }
}
