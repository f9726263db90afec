/*
 * Wraps android.hardware.Camera. start opens the first camera with the chosen facing, picks the
 * supported preview size and fps range nearest the requested ones, shows the preview on a
 * SurfaceHolder and starts a FrameProcessor thread. Each preview frame goes from the camera's
 * preview callback into that processor, which keeps only the newest frame and wraps it as an NV21
 * Frame for the detector. cameraLock guards the camera, processor and thread fields, so start,
 * stop, release and takePicture never interleave. A source is set up through Builder, can be
 * started and stopped many times, and is ended for good by release.
 */
package com.symedor.backcameraselfie.camerawrapper;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.util.Size;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Runs a camera (android.hardware.Camera) with a preview and hands every preview frame to a
 * detector on its own processing thread.
 */
public class CameraSource {
    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final int CAMERA_FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private static final String TAG = "CameraSource";

    private final Detector<?> detector;
    private int facing = CAMERA_FACING_BACK;
    /**
     * These are targets, not demands: createCamera picks the closest supported preview size and
     * fps range.
     */
    private int requestedPreviewWidth = 1024;
    private int requestedPreviewHeight = 768;
    private float requestedFps = 30.0f;
    /**
     * Camera.Parameters mode strings. Null keeps the camera's default, and so does a mode the
     * camera does not list.
     */
    private String flashMode;
    private String focusMode;

    private final Object cameraLock = new Object();
    private Camera camera;
    /**
     * Written by createCamera under cameraLock but read by getPreviewSize without it, hence
     * volatile.
     */
    private volatile Size previewSize;
    /**
     * Read by the preview callback without the lock. It is null before the processor exists and
     * after stop, and frames that arrive then are dropped.
     */
    private volatile FrameProcessor frameProcessor;
    private Thread processingThread;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public interface ShutterCallback {
        void onShutter();
    }

    public interface PictureCallback {
        void onPictureTaken(byte[] data);
    }

    public int getCameraFacing() {
        return facing;
    }

    /**
     * The size of the preview frames, null until the camera has been started.
     */
    public Size getPreviewSize() {
        return previewSize;
    }

    /**
     * Opens the camera, shows its preview on the holder and starts feeding the detector.
     */
    public CameraSource start(SurfaceHolder holder) throws IOException {
        synchronized (cameraLock) {
            // Already started: the running camera is kept and no second processing thread is made.
            if (camera != null) {
                return this;
            }
            camera = createCamera();
            // On failure the camera is released and the field cleared, so a later start can try
            // again. Runtime errors are rethrown wrapped as IOException, so callers handle a
            // single checked failure type.
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException | RuntimeException e) {
                camera.release();
                camera = null;
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            }
            // createCamera set previewSize just above, so it is not null here. Frames the preview
            // delivered before this line found no processor and were dropped.
            frameProcessor = new FrameProcessor(previewSize.getWidth(), previewSize.getHeight());
            processingThread = new Thread(frameProcessor, "CameraSource frames");
            processingThread.start();
            return this;
        }
    }

    /**
     * Stops the preview and the processing thread and closes the camera; start may be called again.
     */
    public void stop() {
        synchronized (cameraLock) {
            // finish must come before join. Without it the thread keeps waiting on its lock for a
            // frame, and join would never return.
            if (frameProcessor != null) {
                frameProcessor.finish();
                frameProcessor = null;
            }
            if (processingThread != null) {
                try {
                    processingThread.join();
                } catch (InterruptedException e) {
                    // The interrupt flag is restored, and the thread field is still cleared even
                    // though the join did not complete.
                    Thread.currentThread().interrupt();
                }
                processingThread = null;
            }
            // The camera is closed only after the processing thread has ended.
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                try {
                    camera.setPreviewDisplay(null);
                } catch (IOException e) {
                    Log.e(TAG, "Could not clear the preview display.", e);
                }
                camera.release();
                camera = null;
            }
        }
    }

    /**
     * Stops the camera and releases the detector; the source cannot be started again.
     */
    public void release() {
        synchronized (cameraLock) {
            // stop runs first, so no frame reaches the detector once it is released. cameraLock is
            // reentrant, so stop may take it again inside this block.
            stop();
            detector.release();
        }
    }

    /**
     * Takes a JPEG picture, then resumes the preview. Does nothing while the camera is not started.
     */
    public void takePicture(final ShutterCallback shutter, final PictureCallback jpeg) {
        synchronized (cameraLock) {
            if (camera == null) {
                return;
            }
            // A null shutter callback is passed on as null. The middle null requests no raw
            // picture data, so only the JPEG callback gets an image.
            camera.takePicture(shutter == null ? null : new Camera.ShutterCallback() {
                @Override
                public void onShutter() {
                    shutter.onShutter();
                }
            }, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera taken) {
                    if (jpeg != null) {
                        jpeg.onPictureTaken(data);
                    }
                    // This callback runs after takePicture has returned and let go of the lock, so
                    // the lock is taken again and the camera checked, since stop may have closed
                    // it meanwhile. Taking a picture stops the preview, so it is restarted here.
                    synchronized (cameraLock) {
                        if (camera != null) {
                            camera.startPreview();
                        }
                    }
                }
            });
        }
    }

    private Camera createCamera() throws IOException {
        int cameraId = findCameraId(facing);
        // -1 from findCameraId means no camera has the requested facing.
        if (cameraId == -1) {
            throw new IOException("No camera with facing " + facing);
        }
        Camera opened;
        try {
            opened = Camera.open(cameraId);
        } catch (RuntimeException e) {
            throw new IOException("Could not open camera " + cameraId, e);
        }
        Camera.Parameters parameters = opened.getParameters();
        Camera.Size size = closestSize(parameters.getSupportedPreviewSizes());
        parameters.setPreviewSize(size.width, size.height);
        int[] fpsRange = closestFpsRange(parameters.getSupportedPreviewFpsRange());
        if (fpsRange != null) {
            parameters.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                    fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
        // NV21 must match the format FrameProcessor declares when it wraps each buffer for the
        // detector.
        parameters.setPreviewFormat(ImageFormat.NV21);
        if (isSupported(parameters.getSupportedFlashModes(), flashMode)) {
            parameters.setFlashMode(flashMode);
        }
        if (isSupported(parameters.getSupportedFocusModes(), focusMode)) {
            parameters.setFocusMode(focusMode);
        }
        // Every setting is collected on the copy from getParameters and applied here in one call.
        opened.setParameters(parameters);
        // Recorded from the chosen size, which may differ from the requested one. start and the
        // overlay both rely on it.
        previewSize = new Size(size.width, size.height);
        opened.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera previewing) {
                FrameProcessor processor = frameProcessor;
                if (processor != null) {
                    processor.setNextFrame(data);
                }
            }
        });
        return opened;
    }

    /**
     * Returns the index of the first camera whose facing matches, so if two cameras share a facing
     * the lower id wins. Returns -1 when none matches.
     */
    private static int findCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Scores each size by the sum of its width and height differences. For the 1024x768 default,
     * 1280x720 scores 256+48=304 and 960x720 scores 64+48=112, so 960x720 wins. Only a smaller
     * score replaces the best, so on a tie the earlier size stays. The list must not be empty,
     * since its first entry is the starting pick.
     */
    private Camera.Size closestSize(List<Camera.Size> sizes) {
        Camera.Size best = sizes.get(0);
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int diff = Math.abs(size.width - requestedPreviewWidth) + Math.abs(size.height - requestedPreviewHeight);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * The ranges are in frames per second times 1000.
     */
    private int[] closestFpsRange(List<int[]> ranges) {
        if (ranges == null) {
            return null;
        }
        // For the default 30 fps, wanted is 30000. A range [15000,30000] scores 15000+0=15000 and
        // [30000,30000] scores 0, so the fixed range wins. The cast drops any fraction finer than
        // 1/1000 fps. A null list returns null and leaves the rate unset.
        int wanted = (int) (requestedFps * 1000.0f);
        int[] best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (int[] range : ranges) {
            int diff = Math.abs(wanted - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                    + Math.abs(wanted - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            if (diff < bestDiff) {
                best = range;
                bestDiff = diff;
            }
        }
        return best;
    }

    private static boolean isSupported(List<String> modes, String mode) {
        // A null mode means none was requested, and a null list means the camera reports none.
        // Either way the mode is not applied.
        return mode != null && modes != null && modes.contains(mode);
    }

    /**
     * Hands the newest frame to the detector; frames that arrive while one is being detected are
     * dropped except the latest.
     */
    private class FrameProcessor implements Runnable {
        private final Object lock = new Object();
        private final int width;
        private final int height;
        /**
         * Only finish turns active false. pendingData holds at most one frame, and each newer
         * frame overwrites it until run takes it.
         */
        private boolean active = true;
        private byte[] pendingData;

        FrameProcessor(int width, int height) {
            this.width = width;
            this.height = height;
        }

        void setNextFrame(byte[] data) {
            synchronized (lock) {
                // Overwrites any frame that run has not taken yet, so a slow detector only ever
                // sees the newest frame.
                pendingData = data;
                lock.notifyAll();
            }
        }

        void finish() {
            synchronized (lock) {
                active = false;
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            while (true) {
                byte[] data;
                synchronized (lock) {
                    // Waits until a frame arrives or finish is called. An interrupt ends the
                    // thread just as finish does.
                    while (active && pendingData == null) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    // Finishing takes priority over a frame that is waiting: that frame is
                    // dropped, not detected.
                    if (!active) {
                        return;
                    }
                    // The frame is taken and cleared under the lock, then detected outside it, so
                    // the camera callback can store the next frame while detection runs.
                    data = pendingData;
                    pendingData = null;
                }
                Frame frame = new Frame.Builder().setImageData(ByteBuffer.wrap(data), width, height,
                        ImageFormat.NV21).build();
                // A detector error is logged and the loop goes on to the next frame, so the thread
                // keeps running.
                try {
                    detector.receiveFrame(frame);
                } catch (RuntimeException e) {
                    Log.e(TAG, "Frame detection failed.", e);
                }
            }
        }
    }

    public static class Builder {
        private final CameraSource source;

        public Builder(Context context, Detector<?> detector) {
            // The source is created at once and each setter changes it directly. build returns
            // this same instance every time it is called.
            source = new CameraSource(detector);
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            source.requestedPreviewWidth = width;
            source.requestedPreviewHeight = height;
            return this;
        }

        /**
         * 0 for the back camera, 1 for the front camera.
         */
        public Builder setFacing(int facing) {
            source.facing = facing;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            source.requestedFps = fps;
            return this;
        }

        /**
         * "off", "on" or "auto", applied when the camera supports it.
         */
        public Builder setFlashMode(String mode) {
            source.flashMode = mode;
            return this;
        }

        public Builder setFocusMode(String mode) {
            source.focusMode = mode;
            return this;
        }

        public CameraSource build() {
            return source;
        }
    }
}
