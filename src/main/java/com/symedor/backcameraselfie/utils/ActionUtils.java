/*
 * Static helpers the screens call for system actions: connectivity, app settings, sharing text and
 * images, opening the store, toasts, a front-flash check and bitmap changes. The image helpers
 * share state: saveBitmapToFile records the cache folder in workingDirectory, and cleanUp later
 * deletes the files there. Shared images pass through FileProvider URIs with read permission
 * granted.
 */
package com.symedor.backcameraselfie.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.symedor.backcameraselfie.R;
import com.symedor.backcameraselfie.model.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The app's actions on the system: connectivity, sharing, the store, settings, toasts, and the
 * image files it saves, rotates, flips and shares.
 */
public class ActionUtils {
    private static final String WORKING_FOLDER = "working";
    /**
     * The folder of the working copies written by saveBitmapToFile, removed by cleanUp.
     */
    private static File workingDirectory;

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (manager == null)
            return false;
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // With no active network, the answer is offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void openAppSettings(Activity activity, int requestCode) {
        // The result comes back to the activity's onActivityResult under requestCode.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }

    public static void shareApp(Activity activity, String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, message);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_app)));
    }

    /**
     * Opens the app's store page in the store app, or in the browser when there is no store app.
     */
    public static void openPlayStore(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            // The market scheme opens the store app; if nothing handles it, the web page is
            // opened.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static int getStatusBarHeight(Activity activity) {
        // getIdentifier returns 0 when the resource is not found, and the height is then 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static Toast makeCustomToast(Context context, int icon, String message, int duration, Drawable background,
                                        int textColor, int iconColor, PorterDuff.Mode mode) {
        // Inflated without a parent, so the root's layout parameters from the XML are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.toast_custom, null);
        view.setBackground(background);
        ImageView ivIcon = view.findViewById(R.id.ivToastIcon);
        ivIcon.setImageResource(icon);
        // The filter tints the icon with iconColor using the given blend mode.
        ivIcon.setColorFilter(iconColor, mode);
        TextView tvMessage = view.findViewById(R.id.tvToastMessage);
        tvMessage.setText(message);
        tvMessage.setTextColor(textColor);
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(view);
        return toast;
    }

    /**
     * Whether a front-facing camera has a flash unit.
     */
    public static boolean hasFrontFlash(CameraManager manager) throws CameraAccessException {
        // Stops at the first front camera with a flash; returns false if no camera qualifies.
        for (String cameraId : manager.getCameraIdList()) {
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            Boolean flash = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            // Both values may be null, so facing is checked before unboxing and flash is compared
            // with Boolean.TRUE.
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT && Boolean.TRUE.equals(flash))
                return true;
        }
        return false;
    }

    /**
     * Writes a working copy of the bitmap into the app's cache and returns its file.
     */
    public static File saveBitmapToFile(Context context, Bitmap bitmap, String name) {
        // Set again on every call and kept for cleanUp.
        workingDirectory = new File(context.getCacheDir(), WORKING_FOLDER);
        workingDirectory.mkdirs();
        // A repeated name overwrites the earlier file.
        File file = new File(workingDirectory, name + ".jpg");
        writeJpeg(bitmap, file);
        return file;
    }

    /**
     * Saves the bitmap into the album folder and tells the media scanner about it.
     */
    public static void saveBitmap(Bitmap bitmap, Activity activity) {
        PathUtils.albumDirectory.mkdirs();
        File file = new File(PathUtils.albumDirectory, "IMG_" + System.currentTimeMillis() + ".jpg");
        // The media scanner is only told about files that were fully written.
        if (writeJpeg(bitmap, file)) {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
    }

    private static boolean writeJpeg(Bitmap bitmap, File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 of 100; compress returns false when it cannot encode, and that result is
            // returned as is.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void shareImage(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        // A content URI instead of a file URI, so other apps can read the file through the
        // provider.
        intent.putExtra(Intent.EXTRA_STREAM, contentUri(activity, new File(path)));
        // Without this flag the receiving app could not open the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    public static void shareImages(Activity activity, ArrayList<ImageItem> images) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (ImageItem image : images) {
            uris.add(contentUri(activity, new File(image.getPath())));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/jpeg");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    private static Uri contentUri(Context context, File file) {
        // The authority is the package name plus ".fileprovider", and the provider must be
        // declared under that same authority.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * Turns the bitmap 90 degrees clockwise.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // A 90 degree turn swaps width and height, so a 400 by 300 image becomes 300 by 400.
        matrix.postRotate(90);
        // Returns a new bitmap; filtering is on so the result is smoothed, and the input is left
        // to the caller.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Mirrors the bitmap left to right, as a front camera picture is seen in the preview.
     */
    public static Bitmap flipBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // The -1 scale on x mirrors the image; createBitmap moves the result back into view, so
        // the size stays the same.
        matrix.preScale(-1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Removes the working copies written by saveBitmapToFile.
     */
    public static void cleanUp() {
        // listFiles gives null when the folder is missing or unreadable, and nothing is deleted
        // then.
        File[] files = workingDirectory == null ? null : workingDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                // Only the files inside are deleted; the folder stays, and failed deletes are
                // ignored.
                file.delete();
            }
        }
    }
}
