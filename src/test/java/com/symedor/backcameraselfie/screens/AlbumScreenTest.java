/*
 * Drives AlbumScreen and ImagePreviewScreen under Robolectric against three real JPEG files in a
 * test album folder. setUp grants permissions, points PathUtils.albumDirectory at external
 * storage, and writes a, b and c with modified times 1000, 3000 and 2000. The newest-first grid
 * therefore holds b, c and a at positions 0, 1 and 2. Helpers lay out the grid before reaching
 * cells, read the custom toast layout, unwrap chooser intents and pass intents through a Parcel;
 * clean empties the folder after each test.
 */
package com.symedor.backcameraselfie.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.symedor.backcameraselfie.R;
import com.symedor.backcameraselfie.model.ImageItem;
import com.symedor.backcameraselfie.utils.PathUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AlbumScreenTest {
    private File a, b, c;

    @Before
    public void setUp() throws Exception {
        // Granted up front, so every permission check the screens make passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As on a device, the album lies under external storage, which FileProvider shares from;
        // FileProvider's static root cache is reset, as for a new process.
        PathUtils.albumDirectory = new File(Environment.getExternalStorageDirectory(), "Pictures/album");
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        PathUtils.albumDirectory.mkdirs();
        // Modified times, not names, decide the order: b (3000) is newest, then c (2000), then a
        // (1000).
        a = jpeg("a.jpg", 1000);
        b = jpeg("b.jpg", 3000);
        c = jpeg("c.jpg", 2000);
    }

    @After
    public void clean() {
        // listFiles gives null when the folder is missing, and the loop's guard covers that;
        // emptyAlbumShowsEmptyViewThatOpensCamera also calls this method to start with an empty
        // album.
        File[] files = PathUtils.albumDirectory.listFiles();
        for (int i = 0; files != null && i < files.length; i++)
            files[i].delete();
    }

    private File jpeg(String name, long time) throws Exception {
        File f = new File(PathUtils.albumDirectory, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // An 8 by 8 bitmap compressed at quality 90 makes a small but valid JPEG.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Set after the write, because writing would update the modified time.
        f.setLastModified(time);
        return f;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the grid out and returns it. */
    private static RecyclerView grid(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.rvDisplayImages);
        // Measuring at 480 by 800 and laying out binds view holders now, so
        // findViewHolderForAdapterPosition finds the cells; this is redone on every call so that
        // data changed since the last call is bound too.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    private static View cell(Activity activity, int position, int id) {
        return grid(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String toastText() {
        // Toasts use a custom layout, so the message is read from its tvToastMessage view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToastMessage)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static Intent chosen(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing goes through a chooser, so the actual send intent is the one wrapped in
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Intents cross processes as parcels, so the lists in them arrive as new objects. */
    private static Intent parceled(Intent intent) {
        // setDataPosition(0) rewinds the parcel so reading starts where writing began; recycle
        // returns the parcel to the pool afterwards.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void tapOnPictureOpensPreviewOfTheNewestFirstList() {
        AlbumScreen album = Robolectric.buildActivity(AlbumScreen.class).setup().get();
        // Cell 0 holds b, so the preview should open at position 0 with the list ordered b, c, a.
        assertEquals(3, grid(album).getAdapter().getItemCount());
        cell(album, 0, R.id.ivImage).performClick();
        Intent intent = shadowOf(album).getNextStartedActivity();
        assertEquals(ImagePreviewScreen.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra(album.getString(R.string.shared_click_image_position), -1));
        ArrayList<ImageItem> list = (ArrayList<ImageItem>) intent.getSerializableExtra(album.getString(R.string.prefres_image_list));
        assertEquals(b.getAbsolutePath(), list.get(0).getPath());
        assertEquals(c.getAbsolutePath(), list.get(1).getPath());
        assertEquals(a.getAbsolutePath(), list.get(2).getPath());
    }

    @Test
    public void emptyAlbumShowsEmptyViewThatOpensCamera() {
        // The files are removed before the screen starts, so it loads an empty album.
        clean();
        AlbumScreen album = Robolectric.buildActivity(AlbumScreen.class).setup().get();
        View empty = album.findViewById(R.id.llEmptyViewMain);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, album.findViewById(R.id.rvDisplayImages).getVisibility());
        // A tap anywhere on the empty view, not only on its button, should start the camera
        // screen.
        empty.performClick();
        assertEquals(SelfieScreen.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void selectShareAndDeleteSelection() {
        AlbumScreen album = Robolectric.buildActivity(AlbumScreen.class).setup().get();
        CheckBox all = album.findViewById(R.id.cbSelectionAll);
        // Checking only c (position 1) shows the share icon but leaves select-all unchecked.
        cell(album, 1, R.id.cbSelect).performClick();
        assertEquals(View.VISIBLE, album.findViewById(R.id.ivShareData).getVisibility());
        assertFalse(all.isChecked());

        // Select-all checks every cell, so the share carries all three files as stream URIs.
        all.performClick();
        assertTrue(((CheckBox) cell(album, 2, R.id.cbSelect)).isChecked());
        click(album, R.id.ivShareData);
        Intent send = chosen(album);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(3, send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // A second tap on select-all clears the whole selection and hides the share icon again.
        all.performClick();
        assertFalse(((CheckBox) cell(album, 1, R.id.cbSelect)).isChecked());
        assertEquals(View.GONE, album.findViewById(R.id.ivShareData).getVisibility());

        // Checking b (0) and a (2), then confirming in the dialog, deletes exactly those two; c,
        // now alone at position 0, comes back unchecked.
        cell(album, 0, R.id.cbSelect).performClick();
        cell(album, 2, R.id.cbSelect).performClick();
        click(album, R.id.ivDeleteData);
        ShadowDialog.getLatestDialog().findViewById(R.id.ivDelete).performClick();
        assertFalse(a.exists());
        assertFalse(b.exists());
        assertTrue(c.exists());
        assertEquals(album.getString(R.string.msg_selected_images_are_deleted), toastText());
        assertFalse(((CheckBox) cell(album, 0, R.id.cbSelect)).isChecked());

        // Deleting the last file should switch the screen to its empty view.
        cell(album, 0, R.id.cbSelect).performClick();
        click(album, R.id.ivDeleteData);
        ShadowDialog.getLatestDialog().findViewById(R.id.ivDelete).performClick();
        assertFalse(c.exists());
        assertEquals(View.VISIBLE, album.findViewById(R.id.llEmptyViewMain).getVisibility());
    }

    @Test
    public void shareOrDeleteWithoutSelectionWarns() {
        AlbumScreen album = Robolectric.buildActivity(AlbumScreen.class).setup().get();
        String warning = album.getString(R.string.please_select_image_first);
        // With nothing selected, share and delete each raise the same warning toast, two in all,
        // and neither starts an activity nor opens the delete dialog.
        click(album, R.id.ivShareData);
        assertEquals(warning, toastText());
        click(album, R.id.ivDeleteData);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(warning, toastText());
        assertEquals(null, shadowOf(album).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An earlier dialog may still be the latest one, so the test only checks that the latest
        // dialog is not a delete dialog.
        assertTrue(dialog == null || dialog.findViewById(R.id.ivDelete) == null);
        assertTrue(a.exists() && b.exists() && c.exists());
    }

    @Test
    public void previewSharesDeletesAndReturnsShortenedList() {
        AlbumScreen album = Robolectric.buildActivity(AlbumScreen.class).setup().get();
        // b (position 0) is selected before the preview opens on c (position 1), so the test can
        // check that the selection survives the round trip.
        cell(album, 0, R.id.cbSelect).performClick();
        cell(album, 1, R.id.ivImage).performClick();
        Intent open = shadowOf(album).getNextStartedActivity();
        // The intent is parceled first, so the preview gets its own copy of the image list, as it
        // would on a device.
        ImagePreviewScreen preview = Robolectric.buildActivity(ImagePreviewScreen.class, parceled(open)).setup().get();
        ViewPager pager = preview.findViewById(R.id.viewPager);
        // The pager, like the grid, is laid out by hand so that it creates its pages.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        View page = null;
        // The page whose left edge equals the scroll position is the one on screen, which here is
        // c's page.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX())
                page = pager.getChildAt(i);

        page.findViewById(R.id.llShare).performClick();
        Intent send = chosen(preview);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath().endsWith("c.jpg"));

        // Deleting c from the preview leaves two pages.
        page.findViewById(R.id.llDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ivDelete).performClick();
        assertFalse(c.exists());
        assertEquals(preview.getString(R.string.msg_image_deleted), toastText());
        assertEquals(2, pager.getAdapter().getCount());

        // Back should return RESULT_OK with the shortened list, and the album receives that list
        // parceled, as it would from another process.
        preview.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        shadowOf(album).receiveResult(open, Activity.RESULT_OK, parceled(shadowOf(preview).getResultIntent()));
        // After the result the grid shows two cells: b and a.
        assertEquals(2, grid(album).getChildCount());
        // The selection made before the round trip still names b in the returned list.
        click(album, R.id.ivDeleteData);
        ShadowDialog.getLatestDialog().findViewById(R.id.ivDelete).performClick();
        // Only b was selected, so only b is deleted and one item remains.
        assertFalse(b.exists());
        assertTrue(a.exists());
        assertEquals(1, grid(album).getAdapter().getItemCount());
    }
}
