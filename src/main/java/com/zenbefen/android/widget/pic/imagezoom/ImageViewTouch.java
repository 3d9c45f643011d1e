/*
 * Shows a drawable through an image matrix made of two parts that update concatenates. The base
 * matrix fits the drawable centred in the view, and the supplementary matrix holds the user's zoom
 * and pan. Touches go to a scale detector for pinch and a gesture detector for tap, double tap and
 * drag, and zoom is kept in mScale, clamped between 1 and 4. A new bitmap or a layout change
 * resets the image to the fitted view.
 */
package com.zenbefen.android.widget.pic.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、双击放大/还原、拖动；单击交给 OnClickListener。
 */
public class ImageViewTouch extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * Zoom relative to the fitted size, kept equal to the scale held in mSuppMatrix; 1 means
     * fitted.
     */
    private float mScale = 1f;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles the zoom: when zoomed, the factor 1/mScale returns to 1 (3
                // × 1/3); otherwise the image doubles around the tap point.
                zoomBy(mScale > 1f ? 1f / mScale : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Dragging pans only while zoomed; dx and dy are scroll distances, so negating
                // them moves the image with the finger.
                if (mScale > 1f) {
                    mSuppMatrix.postTranslate(-dx, -dy);
                    update();
                }
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fit();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            fit();
        }
    }

    private void fit() {
        mSuppMatrix.reset();
        mScale = 1f;
        mBaseMatrix.reset();
        // Without a drawable, or before the first layout when the width is 0, the base stays
        // identity; onLayout calls fit again once the size is known.
        if (getDrawable() != null && getWidth() > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        update();
    }

    private void zoomBy(float factor, float x, float y) {
        // The product is clamped first, and the matrix is then scaled by the ratio actually
        // allowed. For example, mScale 3 and factor 2 give target 4 and a post-scale of 4/3.
        float target = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
        mSuppMatrix.postScale(target / mScale, target / mScale, x, y);
        mScale = target;
        // Reaching 1 also drops any pan, so the fitted image is centred again; the clamp returns
        // exactly 1f, so the equality test holds.
        if (mScale == 1f) {
            mSuppMatrix.reset();
        }
        update();
    }

    private void update() {
        // The base comes first and the user transform second, so zoom and pan act in view
        // coordinates on the fitted image.
        Matrix m = new Matrix(mBaseMatrix);
        m.postConcat(mSuppMatrix);
        setImageMatrix(m);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Returning true keeps every event of the gesture coming to this view; clicks reach the
        // listener only through performClick in onSingleTapConfirmed.
        return true;
    }
}
