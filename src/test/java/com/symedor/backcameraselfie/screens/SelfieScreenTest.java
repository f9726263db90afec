/*
 * Tests SelfieScreen's face-guided capture using a shadowed Camera that returns a small real JPEG,
 * two registered cameras, and a media player whose clips are recognised by file size and offset.
 * start grants permissions, builds the activity and calls surfaceCreated on the preview's fake
 * holder so the camera opens. faceAt then feeds a preview frame with a bright square and polls
 * until the expected voice clip is loaded and the frame thread is waiting again. PictureCamera's
 * static state is reset before each test and the activity is torn down after it, so no shots or
 * cameras carry over between tests.
 */
package com.symedor.backcameraselfie.screens;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.symedor.backcameraselfie.R;
import com.symedor.backcameraselfie.camerawrapper.CirclesDrawingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SelfieScreenTest.PictureCamera.class)
public class SelfieScreenTest {
    private ActivityController<SelfieScreen> controller;
    private SelfieScreen screen;

    /**
     * Plays the device: its shots are a real small JPEG, and it remembers the last previewing camera.
     */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * Set on every startPreview, so it always points at the camera that began previewing most
         * recently. The tests read preview size and flash mode through it.
         */
        static PictureCamera last;
        static byte[] jpeg;
        /**
         * Counts every takePicture call, including held ones that never return a picture.
         */
        static int shots;
        /**
         * When true, takePicture counts the shot but never calls back, leaving the screen in the
         * middle of a capture.
         */
        static boolean holdShots;

        @Implementation
        protected void startPreview() {
            super.startPreview();
            last = this;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpegCallback) {
            shots++;
            if (holdShots) {
                return; // the picture is still being taken
            }
            // The shutter callback runs before the JPEG callback, and it must not be null here.
            shutter.onShutter();
            jpegCallback.onPictureTaken(jpeg, null);
        }

        /**
         * Gives the tests the parameters the screen set on this camera, such as preview size and
         * flash mode.
         */
        Camera.Parameters params() {
            return getParameters();
        }
    }

    @Before
    public void setUp() {
        // Registers ids 0 and 1 with facing 0 (back) and 1 (front) so the screen can open either
        // side. The toggle test expects id 1 after switching.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Every shot returns this encoded 8x8 image, so the file the screen saves exists and
        // decodes.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        PictureCamera.jpeg = out.toByteArray();
        PictureCamera.last = null;
        PictureCamera.shots = 0;
        PictureCamera.holdShots = false;
        // A clip is known by its file's size and offset, whichever descriptor opened it.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                // The key is the file size and offset joined by @. For example, a clip at offset
                // 1024 in a 5000-byte file gives 5000@1024, both for the test's descriptor and for
                // the screen's own.
                return new FileInputStream(fd).getChannel().size() + "@" + offset;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // Every clip reports a 5000 ms duration and no preparation delay, whatever asset it comes
        // from.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    @After
    public void tearDown() {
        // Every test must call start first, because controller is only set there. Running pause,
        // stop and destroy lets the screen's own cleanup run before the next test.
        controller.pause().stop().destroy();
    }

    private void start(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        controller = Robolectric.buildActivity(SelfieScreen.class).setup();
        screen = controller.get();
        if (granted) {
            // No real surface is ever created, so the test calls surfaceCreated on each registered
            // callback itself. Copying the list protects the loop if a callback changes the
            // holder's callbacks.
            ShadowSurfaceView.FakeSurfaceHolder holder =
                    shadowOf((SurfaceView) screen.mPreview.getChildAt(0)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        }
        idle();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private DataSource clip(String name) throws IOException {
        try (AssetFileDescriptor afd = screen.getAssets().openFd(name)) {
            // Built the same way the screen's data source is, so after the transform above the two
            // compare equal.
            return DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        }
    }

    /**
     * Feeds a frame with a bright square centred at (fx, fy) of the frame, then waits for its clip.
     */
    private void faceAt(float fx, float fy, String clip) throws Exception {
        Camera.Size size = PictureCamera.last.params().getPreviewSize();
        // NV21 holds width*height luma bytes followed by half as many chroma bytes; for example,
        // 640x480 gives 307200 + 153600 = 460800. Only luma is set here, and chroma stays zero.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // fx and fy are fractions of the frame, so 0.15 on a 640-wide frame gives cx 96. The 20x20
        // square needs its centre at least 10 pixels from every edge, or the index runs out of
        // range.
        int cx = (int) (fx * size.width);
        int cy = (int) (fy * size.height);
        for (int y = cy - 10; y < cy + 10; y++) {
            for (int x = cx - 10; x < cx + 10; x++) {
                nv21[y * size.width + x] = (byte) 250;
            }
        }
        PictureCamera.last.invokePreviewCallback(nv21);
        DataSource expected = clip(clip);
        for (int i = 0; i < 500; i++) {
            idle();
            MediaPlayer player = screen.mediaPlayer;
            // Done once the player holds the expected clip and the frame thread is waiting for its
            // next frame. This is tried up to 500 times at 10 ms each.
            if (player != null && expected.equals(shadowOf(player).getDataSource()) && framesDone()) {
                // One more idle runs anything the last callbacks posted.
                idle();
                return;
            }
            Thread.sleep(10);
        }
        fail("no " + clip);
    }

    /**
     * True once the frame thread waits for the next frame, i.e. the screen's callbacks have run.
     */
    private static boolean framesDone() {
        // The frame thread is found by name; if no such thread exists, this returns true.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("CameraSource frames") && thread.getState() != Thread.State.WAITING) {
                return false;
            }
        }
        return true;
    }

    private static void waitFor(long millis) {
        // Advances the main looper's clock by millis and runs the tasks that fall due, without any
        // real sleep.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void faceIsGuidedIntoTheCircleThenCapturedAutomatically() throws Exception {
        start(true);
        faceAt(0.15f, 0.5f, "take_left.mp3");
        waitFor(1000);
        faceAt(0.85f, 0.5f, "please_right.wav");
        waitFor(1000);
        // Too high in the picture: the user must move down.
        faceAt(0.5f, 0.1f, "please_down.wav");
        waitFor(1000);
        faceAt(0.5f, 0.9f, "please_up.wav");
        waitFor(1000);
        // With the face centred, the screen waits before capturing: nothing has started at 1100
        // ms, but by 1200 ms the preview screen has been opened.
        faceAt(0.5f, 0.5f, "please_stop.wav");
        waitFor(1100);
        assertNull(shadowOf(screen).getNextStartedActivity());
        waitFor(100);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(CameraPreviewScreen.class.getName(), intent.getComponent().getClassName());
        // The path passed on must name an existing file written from the fake JPEG.
        assertTrue(new File(intent.getStringExtra(screen.getString(R.string.save_image_path))).exists());
    }

    @Test
    public void faceLeavingAndReturningDuringAShotTakesNoSecondShot() throws Exception {
        start(true);
        // Shots never complete, so the screen stays in the middle of its first capture.
        PictureCamera.holdShots = true;
        faceAt(0.5f, 0.5f, "please_stop.wav");
        waitFor(1200);
        assertEquals(1, PictureCamera.shots);
        faceAt(0.15f, 0.5f, "take_left.mp3");
        faceAt(0.5f, 0.5f, "please_stop.wav");
        waitFor(1200);
        // Leaving and re-entering the circle while that shot is pending must not cause a second
        // takePicture.
        assertEquals(1, PictureCamera.shots);
    }

    @Test
    public void resumeLetsGoOfThePausedTrackerAndShowsTheGuide() throws Exception {
        start(true);
        faceAt(0.15f, 0.5f, "take_left.mp3");
        // The guide stays hidden while a face is being tracked.
        assertEquals(View.GONE, screen.relativeGuide.getVisibility());
        controller.pause().resume();
        idle();
        assertEquals(View.VISIBLE, screen.relativeGuide.getVisibility());
    }

    @Test
    public void manualModeShowsCaptureButtonThatTakesPicture() {
        start(true);
        click(screen.relativeManualCamera);
        assertEquals(View.VISIBLE, screen.ivCaptureImage.getVisibility());
        assertEquals(View.GONE, screen.relativeGuide.getVisibility());
        // The drawable's resource shows that manual mode is on.
        assertEquals(R.drawable.ic_maual_capture_on,
                shadowOf(screen.imageManualCamera.getDrawable()).getCreatedFromResId());
        click(screen.ivCaptureImage);
        assertEquals(CameraPreviewScreen.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void toggleReopensWithOtherFacingAndMirrorsThePreview() throws Exception {
        start(true);
        PictureCamera back = PictureCamera.last;
        click(screen.relativeToggle);
        // Toggling releases the back camera and opens id 1.
        assertTrue(back.isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The front preview is mirrored: a face on the frame's left is on the view's right, and
        // the user still has to step to their left.
        faceAt(0.15f, 0.5f, "take_left.mp3");
    }

    @Test
    public void flashCyclesOffOnAutoOff() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        start(true);
        // Each click moves off to on, then auto, then off again, releasing the camera and
        // reopening it with the new mode.
        for (String mode : new String[]{"on", "auto", "off"}) {
            PictureCamera before = PictureCamera.last;
            click(screen.relativeFlash);
            assertTrue(before.isReleased());
            assertEquals(mode, PictureCamera.last.params().getFlashMode());
        }
    }

    @Test
    public void focusModeShowsTheCircleWhoseDraggedCentreIsTheTarget() throws Exception {
        start(true);
        click(screen.relativeSetFocus);
        assertEquals(View.VISIBLE, screen.circlesDrawingView.getVisibility());
        assertEquals(View.GONE, screen.mGraphicOverlay.getVisibility());
        CirclesDrawingView circle = screen.circlesDrawingView;
        float x = circle.getWidth() / 2f;
        float y = circle.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        circle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Dragging to 30% of the centre x moves the circle towards the left edge.
        circle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x * 0.3f, y, 0));
        circle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x * 0.3f, y, 0));
        // The second click leaves focus mode with the circle's new centre as the target, so a face
        // on the frame's left now counts as centred.
        click(screen.relativeSetFocus);
        faceAt(0.15f, 0.5f, "please_stop.wav");
    }

    @Test
    public void withoutPermissionsShowsToastAndFinishes() {
        // Without granted permissions, surfaceCreated is never called, and the screen only shows
        // its toast and finishes.
        start(false);
        TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.tvToastMessage);
        assertEquals(screen.getString(R.string.permission_denied), message.getText().toString());
        assertTrue(screen.isFinishing());
    }
}
