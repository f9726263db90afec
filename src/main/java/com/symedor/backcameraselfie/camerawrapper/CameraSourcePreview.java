/*
 * Hosts a SurfaceView and starts a CameraSource on its holder once two things are true: start has
 * been called with a source, and the surface has been created, in either order. When the source
 * starts, the overlay gets the preview size and camera facing and is cleared. The request flag is
 * then reset, so a later surface creation does not start the camera again unless start is called.
 * Every child is measured and laid out to fill this view exactly.
 */
package com.symedor.backcameraselfie.camerawrapper;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows a camera source's preview on a SurfaceView and keeps its overlay told about the preview.
 * The source starts as soon as both a start was asked for and the surface exists.
 */
public class CameraSourcePreview extends ViewGroup {
    private static final String TAG = "CameraSourcePreview";
    private final SurfaceView surfaceView;
    /**
     * Both flags gate startIfReady. surfaceAvailable follows the surface callbacks; startRequested
     * is set by start and cleared by stop or by a successful start.
     */
    private boolean startRequested;
    private boolean surfaceAvailable;
    private CameraSource cameraSource;
    private GraphicOverlay overlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    /**
     * If the surface is not ready yet, this only records the request and surfaceCreated does the
     * start later. An IOException is thrown here only when the start happens during this call.
     */
    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        this.cameraSource = cameraSource;
        this.overlay = overlay;
        startRequested = true;
        startIfReady();
    }

    public void stop() {
        startRequested = false;
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable && cameraSource != null) {
            // A failure throws before startRequested is cleared, so the request stays pending for
            // the next surfaceCreated.
            cameraSource.start(surfaceView.getHolder());
            if (overlay != null) {
                Size size = cameraSource.getPreviewSize();
                // The preview size is set once the source has started, so it is not null here. The
                // overlay uses it to scale frame coordinates to its own size.
                overlay.setCameraInfo(size.getWidth(), size.getHeight(), cameraSource.getCameraFacing());
                overlay.clear();
            }
            startRequested = false;
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceAvailable = true;
            try {
                // There is no caller to throw to from this callback, so a failure is only logged.
                startIfReady();
            } catch (IOException e) {
                Log.e(TAG, "Could not start the camera source.", e);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Only the flag changes; the camera source is not stopped here.
            surfaceAvailable = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child is forced to this view's measured size, whatever the preview's aspect ratio.
        int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Coordinates are relative to this view, so every child starts at 0,0 and spans the
            // full width and height.
            child.layout(0, 0, right - left, bottom - top);
        }
    }
}
