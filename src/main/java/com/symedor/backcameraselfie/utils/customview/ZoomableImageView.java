/*
 * The ScaleGestureDetector turns each pinch step into a zoomBy call, and scale tracks the total
 * zoom relative to the fitted image. At 1x the view draws with its original scale type. On zooming
 * in it switches to MATRIX and keeps its own zoomMatrix, seeded from the fitted drawing. Falling
 * back to 1x, or setting a new image, restores the original scale type.
 */
package com.symedor.backcameraselfie.utils.customview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An image view the user can pinch to zoom between 1x and 4x of the fitted image, around the
 * pinch's focus. A new image starts fitted again.
 */
public class ZoomableImageView extends AppCompatImageView {
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private final Matrix zoomMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private ScaleType fittedScaleType;
    private float scale = MIN_SCALE;

    public ZoomableImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Saved at construction, so resetZoom can return to the scale type set in the layout or by
        // default.
        fittedScaleType = getScaleType();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        // Clamped to the range 1 to 4: at scale 3.5, a factor of 1.5 gives 5.25, which is held at
        // 4.
        float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
        // Reaching 1x drops the matrix, along with any shift it held, and hands drawing back to
        // the fitted scale type.
        if (newScale == MIN_SCALE) {
            resetZoom();
            return;
        }
        if (scale == MIN_SCALE) {
            // Start from the matrix the fitted scale type draws with, so the image does not jump.
            zoomMatrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        // The matrix is scaled by the ratio of new to old scale, so in the clamped example it
        // grows by 4 / 3.5, about 1.14, and ends at 4x the fitted size around the focus.
        zoomMatrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
        scale = newScale;
        setImageMatrix(zoomMatrix);
    }

    private void resetZoom() {
        scale = MIN_SCALE;
        setScaleType(fittedScaleType);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Called by the super constructor too, before the fields are set.
        if (scaleDetector != null) {
            resetZoom();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super.onTouchEvent is never called and true is always returned, so the view receives
        // every event of a gesture and the base view's own touch handling does not run.
        scaleDetector.onTouchEvent(event);
        return true;
    }
}
