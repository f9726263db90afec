/*
 * Thin wrappers that loop the support library's permission calls over a permission array, plus one
 * tracked dialog. showPermissionDialog stores the dialog it opens in a static field, so
 * dismissDialog can close it later from any caller. Only the latest dialog is tracked; a second
 * call replaces the reference.
 */
package com.symedor.backcameraselfie.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.symedor.backcameraselfie.R;

/**
 * Runtime permission checks and requests, and the dialog that explains why they are needed.
 */
public class PermissionUtils {
    private static Dialog permissionDialog;

    public static boolean hasPermissions(Context context, String[] permissions) {
        // Stops at the first permission not granted; an empty array skips the loop and yields
        // true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * True while the system would still show its prompt for at least one of the permissions.
     */
    public static boolean shouldShowRationale(Activity activity, String[] permissions) {
        // The first permission that wants a rationale decides the answer; an empty array yields
        // false.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                return true;
        }
        return false;
    }

    public static void showPermissionDialog(Activity activity, String title, String message,
                                            View.OnClickListener positive, View.OnClickListener negative) {
        // Retry and cancel buttons; as with every DialogUtils dialog, each button closes the
        // dialog before its listener runs.
        permissionDialog = DialogUtils.showDialog(activity, title, message,
                activity.getString(R.string.retry), positive, activity.getString(R.string.cancel), negative);
    }

    public static void dismissDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        // Cleared in every case, so the static field stops holding the dialog and, through it, its
        // activity.
        permissionDialog = null;
    }
}
