/*
 * Adds zoom and pan to an ImageView by switching it to MATRIX scale type and driving its image
 * matrix. Pinch, double tap and drag only change the supplementary matrix, and each change goes
 * through checkAndDisplayMatrix, which recentres or clamps the image before applying base followed
 * by supplementary. Touches reach both detectors through onTouch, layout changes re-fit the image,
 * and the parent pager is allowed or refused the gesture depending on zoom level and whether the
 * image sits at a horizontal edge.
 */
package com.melderia.doctoronline.zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 描述：给 ImageView 加上缩放：双指缩放、双击放大、放大后拖动，单击回调 OnPhotoTapListener。
 * 图片先按 baseMatrix 居中适应 View，用户的缩放和拖动记在 suppMatrix 里。
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    /**
     * Zoom levels relative to the fitted image, since getScale reads only the supplementary
     * matrix.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 2.0f;
    private static final float MAX_SCALE = 3.0f;

    private final ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * Reused for every display; getDrawMatrix overwrites it on each call.
     */
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    /**
     * Scratch array for reading matrix values in getScale.
     */
    private final float[] mValues = new float[9];

    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private OnPhotoTapListener mPhotoTapListener;
    /** 图片左右边缘是否已贴住 View 边缘，贴住时让 ViewPager 翻页 */
    private boolean mAtHorizontalEdge = true;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        // setImageMatrix only has an effect in MATRIX scale type.
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        // Replaces any touch listener already set on the view.
        mImageView.setOnTouchListener(this);
        mImageView.addOnLayoutChangeListener(this);

        mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // Example: at scale 2.8 with a factor of 1.2, the product 3.36 is clamped
                        // to 3.0, so the applied factor becomes 3.0 / 2.8 ≈ 1.07.
                        float scale = getScale();
                        float factor = detector.getScaleFactor();
                        // 缩放限制在 MIN_SCALE 到 MAX_SCALE 之间
                        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                        factor = target / scale;
                        mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        checkAndDisplayMatrix();
                        return true;
                    }
                });

        mGestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        // A pinch also produces scroll events; they are ignored so that two
                        // fingers zoom without also panning.
                        if (mScaleDetector.isInProgress()) {
                            return false;
                        }
                        // distanceX/Y are the previous position minus the current one, so they are
                        // negated to move the image with the finger.
                        mSuppMatrix.postTranslate(-distanceX, -distanceY);
                        checkAndDisplayMatrix();
                        // 拖到左右边缘时把事件还给 ViewPager
                        ViewParent parent = mImageView.getParent();
                        // mAtHorizontalEdge has just been refreshed by checkAndDisplayMatrix, so
                        // the pager gets the swipe back as soon as the image touches a side.
                        if (parent != null && mAtHorizontalEdge) {
                            parent.requestDisallowInterceptTouchEvent(false);
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // 1 倍 → 2 倍 → 3 倍 → 1 倍
                        float scale = getScale();
                        float target;
                        if (scale < MID_SCALE) {
                            target = MID_SCALE;
                        } else if (scale < MAX_SCALE) {
                            target = MAX_SCALE;
                        } else {
                            target = MIN_SCALE;
                        }
                        // The factor is taken from the current scale, so a pinched scale of 1.4
                        // lands on exactly 2.0.
                        float factor = target / scale;
                        mSuppMatrix.postScale(factor, factor, e.getX(), e.getY());
                        checkAndDisplayMatrix();
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (mPhotoTapListener != null) {
                            // x、y 为点击处在图片上的相对位置
                            RectF rect = getDisplayRect();
                            float x = 0;
                            float y = 0;
                            // Example: a tap at x = 300 on an image drawn from left 100 with width
                            // 400 gives 0.5; taps outside the image give values below 0 or above
                            // 1, and an empty rect reports (0, 0).
                            if (rect != null && rect.width() > 0 && rect.height() > 0) {
                                x = (e.getX() - rect.left) / rect.width();
                                y = (e.getY() - rect.top) / rect.height();
                            }
                            mPhotoTapListener.onPhotoTap(mImageView, x, y);
                        }
                        return true;
                    }
                });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    /** 图片或 View 大小变了，重新计算 */
    public void update() {
        // Re-fitting also resets any user zoom and pan.
        updateBaseMatrix();
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // 放大时先不让 ViewPager 拦截，以便拖动图片
            ViewParent parent = v.getParent();
            if (parent != null) {
                // At scale 1 the pager may intercept at once to swipe pages; when zoomed in it is
                // blocked until onScroll reaches an edge.
                parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
            }
        }
        // The scale detector runs first, so isInProgress is current by the time onScroll checks
        // it.
        mScaleDetector.onTouchEvent(ev);
        mGestureDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Re-fits only when the bounds actually change, which also drops the user's zoom.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            updateBaseMatrix();
        }
    }

    private float getScale() {
        // Reads the X scale only; this holds because every scale here is uniform and nothing
        // rotates.
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    /** 按 FIT_CENTER 把图片放进 View，并清掉用户的缩放 */
    private void updateBaseMatrix() {
        Drawable d = mImageView.getDrawable();
        int viewWidth = getImageViewWidth();
        int viewHeight = getImageViewHeight();
        // Nothing is fitted before layout or when the drawable has no intrinsic size, e.g. a
        // colour drawable reports -1.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
                || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        // Example: a 1000x500 image in a 500x800 view is scaled by 0.5 to 500x250 and moved 275
        // down to centre it.
        mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        mSuppMatrix.reset();
        checkAndDisplayMatrix();
    }

    /** 限制拖动范围后把矩阵设到 ImageView 上 */
    private void checkAndDisplayMatrix() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        int viewWidth = getImageViewWidth();
        int viewHeight = getImageViewHeight();
        float deltaX = 0;
        float deltaY = 0;

        if (rect.height() <= viewHeight) {
            // A short image is centred, e.g. a view 800 high with a rect 250 high and top 300
            // gives (800 - 250) / 2 - 300 = -25.
            deltaY = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }

        // Same rule horizontally; the edge flag is true when the image fits or touches the left or
        // right side, and false only while it overhangs both.
        if (rect.width() <= viewWidth) {
            deltaX = (viewWidth - rect.width()) / 2 - rect.left;
            mAtHorizontalEdge = true;
        } else if (rect.left >= 0) {
            deltaX = -rect.left;
            mAtHorizontalEdge = true;
        } else if (rect.right <= viewWidth) {
            deltaX = viewWidth - rect.right;
            mAtHorizontalEdge = true;
        } else {
            mAtHorizontalEdge = false;
        }

        // The correction goes into the supplementary matrix, so it carries into the next gesture.
        mSuppMatrix.postTranslate(deltaX, deltaY);
        mImageView.setImageMatrix(getDrawMatrix());
    }

    private Matrix getDrawMatrix() {
        // postConcat applies the base fit first, so the user's zoom and pan act in view
        // coordinates on the already fitted image.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    /** 图片当前显示的区域 */
    private RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        if (d == null) {
            return null;
        }
        // Maps the drawable's intrinsic bounds through the draw matrix; the returned RectF is
        // shared and overwritten by the next call.
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(mDisplayRect);
        return mDisplayRect;
    }

    private int getImageViewWidth() {
        // Size inside the padding; it is 0 or less before layout, which updateBaseMatrix checks
        // for.
        return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
    }

    private int getImageViewHeight() {
        return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
    }

    /**
     * x and y are fractions of the displayed image's size, as computed in onSingleTapConfirmed.
     */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }
}
