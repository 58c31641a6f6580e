/*
 * Reads a photo's EXIF orientation as 0, 90, 180 or 270 degrees and produces a bitmap rotated by
 * that amount, which lets a caller turn a camera image upright.
 */
package com.melderia.doctoronline.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 描述：读取图片的旋转角度并按角度旋转
 */
public class BitmapDegreeUtil {

    /** 从 Exif 读取图片旋转角度 */
    public static int getBitmapDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            // Missing or unrecognised orientation values, including the mirrored ones, leave
            // degree at 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            // An unreadable file also yields 0 instead of an exception.
            e.printStackTrace();
        }
        return degree;
    }

    /** 将图片按角度旋转 */
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The filter flag smooths pixels when the angle is not a multiple of 90.
        Bitmap returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        // When createBitmap returns the same instance, as it can for degree 0, the source is kept;
        // otherwise the source is recycled, so callers must use only the returned bitmap.
        if (returnBm != bm) {
            bm.recycle();
        }
        return returnBm;
    }
}
