/*
 * Runs a selfie camera screen that watches the preview for faces, speaks guidance until the face
 * sits in position, and then takes the picture by itself. A FaceDetector feeds one FaceTracker per
 * face; each update moves the shared FaceGraphic and either plays a direction cue or, once the
 * face holds in position, starts a 1.2-second timer that calls startCapture. The shutter callback
 * plays a sound and shows a progress dialog. The picture callback decodes the JPEG bytes and hands
 * a saved file path to CameraPreviewScreen. The flags capturing, captureInProgress, captureReady
 * and faceStable are shared between the tracker, the timers and the capture callbacks, so that
 * each picture is requested only once.
 */
package com.symedor.backcameraselfie.screens;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.symedor.backcameraselfie.R;
import com.symedor.backcameraselfie.camerawrapper.CameraSource;
import com.symedor.backcameraselfie.camerawrapper.CameraSourcePreview;
import com.symedor.backcameraselfie.camerawrapper.CirclesDrawingView;
import com.symedor.backcameraselfie.camerawrapper.FaceGraphic;
import com.symedor.backcameraselfie.camerawrapper.GraphicOverlay;
import com.symedor.backcameraselfie.presenter.AdAwareView;
import com.symedor.backcameraselfie.utils.ActionUtils;
import com.symedor.backcameraselfie.utils.AdHelper;
import com.symedor.backcameraselfie.utils.AppConfig;
import com.symedor.backcameraselfie.utils.PermissionUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.io.IOException;

/**
 * Activity holding the camera source, the face tracking callbacks, the audio cues and the toolbar
 * toggles for facing, flash, focus circles and manual capture.
 */
public class SelfieScreen extends BaseScreen implements AdAwareView {
    @BindView(R.id.cdv)
    CirclesDrawingView circlesDrawingView;
    @BindView(R.id.ivToggleCamera)
    ImageView ivToggleCamera;
    @BindView(R.id.imageSetFocus)
    ImageView imageSetFocus;
    @BindView(R.id.imageManualCamera)
    ImageView imageManualCamera;
    @BindView(R.id.llBelow_Panel)
    LinearLayout llBelow_Panel;
    @BindView(R.id.ivCaptureImage)
    ImageView ivCaptureImage;
    @BindView(R.id.ivFlash)
    ImageView ivFlash;
    @BindView(R.id.relativeGuide)
    RelativeLayout relativeGuide;
    @BindView(R.id.topLayout)
    LinearLayout topLayout;
    @BindView(R.id.relativeToggle)
    RelativeLayout relativeToggle;
    @BindView(R.id.relativeSetFocus)
    RelativeLayout relativeSetFocus;
    @BindView(R.id.relativeManualCamera)
    RelativeLayout relativeManualCamera;
    @BindView(R.id.relativeFlash)
    RelativeLayout relativeFlash;
    @BindView(R.id.relativeMain)
    RelativeLayout relativeMain;
    @BindView(R.id.preview)
    CameraSourcePreview mPreview;
    @BindView(R.id.faceOverlay)
    GraphicOverlay mGraphicOverlay;
    Context context;
    Runnable runnable;
    /**
     * Public and static, so other classes can read it; it is recomputed on each onCreate.
     */
    public static int screenHeight;
    /**
     * captureReady is set true once a preview has started, and again after each capture request.
     * focusMode follows the focus toggle.
     */
    boolean focusMode, captureReady;
    Handler handler = new Handler();
    /**
     * Set true only on the update where the face enters position; it gates the delayed
     * auto-capture, and resetting it lets the next entry trigger again.
     */
    private boolean faceStable;
    /**
     * Values compared with FaceGraphic.direction to choose which spoken cue to play.
     */
    public String leftDirection = "left";
    public String rightDirection = "right";
    public String topDirection = "top";
    public String bottomDirection = "bottom";
    public String stopDirection = "stop";
    int trackingId;
    /**
     * canPlayWarning throttles direction cues to one per second, and canPlayHint allows the stop
     * hint once per entry into position. usingFrontCamera is read by initCamera to decide whether
     * flash must be forced off.
     */
    boolean capturing, canPlayWarning = true, canPlayHint = true, usingFrontCamera;
    //flash mode off,on,auto
    String flashMode = "off";
    private CameraSource cameraSource;
    Runnable resetRunnable;
    Handler resetHandler = new Handler();
    /**
     * All three permissions must be granted; otherwise the screen shows a toast and finishes.
     */
    String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The current drawable id doubles as the manual-capture state that toggleManualCapture reads.
     */
    int manualCaptureIcon = R.drawable.ic_manual_capture_off;
    /**
     * The current drawable id doubles as the flash state; cycleFlash moves through off, on and
     * auto by comparing it.
     */
    int flashIcon = R.drawable.ic_flash_off;
    MediaPlayer mediaPlayer;
    CountDownTimer countDownTimer;
    CountDownTimer captureCountDownTimer;
    ProgressDialog progressDialog;
    /**
     * True from a capture request until the face leaves position while no picture is pending, or
     * until back or destroy; while true, the auto-capture timer is not restarted.
     */
    boolean captureInProgress;

    @Override
    protected Integer getLayoutId() {
        return R.layout.screen_selfie;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdHelper.loadInterstitialAd(this);
        // Subtracts the bottom panel height and the status bar height from the stored screen
        // height. llBelow_Panel is read right after super.onCreate, so the bound views must
        // already exist at this point.
        screenHeight = AppConfig.screenHeight - (llBelow_Panel.getHeight() + ActionUtils.getStatusBarHeight(this));
        context = getApplicationContext();
        // The camera is built here only when every permission is held; the preview itself starts
        // in onResume through startCameraIfReady.
        if (PermissionUtils.hasPermissions(SelfieScreen.this, permissions)) {
            initCamera(CameraSource.CAMERA_FACING_BACK, flashMode);
        } else {
            showPermissionDenied();
        }
        // One-shot one-second timer started by playSound. When it finishes, the next direction cue
        // may play. Example: a face drifting left at t=0 plays one cue, and updates before t=1000
        // ms stay silent.
        countDownTimer = new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                // The running cue is stopped as well, so no cue runs past its one-second slot.
                canPlayWarning = true;
                stopSound();
            }
        };
        // Delay between the face settling in position and the shot. It is cancelled as soon as the
        // face leaves position, so the face must hold for the full 1.2 seconds.
        captureCountDownTimer = new CountDownTimer(1200, 1200) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                // Both flags are checked again here because an update during the wait may have
                // cleared faceStable.
                if (captureReady && faceStable)
                    startCapture();
            }
        };

        // Runs one second after returning from the preview screen. It clears the capture guards
        // and the shared backPressed flag, then rebuilds the camera with the same facing and flash
        // mode.
        resetRunnable = new Runnable() {
            @Override
            public void run() {
                captureInProgress = false;
                capturing = false;
                CameraPreviewScreen.backPressed = false;
                reopenCamera(flashMode);
            }
        };
    }

    /**
     * Turns manual mode off: the capture button is hidden and the face guide is shown again.
     */
    private void showGuide() {
        manualCaptureIcon = R.drawable.ic_manual_capture_off;
        ivCaptureImage.setVisibility(View.GONE);
        relativeGuide.setVisibility(View.VISIBLE);
        imageManualCamera.setImageResource(R.drawable.ic_manual_capture_off);
    }

    /**
     * Turns manual mode on: the capture button replaces the guide, and the button calls
     * startCapture directly.
     */
    private void showCaptureButton() {
        manualCaptureIcon = R.drawable.ic_maual_capture_on;
        ivCaptureImage.setVisibility(View.VISIBLE);
        relativeGuide.setVisibility(View.GONE);
        imageManualCamera.setImageResource(R.drawable.ic_maual_capture_on);
    }

    public void showProgress(String msg) {
        // A new non-cancelable spinner dialog is created on each call; onResume dismisses the most
        // recent one.
        progressDialog = new ProgressDialog(SelfieScreen.this);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    private void startCapture() {
        // The capturing guard keeps a repeated tap or timer finish from calling takePicture twice
        // before the picture callback clears it.
        if (!capturing) {
            capturing = true;
            captureInProgress = true;
            // The bottom panel and the face overlay are hidden so they are not in view while the
            // shot is taken; onResume and startPreview bring them back.
            llBelow_Panel.setVisibility(View.GONE);
            if (cameraSource != null) {
                cameraSource.takePicture(shutterCallback, pictureCallback);
                mGraphicOverlay.setVisibility(View.GONE);
            }
            // faceStable is cleared so the next in-position update counts as a fresh entry;
            // captureInProgress still keeps the timer from restarting.
            captureReady = true;
            faceStable = false;
        }
    }

    CameraSource.ShutterCallback shutterCallback = new CameraSource.ShutterCallback() {
        @Override
        public void onShutter() {
            playCaptureSound();
            // The dialog is created through runOnUiThread, because views and dialogs must be
            // touched on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(getString(R.string.please_wait));//set progress after capture
                }
            });
        }
    };

    CameraSource.PictureCallback pictureCallback = new CameraSource.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data) {
            // capturing is cleared first, so whether decoding succeeds or fails, a later request
            // can reach the camera.
            capturing = false;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // decodeByteArray returns null for bytes it cannot decode; the flags are then set as
            // after a capture request, and the screen keeps tracking without opening the preview.
            if (bitmap == null) {
                captureReady = true;
                faceStable = false;
            } else {
                openPreview(bitmap);
            }
        }
    };

    private void toggleCamera() {
        if (PermissionUtils.hasPermissions(SelfieScreen.this, permissions)) {
            if (cameraSource != null) {
                mPreview.stop();
                cameraSource.release();
                // The facing is read from the source that was just released: back switches to front,
                // and front to back. Any other value leaves the camera released with no replacement.
                if (cameraSource.getCameraFacing() == CameraSource.CAMERA_FACING_BACK) {
                    // usingFrontCamera is set before initCamera because initCamera reads it to
                    // force flash off on a front camera without flash.
                    usingFrontCamera = true;
                    initCamera(CameraSource.CAMERA_FACING_FRONT, flashMode);
                    startPreview();
                } else if (cameraSource.getCameraFacing() == CameraSource.CAMERA_FACING_FRONT) {
                    usingFrontCamera = false;
                    initCamera(CameraSource.CAMERA_FACING_BACK, flashMode);
                    startPreview();
                }
            }
        } else {
            showPermissionDenied();
        }
    }

    /**
     * While focus mode is on, the circles view is visible. handleFaceUpdate skips all positioning
     * and auto-capture whenever that view is visible, so this toggle also pauses automatic shots.
     */
    private void toggleFocus() {
        if (!focusMode) {
            focusMode = true;
            circlesDrawingView.setVisibility(View.VISIBLE);
            imageSetFocus.setImageResource(R.drawable.ic_focus_complete);
            mGraphicOverlay.setVisibility(View.GONE);
            if (relativeGuide.getVisibility() == View.VISIBLE) {
                relativeGuide.setVisibility(View.GONE);
            }
        } else {
            focusMode = false;
            imageSetFocus.setImageResource(R.drawable.ic_set_focus);
            circlesDrawingView.setVisibility(View.GONE);
            mGraphicOverlay.setVisibility(View.VISIBLE);
            if (relativeGuide.getVisibility() == View.GONE) {
                relativeGuide.setVisibility(View.VISIBLE);
            }
        }
    }

    private void toggleFlash() {
        // Nothing happens on devices without a camera flash; on the front camera the mode changes
        // only if hasFlash reports a front flash.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            if (usingFrontCamera) {
                if (hasFlash()) {
                    cycleFlash();
                }
            } else {
                cycleFlash();
            }
        }
    }

    private void cycleFlash() {
        // Cycle order is off to on, on to auto, auto to off. A flashIcon holding any other id
        // leaves the mode unchanged.
        if (flashIcon == R.drawable.ic_flash_off) {
            setFlashOn();
        } else if (flashIcon == R.drawable.ic_flash_on) {
            setFlashAuto();
        } else if (flashIcon == R.drawable.ic_flash_auto) {
            setFlashOff();
        }
    }

    /**
     * Each setter reopens the camera, because the flash mode is applied only when the CameraSource
     * is built.
     */
    private void setFlashAuto() {
        flashMode = "auto";
        flashIcon = R.drawable.ic_flash_auto;
        reopenCamera(flashMode);
        ivFlash.setImageResource(R.drawable.ic_flash_auto);
    }

    private void setFlashOn() {
        flashMode = "on";
        flashIcon = R.drawable.ic_flash_on;
        reopenCamera(flashMode);
        ivFlash.setImageResource(R.drawable.ic_flash_on);
    }

    private void setFlashOff() {
        flashMode = "off";
        flashIcon = R.drawable.ic_flash_off;
        reopenCamera(flashMode);
        ivFlash.setImageResource(R.drawable.ic_flash_off);
    }


    /**
     * Rebuilds the source with the facing of the one just released and the given flash mode. The
     * overlay is made visible again because a capture hides it.
     */
    private void reopenCamera(String mode) {
        if (cameraSource != null) {
            mPreview.stop();
            cameraSource.release();
            if (mGraphicOverlay != null) {
                mGraphicOverlay.setVisibility(View.VISIBLE);
            }
            if (cameraSource.getCameraFacing() == CameraSource.CAMERA_FACING_BACK) {
                initCamera(CameraSource.CAMERA_FACING_BACK, mode);
                startPreview();
            } else if (cameraSource.getCameraFacing() == CameraSource.CAMERA_FACING_FRONT) {
                initCamera(CameraSource.CAMERA_FACING_FRONT, mode);
                startPreview();
            }
        }
    }

    private void showPermissionDenied() {
        // The toast is built from the application context, and finish follows, so a missing
        // permission always closes the screen.
        ActionUtils.makeCustomToast(getApplicationContext(), R.drawable.ic_warning,
                getString(R.string.permission_denied),
                Toast.LENGTH_LONG, context.getResources().getDrawable(R.drawable.drwable_custom_toast_bg),
                ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context,
                        R.color.white), PorterDuff.Mode.SRC_IN).show();
        finish();
    }

    private void initCamera(int camDirection, String mode) {
        // ALL_CLASSIFICATIONS asks the detector for per-face classification values in addition to
        // positions.
        FaceDetector detector = new FaceDetector.Builder(context).setClassificationType(
                FaceDetector.ALL_CLASSIFICATIONS).build();

        // MultiProcessor creates one tracker per face id through TrackerFactory and routes each
        // face's updates to that tracker.
        detector.setProcessor(new MultiProcessor.Builder<>(new TrackerFactory()).build());
        // A detector that is not yet operational only logs a warning; the camera is still built
        // and simply reports no faces until it becomes usable.
        if (!detector.isOperational()) {
            Log.w("SelfieScreen", "Face detector dependencies are not yet available.");
        }
        // The front camera without its own flash is forced to off, and the icon is synced, so the
        // flash cycle restarts from off.
        if (usingFrontCamera) {
            if (!hasFlash()) {
                mode = "off";
                flashIcon = R.drawable.ic_flash_off;
                ivFlash.setImageResource(flashIcon);
            }
        }
        // The preview size is requested at screen dimensions at 7 frames per second with
        // continuous picture focus; the built source replaces the field, so the caller must
        // release the old one first.
        cameraSource = new CameraSource.Builder(context, detector).setRequestedPreviewSize(AppConfig.screenWidth, AppConfig.screenHeight).
                setFacing(camDirection).setRequestedFps(7.0F).setFlashMode(mode)
                .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE).build();
    }

    /**
     * Creates a face tracker for each detected face.
     */
    private class TrackerFactory implements MultiProcessor.Factory<Face> {
        /**
         * Called by the MultiProcessor for each new face id; every tracker shares the overlay and
         * the screen's state flags.
         */
        @Override
        public Tracker<Face> create(Face face) {
            return new FaceTracker(mGraphicOverlay);
        }
    }

    private class FaceTracker extends Tracker<Face> {
        private GraphicOverlay overlay;
        private FaceGraphic faceGraphic;

        /**
         * The graphic is created with the camera source and circles view as they are at this
         * moment; rebuilding the camera later does not update trackers already made.
         */
        FaceTracker(GraphicOverlay graphicOverlay) {
            overlay = graphicOverlay;
            faceGraphic = new FaceGraphic(graphicOverlay, SelfieScreen.this,
                    cameraSource, circlesDrawingView, trackingId);
        }


        /**
         * Tracker callback for a newly seen face; the graphic takes on that face id.
         */
        public void onNewItem(int faceId, Face item) {
            handleNewFace(faceId, item);
        }

        /**
         * Tracker callback on each frame in which this face is still detected.
         */
        public void onUpdate(Detector.Detections<Face> detectionResults, Face face) {
            handleFaceUpdate(detectionResults, face);
        }

        public void handleNewFace(int faceID, Face face) {
            faceGraphic.setId(faceID);
        }

        public void handleFaceUpdate(Detector.Detections<Face> detectionResults, Face face) {
            // The graphic follows the first face in the detection results; the face argument is
            // not used.
            Face firstFace = detectionResults.getDetectedItems().valueAt(0);
            // Any detected face hides the guide, even in focus mode; onMissing and onDone show it
            // again.
            hideGuideUi();
            if (circlesDrawingView.getVisibility() != View.VISIBLE) {
                // The graphic is added on every update, and updateFace then sets inPosition and
                // direction on it.
                overlay.add(faceGraphic);
                faceGraphic.updateFace(firstFace);
                if (faceGraphic.inPosition) {
                    // Only the transition into position acts; later in-position updates do nothing
                    // until the face leaves and returns.
                    if (!faceStable) {
                        faceStable = true;
                        if (faceGraphic != null) {
                            // The stop hint and the 1.2-second capture timer start only when the
                            // graphic's direction reads stop at that transition. The warning
                            // throttle is cleared so a later drift cue can play at once.
                            if (faceGraphic.direction.equals(stopDirection)) {
                                countDownTimer.cancel();
                                canPlayWarning = true;
                                playHintSound("please_stop.wav");
                                if (!captureInProgress)
                                    captureCountDownTimer.start();
                            }
                        }
                    }
                } else {
                    // Leaving position cancels any pending shot and re-arms the stop hint for the
                    // next entry.
                    captureCountDownTimer.cancel();
                    // A picture still being taken keeps both guards, so no second takePicture
                    // reaches the busy camera.
                    if (!capturing)
                        captureInProgress = false;
                    faceStable = false;
                    captureReady = true;
                    canPlayHint = true;
                    if (faceGraphic != null) {
                        // Only one cue per second plays because playSound checks canPlayWarning; a
                        // direction matching none of the four strings plays nothing.
                        if (faceGraphic.direction.equals(leftDirection)) {
                            playSound("take_left.mp3");
                        } else if (faceGraphic.direction.equals(rightDirection)) {
                            playSound("please_right.wav");
                        } else if (faceGraphic.direction.equals(topDirection)) {
                            playSound("please_up.wav");
                        } else if (faceGraphic.direction.equals(bottomDirection)) {
                            playSound("please_down.wav");
                        }
                    }
                }
            }
        }

        public void onMissing(Detector.Detections<Face> detectionResults) {
            // When the face is lost or tracking ends, the graphic is removed and the guide comes
            // back if manual mode is off.
            overlay.remove(faceGraphic);
            showGuideUi();
        }

        public void onDone() {
            overlay.remove(faceGraphic);
            showGuideUi();
        }
    }

    private boolean hasFlash() {
        //checks whether the front camera flash is available
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CameraManager manager = (CameraManager) this.getSystemService(CAMERA_SERVICE);
            try {
                if (ActionUtils.hasFrontFlash(manager))
                    return true;
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Writes a flipped copy of the bitmap under a millisecond timestamp name and returns its
     * absolute path.
     */
    private String saveBitmap(Bitmap bitmap) {
        return ActionUtils.saveBitmapToFile(context, ActionUtils.flipBitmap(bitmap),
                String.valueOf(System.currentTimeMillis())).getAbsolutePath();
    }

    private void openPreview(Bitmap bitmap) {
        // The unflipped image is always written first. For a non-back source a second, flipped
        // copy is written and its path replaces the first in the intent extra.
        String fileName = String.valueOf(System.currentTimeMillis());
        String path = ActionUtils.saveBitmapToFile(context, bitmap, fileName).getAbsolutePath();
        Intent intent = new Intent(SelfieScreen.this, CameraPreviewScreen.class);
        if (cameraSource.getCameraFacing() != CameraSource.CAMERA_FACING_BACK) {
            path = saveBitmap(bitmap);
            intent.putExtra(getString(R.string.save_image_path), path);
        } else {
            intent.putExtra(getString(R.string.save_image_path), path);
        }
        startActivity(intent);
    }


    /**
     * Cleans up what a capture left behind: the progress dialog, the hidden panel and the
     * capturing guard.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        llBelow_Panel.setVisibility(View.VISIBLE);
        capturing = false;
        // backPressed marks a return from CameraPreviewScreen; the reset then waits one second
        // before rebuilding the camera.
        if (CameraPreviewScreen.backPressed) {
            resetHandler.postDelayed(resetRunnable, 1000);
        }
        if (PermissionUtils.hasPermissions(SelfieScreen.this, permissions)) {
            startCameraIfReady();
        } else {
            showPermissionDenied();
        }
    }

    /**
     * Resets the camera after returning from the preview screen, otherwise creates it and starts the preview.
     */
    private void startCameraIfReady() {
        // On a return from the preview, the rebuild is left to resetRunnable, which keeps the
        // current facing and flash mode.
        if (CameraPreviewScreen.backPressed) {
            resetHandler.postDelayed(resetRunnable, 1000);
        } else {
            // Any resume that is not a return from the preview builds the back camera with the
            // stored flash mode, after releasing the source it replaces.
            if (cameraSource != null) {
                cameraSource.release();
            }
            usingFrontCamera = false;
            initCamera(CameraSource.CAMERA_FACING_BACK, flashMode);
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        // Only the preview is stopped here; the source is rebuilt or reset on the next resume and
        // fully released in onDestroy.
        super.onPause();
        mPreview.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    /**
     * Releases the camera, cancels both timers and the pending reset, and stops any sound, so no
     * callback runs after the activity is gone.
     */
    private void releaseResources() {
        if (cameraSource != null) {
            cameraSource.release();
        }
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (captureCountDownTimer != null) {
            captureInProgress = false;
            captureCountDownTimer.cancel();
        }
        if (resetHandler != null && resetRunnable != null) {
            resetHandler.removeCallbacks(resetRunnable);
        }
        stopSound();
    }


    /**
     * Starts the camera preview.
     */
    private void startPreview() {
        // A Play Services problem only shows the standard error dialog under request code 9001;
        // the preview is still attempted.
        int rc = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        if (rc != ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().getErrorDialog(SelfieScreen.this, rc, 9001).show();
        }
        if (cameraSource != null) {
            try {
                // captureReady becomes true only after the preview starts without an IOException.
                mPreview.start(cameraSource, mGraphicOverlay);
                if (mGraphicOverlay.getVisibility() == View.GONE) {
                    mGraphicOverlay.setVisibility(View.VISIBLE);
                }
                captureReady = true;
            } catch (IOException e) {
                // On failure the source is released and set to null; the null checks in
                // startCapture, toggleCamera and reopenCamera then turn those actions into no-ops.
                cameraSource.release();

                cameraSource = null;
            }
        }
    }

    @Override
    public void onAdReady() {
        // Each time the base reports an ad ready, another interstitial load is requested.
        AdHelper.loadInterstitialAd(this);
    }


    private void showGuideUi() {
        // Tracker callbacks may arrive off the UI thread, so the change is posted. The guide
        // reappears only while the manual capture button is hidden.
        if (relativeGuide != null && relativeGuide.getVisibility() == View.GONE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ivCaptureImage != null && ivCaptureImage.getVisibility() == View.GONE && relativeGuide != null) {
                        relativeGuide.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }


    private void hideGuideUi() {
        // The cheap visibility check runs first, so a UI post is queued only while the guide is
        // shown.
        if (relativeGuide != null && relativeGuide.getVisibility() == View.VISIBLE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (relativeGuide != null)
                        relativeGuide.setVisibility(View.GONE);
                }
            });
        }
    }

    public void playSound(String name) {
        // The throttle flag is cleared and the one-second timer started before playback, so a
        // failed asset open still blocks cues for that second.
        if (canPlayWarning) {
            canPlayWarning = false;
            countDownTimer.start();
            stopSound();
            try {
                // The asset is opened as a file descriptor; after setDataSource the player holds
                // its own reference, so the descriptor can be closed before prepare.
                AssetFileDescriptor afd = getAssets().openFd(name);
                if (afd != null) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                    mediaPlayer.prepare();
                    mediaPlayer.setLooping(false);
                    mediaPlayer.start();
                    // Each player releases itself on completion; stopSound handles the case where
                    // the field still refers to it.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void playHintSound(String name) {
        // Unlike playSound, no timer re-arms this; only a face leaving position sets canPlayHint
        // back to true.
        if (canPlayHint) {
            canPlayHint = false;
            stopSound();
            try {
                AssetFileDescriptor afd = getAssets().openFd(name);
                if (afd != null) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                            afd.getLength());
                    afd.close();
                    mediaPlayer.prepare();
                    mediaPlayer.setLooping(false);
                    mediaPlayer.start();
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays on every shutter, with no throttle, replacing any cue still running.
     */
    private void playCaptureSound() {
        stopSound();
        try {
            AssetFileDescriptor afd = getAssets().openFd("now_capture.mp3");
            if (afd != null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                        afd.getLength());
                afd.close();
                mediaPlayer.prepare();
                mediaPlayer.setLooping(false);
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopSound() {
        try {
            // Only a player that is still playing is stopped, released and cleared. The catch
            // absorbs IllegalStateException from a player whose state forbids isPlaying or stop,
            // such as one already released by its completion listener.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Performs the same timer, reset and sound cleanup as releaseResources, minus the camera
        // release, before the activity closes.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (captureCountDownTimer != null) {
            captureInProgress = false;
            captureCountDownTimer.cancel();
        }
        if (resetHandler != null && resetRunnable != null) {
            resetHandler.removeCallbacks(resetRunnable);
        }
        stopSound();
        // The interstitial is shown only when the intent lacks the shared_intent_id extra.
        if (!getIntent().hasExtra(getString(R.string.shared_intent_id))) {
            AdHelper.showInterstitialAd(this);
        }
        super.onBackPressed();
    }

    @Override
    protected AdAwareView getAdCallback() {
        // The base class reports ad events to this screen through onAdReady.
        return this;
    }

    @OnClick({R.id.relativeManualCamera, R.id.relativeSetFocus, R.id.relativeToggle,
            R.id.relativeFlash, R.id.ivCaptureImage})
    public void onViewClicked(View view) {
        // Routes each bound tap to its toggle; the capture button calls startCapture directly,
        // bypassing the face checks.
        switch (view.getId()) {
            case R.id.relativeManualCamera:
                toggleManualCapture();
                break;
            case R.id.relativeSetFocus:
                toggleFocus();
                break;
            case R.id.relativeToggle:
                toggleCamera();
                break;
            case R.id.relativeFlash:
                toggleFlash();
                break;
            case R.id.ivCaptureImage:
                startCapture();
                break;
        }
    }

    private void toggleManualCapture() {
        // The drawable id held in manualCaptureIcon selects the branch; each branch sets the other
        // id, so successive taps alternate between the two modes.
        if (manualCaptureIcon == R.drawable.ic_manual_capture_off) {
            showCaptureButton();
        } else if (manualCaptureIcon == R.drawable.ic_maual_capture_on) {
            showGuide();
        }
    }
}
