/*
 * Every touch goes first to a ScaleGestureDetector whose listener zooms mMatrix, then to a switch
 * that tracks the last finger position and pans when exactly one finger moves. Once zooming has
 * begun, mMatrix holds the whole transform. Each change is followed by fixTranslation and
 * setImageMatrix, so the image never leaves the view. Zoom is the current x scale divided by
 * mBaseScale, so 1 means the look the original scale type gave.
 */
package com.views.images;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that can be pinch-zoomed (up to MAX_SCALE times the size its scale type gives) and,
 * while zoomed, dragged with one finger. Until the first pinch it draws with whatever scale type
 * it was given (the radar page sets CENTER_CROP); a pinch switches it to MATRIX starting from that
 * look, and zooming back out to 1x restores the scale type. The zoom stays while new images of
 * the same size are set, so a playing loop can be watched zoomed in.
 */
public class ImageScaleView extends ImageView {
    /**
     * Upper zoom bound relative to mBaseScale: with a base scale of 0.5, the matrix scale stops at
     * 2.0.
     */
    private static final float MAX_SCALE = 4f;

    private ScaleGestureDetector mScaleDetector;
    private Matrix mMatrix = new Matrix();
    /**
     * Reused buffer for Matrix.getValues, so reading the scale allocates nothing.
     */
    private float[] mValues = new float[9];
    // scale type and matrix in use when zooming began; the zoom is measured against them
    private ScaleType mBaseScaleType;
    /**
     * X scale of the matrix the original scale type produced; fixed until the scale type is
     * restored and a new pinch begins.
     */
    private float mBaseScale;
    private float mLastX, mLastY;

    public ImageScaleView(Context context) {
        this(context, null);
    }

    public ImageScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning false ignores the pinch when there is no drawable to zoom.
                if (getDrawable() == null) {
                    return false;
                }
                // Only a pinch starting outside MATRIX copies the current image matrix. A pinch
                // while still zoomed keeps the existing zoom and base, and after a restore the
                // next pinch takes a fresh base.
                if (getScaleType() != ScaleType.MATRIX) {
                    mBaseScaleType = getScaleType();
                    mMatrix.set(getImageMatrix());
                    mBaseScale = getScale(mMatrix);
                    setScaleType(ScaleType.MATRIX);
                    setImageMatrix(mMatrix);
                }
                // From the start of a pinch, ancestors such as the pager stop taking the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoom = getScale(mMatrix) / mBaseScale;
                float factor = detector.getScaleFactor();
                // Keep the zoom within 1x..MAX_SCALE.
                factor = Math.max(1f / zoom, Math.min(MAX_SCALE / zoom, factor));
                // Scaling about the focus point keeps the spot between the fingers under them.
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                setImageMatrix(mMatrix);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // A zoom within 1% of the base counts as fully out.
                if (getScale(mMatrix) / mBaseScale <= 1.01f) {
                    // Back on the original scale type, ImageView computes its own matrix again,
                    // and isZoomed turns false.
                    setScaleType(mBaseScaleType);
                }
            }
        });
    }

    private boolean isZoomed() {
        // mBaseScaleType is null until the first pinch, so a view set to MATRIX from elsewhere
        // never counts as zoomed.
        return getScaleType() == ScaleType.MATRIX && mBaseScaleType != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event, so a second finger can start a pinch at any time.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                if (isZoomed()) {
                    // Dragging pans the image instead of moving the page or the pager.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Continue from the finger that stays down.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(index);
                mLastY = event.getY(index);
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning waits until the pinch has ended and only one finger is down; during a
                // pinch, focus-point scaling already moves the image.
                if (isZoomed() && !mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    fixTranslation();
                    setImageMatrix(mMatrix);
                }
                // Updated on every move, panning or not, so a pan that starts after a pinch
                // measures from the latest point.
                mLastX = event.getX();
                mLastY = event.getY();
                break;
        }
        // Always true, so this view receives the whole gesture even when not zoomed.
        return true;
    }

    /**
     * Keeps the image over the view: an image wider (taller) than the view cannot be dragged past
     * its edges, a narrower (shorter) one stays centred.
     */
    private void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // The drawable's intrinsic bounds, mapped through mMatrix, give where the image is drawn
        // in view coordinates.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        int width = getWidth();
        int height = getHeight();
        float dx = 0, dy = 0;
        if (rect.width() <= width) {
            // A 300 px wide image at left 20 in a 400 px view gets dx 30, moving it to left 50 so
            // both margins are 50.
            dx = (width - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            // Wider than the view: a gap on the left is closed by moving the image left to 0.
            dx = -rect.left;
        } else if (rect.right < width) {
            // For example, an image whose right edge is at 350 in a 400 px view gets dx 50, so it
            // meets the right edge.
            dx = width - rect.right;
        }
        if (rect.height() <= height) {
            dy = (height - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < height) {
            dy = height - rect.bottom;
        }
        // Both corrections go into one post-translation, applied after whatever scale or move
        // caused the gap.
        mMatrix.postTranslate(dx, dy);
    }

    private float getScale(Matrix matrix) {
        matrix.getValues(mValues);
        // Only the x scale is read; every postScale here uses the same factor for both axes.
        return mValues[Matrix.MSCALE_X];
    }
}
