/*
 * Drives CameraPreviewScreen under Robolectric with native graphics. Each test writes a 64x48 JPEG
 * into the cache, opens the screen with that file's path as an extra, and waits until both the
 * decoded bitmap and the displayed drawable are ready. The tests then press the rotate, next,
 * thumbnail, save, share and cancel views. They check bitmap sizes, sample pixels, new files in
 * the album directory, toasts and started intents. Every interaction is followed by idling the
 * main looper, because the results the tests assert on are only visible after the looper has run.
 */
package com.symedor.backcameraselfie.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.symedor.backcameraselfie.R;
import com.symedor.backcameraselfie.utils.PathUtils;
import com.zomato.photofilters.FilterPack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h800dp") // wide enough for the whole thumbnail strip
public class CameraPreviewScreenTest {
    /**
     * Kept as a field so a test can drive the lifecycle itself, as the sharing-cancel test does
     * with pause, stop and destroy.
     */
    private ActivityController<CameraPreviewScreen> controller;
    private CameraPreviewScreen screen;

    @Before
    public void setUp() {
        // Each test has its own cache folder, but FileProvider keeps the roots that it read first.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Opens the screen on a 64x48 picture and waits until it is loaded. */
    private void open() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Width and height differ so that a quarter turn shows up as swapped dimensions (64x48
        // becomes 48x64) in the rotate tests.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF4080C0);
        File file = new File(app.getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps JPEG loss small, but the pixel checks below still allow a
            // tolerance of 8 for rounding.
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The screen reads the path from an extra keyed by a string resource, so the test takes
        // the key from the same resource.
        Intent intent = new Intent(app, CameraPreviewScreen.class).putExtra(app.getString(R.string.save_image_path), file.getPath());
        controller = Robolectric.buildActivity(CameraPreviewScreen.class, intent).setup();
        screen = controller.get();
        // The bitmap is not ready right after setup, so the test polls with looper idles instead
        // of asserting at once.
        waitFor(() -> screen.originalBitmap != null);
        // Glide shows the file on its own time; let it finish before the test changes the image.
        waitFor(() -> screen.ivImage.getDrawable() instanceof BitmapDrawable);
    }

    /**
     * Polls the condition up to 1000 times, idling the main looper and sleeping 10 ms between
     * tries, so about ten seconds at most. The final assert turns a timeout into a test failure
     * rather than a silent pass. Exceptions from the condition propagate to the test.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    private void click(View view) {
        // Idling after the click runs whatever the handler posted to the main looper before the
        // test asserts.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String toastText() {
        // Toasts use a custom view, so the text comes from its tvToastMessage child. This throws a
        // NullPointerException when no toast has been shown yet, which is why the no-picture test
        // waits for one first.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToastMessage)).getText().toString();
    }

    private List<File> albumFiles() {
        // listFiles returns null when the directory does not exist yet, as before the first save.
        // An empty list lets the before/after difference still work.
        File[] files = PathUtils.albumDirectory.listFiles();
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }

    @Test
    public void loadsThePicture() throws Exception {
        open();
        assertEquals(64, screen.originalBitmap.getWidth());
        assertEquals(48, screen.originalBitmap.getHeight());
    }

    @Test
    public void rotateTurnsThePicture() throws Exception {
        open();
        click(screen.rlRotate);
        // A quarter turn must replace originalBitmap itself with a 48x64 one, not only turn the
        // view.
        assertEquals(48, screen.originalBitmap.getWidth());
        assertEquals(64, screen.originalBitmap.getHeight());
    }

    @Test
    public void nextShowsOneThumbnailPerFilter() throws Exception {
        open();
        click(screen.ivNext);
        assertEquals(View.VISIBLE, screen.rlFilters.getVisibility());
        // RecyclerView counts only laid-out children, so this equality holds only because the wide
        // qualifier lets every thumbnail fit on screen.
        assertEquals(FilterPack.getFilterPack(screen).size(), screen.rvThumbnails.getChildCount());
    }

    @Test
    public void thumbnailTapFiltersTheImage() throws Exception {
        open();
        click(screen.ivNext);
        for (int i = 0; i < screen.rvThumbnails.getChildCount(); i++) {
            // No looper idle follows, so the check below passes only if the tap puts the filtered
            // bitmap on the view at once.
            screen.rvThumbnails.getChildAt(i).performClick();
            Bitmap shown = ((BitmapDrawable) screen.ivImage.getDrawable()).getBitmap();
            // Each filter must change the pixel at (10,10) compared with originalBitmap, which
            // also shows that originalBitmap itself stays unfiltered.
            assertNotEquals(screen.originalBitmap.getPixel(10, 10), shown.getPixel(10, 10));
        }
    }

    @Test
    public void saveWritesTheFilteredPictureToTheAlbumAndGoesBack() throws Exception {
        open();
        List<File> before = albumFiles();
        click(screen.ivNext);
        screen.rvThumbnails.getChildAt(2).performClick(); // Mono
        click(screen.relativeSave);
        // Saving ends by finishing the activity, so waiting on isFinishing covers the asynchronous
        // write.
        waitFor(() -> screen.isFinishing());
        List<File> after = albumFiles();
        // Removing the files that existed before leaves only what this save wrote, and exactly one
        // new file is expected.
        after.removeAll(before);
        assertEquals(1, after.size());
        int pixel = BitmapFactory.decodeFile(after.get(0).getPath()).getPixel(10, 10);
        // A grey result has nearly equal red and blue. The margin of 8 allows for JPEG rounding.
        assertTrue(Math.abs(Color.red(pixel) - Color.blue(pixel)) < 8);
        assertEquals(screen.getString(R.string.photo_saved), toastText());
    }

    @Test
    public void saveWithoutFilterKeepsTheRotation() throws Exception {
        open();
        List<File> before = albumFiles();
        click(screen.rlRotate);
        click(screen.relativeSave);
        waitFor(() -> screen.isFinishing());
        List<File> after = albumFiles();
        after.removeAll(before);
        Bitmap saved = BitmapFactory.decodeFile(after.get(0).getPath());
        // Even with no filter chosen, the saved file must keep the rotated 48x64 size.
        assertEquals(48, saved.getWidth());
        assertEquals(64, saved.getHeight());
    }

    @Test
    public void shareSendsTheFile() throws Exception {
        open();
        click(screen.relativeShare);
        // Share prepares the file before starting anything, so the test polls for the started
        // activity.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The started intent wraps the actual ACTION_SEND intent under EXTRA_INTENT.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void filterIsAppliedOnceWhenSharedThenSaved() throws Exception {
        open();
        List<File> before = albumFiles();
        click(screen.ivNext);
        screen.rvThumbnails.getChildAt(0).performClick(); // Bright: +40
        click(screen.relativeShare);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        click(screen.relativeSave);
        waitFor(() -> screen.isFinishing());
        List<File> after = albumFiles();
        after.removeAll(before);
        int red = Color.red(BitmapFactory.decodeFile(after.get(0).getPath()).getPixel(10, 10));
        // The saved red must be the original red plus 40, within 8. If sharing had already
        // filtered originalBitmap and saving filtered it again, red would rise by about 80 and
        // fail here.
        assertEquals(Color.red(screen.originalBitmap.getPixel(10, 10)) + 40, red, 8);
    }

    @Test
    public void shareAfterRotateSendsTheRotatedPicture() throws Exception {
        open();
        click(screen.rlRotate);
        click(screen.relativeShare);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Decodes through the content resolver, the same way a receiving app reads the stream URI.
        Bitmap shared = BitmapFactory.decodeStream(screen.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertEquals(48, shared.getWidth());
        assertEquals(64, shared.getHeight());
    }

    @Test
    public void leavingWhileSharingCancelsTheTaskBeforeTheBitmapsGo() throws Exception {
        open();
        click(screen.ivNext);
        screen.rvThumbnails.getChildAt(0).performClick();
        List<Runnable> queued = new ArrayList<>();
        // Queued runnables replace the AsyncTask executor, so the share task's background work
        // waits until the test runs it by hand.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        try {
            click(screen.relativeShare);
            // The activity is torn down while the share task is still pending.
            controller.pause().stop().destroy();
            queued.get(0).run(); // the worker gets its turn only now
        } finally {
            // Resetting in finally restores the normal executor even if a step above throws, so
            // later tests run tasks normally.
            ShadowPausedAsyncTask.reset();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Destroy must have recycled originalBitmap. The worker ran only after that, so this
        // covers work that arrives once the bitmaps are released.
        assertTrue(screen.originalBitmap.isRecycled());
    }

    @Test
    public void cancelGoesBack() throws Exception {
        open();
        click(screen.relativeCancel);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutPictureShowsNoPreviewToast() throws Exception {
        // Built without the path extra, so the screen has no picture to load.
        screen = Robolectric.buildActivity(CameraPreviewScreen.class).setup().get();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.no_preview_available), toastText());
        click(screen.relativeSave);
        waitFor(() -> toastText().equals(screen.getString(R.string.no_image_file)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.no_image_file), toastText());
        // Saving without a picture shows the toast but must not leave the screen.
        assertFalse(screen.isFinishing());
        click(screen.relativeShare);
        waitFor(() -> toastText().equals(screen.getString(R.string.no_image_to_send)));
    }

    @Test
    public void pinchZoomIsClampedAtFourTimes() throws Exception {
        open();
        click(screen.rlRotate);
        // A 640x640 layout makes the fit scale predictable: the rotated picture's height of 64
        // fits into 640, a factor of 10.
        screen.ivImage.layout(0, 0, 640, 640);
        assertEquals(10f, scaleOf(screen.ivImage.getImageMatrix()), 0.01f); // 48x64 fitted
        pinch(MotionEvent.ACTION_DOWN, 300);
        // The second finger's index is shifted into the action's pointer-index bits, as Android
        // encodes a second ACTION_POINTER_DOWN. The span starts at 340 - 300 = 40.
        pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 340);
        pinch(MotionEvent.ACTION_MOVE, 200, 440);
        pinch(MotionEvent.ACTION_MOVE, -400, 1040); // six times the span
        // The span grows from 40 to 240 to 1440, 36 times in all. The zoom must stop at four times
        // the fitted 10, a scale of 40.
        assertEquals(40f, scaleOf(screen.ivImage.getImageMatrix()), 0.01f);
    }

    /**
     * Builds one touchscreen event with one finger per x value, with ids 0 upward, all at y 300,
     * and dispatches it straight to ivImage.
     */
    private void pinch(int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 300;
        }
        screen.ivImage.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    private static float scaleOf(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        // Only the x scale is read; the pinch test compares it as the zoom level.
        return values[Matrix.MSCALE_X];
    }
}
