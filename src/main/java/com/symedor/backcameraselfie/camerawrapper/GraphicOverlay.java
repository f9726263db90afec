/*
 * Holds a set of Graphic objects and draws them over the camera preview in the order they were
 * added. setCameraInfo records the preview frame size and camera facing, and Graphic's scale and
 * translate helpers use them to turn frame coordinates into this view's pixels, flipping x for the
 * front camera. A lock guards the set, so adds and removes from other threads cannot change it
 * while onDraw iterates. Every change posts a redraw.
 */
package com.symedor.backcameraselfie.camerawrapper;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Draws graphics over the camera preview. Graphics give their positions in preview frame
 * coordinates; the Graphic helpers map them to this view, mirrored for the front camera.
 */
public class GraphicOverlay extends View {
    private final Object lock = new Object();
    /**
     * A linked set, so graphics are drawn in insertion order and adding the same graphic twice
     * keeps a single entry.
     */
    private final Set<Graphic> graphics = new LinkedHashSet<>();
    private volatile int previewWidth;
    private volatile int previewHeight;
    /**
     * Volatile, so the graphics' mapping helpers read the latest values without taking the lock.
     */
    private volatile int facing = CameraSource.CAMERA_FACING_BACK;

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract static class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        public float scaleX(float horizontal) {
            return horizontal * overlay.widthScaleFactor();
        }

        public float scaleY(float vertical) {
            return vertical * overlay.heightScaleFactor();
        }

        public float translateX(float x) {
            if (overlay.facing == CameraSource.CAMERA_FACING_FRONT) {
                // The front preview is mirrored. On a 1080-wide view with scale 1.125, frame x=100
                // maps to 1080-112.5=967.5.
                return overlay.getWidth() - scaleX(x);
            }
            return scaleX(x);
        }

        public float translateY(float y) {
            return scaleY(y);
        }

        public void postInvalidate() {
            overlay.postInvalidate();
        }
    }

    public void add(Graphic graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(Graphic graphic) {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized (lock) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.facing = facing;
        }
        postInvalidate();
    }

    private float widthScaleFactor() {
        // View width divided by frame width: a 960-wide frame on a 1080-wide view gives 1.125. The
        // factor is 1 until both sizes are known, so coordinates pass through unscaled.
        return previewWidth > 0 && getWidth() > 0 ? (float) getWidth() / previewWidth : 1.0f;
    }

    private float heightScaleFactor() {
        return previewHeight > 0 && getHeight() > 0 ? (float) getHeight() / previewHeight : 1.0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing under the lock holds off add, remove and clear until every graphic has been
        // drawn.
        synchronized (lock) {
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
