/*
 * Displays one drawable through an image matrix that pinch, double-tap and drag gestures edit in
 * place. A new bitmap or a new view size resets the matrix through fitImage, which also sets
 * mFitScale, the lower bound every zoom is clamped to. Pinch and double tap both go through zoom,
 * which caps the scale at MAX_SCALE times the fit scale. Drags post a translation straight onto
 * the matrix. Each change ends in fixTranslation, which recentres the image or closes edge gaps
 * and then applies the matrix.
 */
package com.lorbero.weblib.resource.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：图片先完整居中显示，双指缩放、双击放大/还原、放大后可拖动。
 */
public class ZoomImageView extends ImageView {

    /** 最大放大倍数（相对完整显示） */
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix mMatrix = new Matrix();
    private final float[] mValues = new float[9];
    /** 完整显示时的缩放比例，也是最小比例 */
    private float mFitScale = 1f;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Zoomed in: back to fit; at fit: zoom in around the tap.
                float scale = getScale();
                // Example: with a fit scale of 0.5 and a current scale of 1.0, the factor is 0.5,
                // which goes back to fit; at scale 0.5 the factor 2 gives 1.0. The 1% margin
                // treats float drift just above fit as being at fit.
                zoom(scale > mFitScale * 1.01f ? mFitScale / scale : DOUBLE_TAP_SCALE, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the previous point minus the current one, so they
                // are negated to move the image with the finger.
                mMatrix.postTranslate(-distanceX, -distanceY);
                fixTranslation();
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // Drags and double taps are skipped while a pinch is running, so the two gestures do not
        // fight over the matrix.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Scales the image to fit the view and centres it.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        // Example: a 1000x500 image in a 500x500 view gives min(0.5, 1.0) = 0.5, so it shows at
        // 500x250 and is moved 125 down.
        mFitScale = Math.min(getWidth() / dw, getHeight() / dh);
        mMatrix.setScale(mFitScale, mFitScale);
        mMatrix.postTranslate((getWidth() - dw * mFitScale) / 2, (getHeight() - dh * mFitScale) / 2);
        setImageMatrix(mMatrix);
    }

    private float getScale() {
        mMatrix.getValues(mValues);
        // The X scale alone is enough, because every scale applied to this matrix uses the same
        // factor on both axes.
        return mValues[Matrix.MSCALE_X];
    }

    private void zoom(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        float scale = getScale();
        // Example: with fit 0.5, scale 1.8 and factor 1.5, the wanted 2.7 is capped at 2.0;
        // postScale then multiplies by 2.0/1.8 about the focus point.
        float target = Math.max(mFitScale, Math.min(scale * factor, mFitScale * MAX_SCALE));
        mMatrix.postScale(target / scale, target / scale, focusX, focusY);
        fixTranslation();
    }

    /**
     * Keeps the image centred on an axis where it is smaller than the view, and without gaps at the
     * edges where it is larger.
     */
    private void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        mMatrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
        setImageMatrix(mMatrix);
    }

    private static float offset(float start, float end, int viewSize) {
        if (end - start <= viewSize) {
            // The image fits on this axis, so it is centred: start 10 and end 210 in a view of 500
            // give 150 - 10 = 140.
            return (viewSize - (end - start)) / 2 - start;
        }
        // The image is larger than the view: a gap before it pulls its start back to 0, and a gap
        // after it pushes its end out to the view's edge.
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }
}
