/*
 * An ImageView that hands all zoom, pan and tap handling to a PhotoViewAttacher created in its
 * constructor, and re-fits the image whenever a new drawable is set.
 */
package com.melderia.doctoronline.zoom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 描述：可双指缩放、双击放大的 ImageView，缩放逻辑在 PhotoViewAttacher
 */
public class PhotoView extends ImageView {

    private PhotoViewAttacher mAttacher;

    public PhotoView(Context context) {
        super(context);
        mAttacher = new PhotoViewAttacher(this);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // 父类构造时 mAttacher 还没创建
        if (mAttacher != null) {
            // update() re-fits the new drawable and clears any zoom left from the previous image.
            mAttacher.update();
        }
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        mAttacher.setOnPhotoTapListener(listener);
    }
}
