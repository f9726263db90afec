/*
 * Every public show method reads its strings from resources and hands them to showDialog.
 * showDialog inflates dialog_common, fills in the title and message, and lets setupButton wire or
 * hide each button. A null button text hides that button, while a null listener still leaves a
 * button that just closes the dialog. checkForUpdate chains a PlayStoreVersionChecker lookup into
 * either the update dialog or a toast.
 */
package com.symedor.backcameraselfie.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.symedor.backcameraselfie.R;
import com.symedor.backcameraselfie.versioncheck.PlayStoreVersionChecker;

/**
 * The app's small dialogs. Each button closes its dialog, then calls its listener.
 */
public class DialogUtils {

    public static void showNoInternetDialog(Activity activity) {
        // Only an OK button with no listener, so a tap just closes the dialog; the negative button
        // is hidden because its text is null.
        showDialog(activity, activity.getString(R.string.no_internet_title), activity.getString(R.string.no_internet_message),
                activity.getString(R.string.ok), null, null, null);
    }

    public static void showRemoveAdsDialog(Activity activity, View.OnClickListener onAccept) {
        showDialog(activity, activity.getString(R.string.remove_ads), activity.getString(R.string.remove_ads_message),
                activity.getString(R.string.buy), onAccept, activity.getString(R.string.cancel), null);
    }

    public static void showRateDialog(Activity activity, View.OnClickListener onRate) {
        showDialog(activity, activity.getString(R.string.rate_us), activity.getString(R.string.rate_message),
                activity.getString(R.string.rate_now), onRate, activity.getString(R.string.later), null);
    }

    public static void showUpdateDialog(Activity activity, String version, View.OnClickListener onUpdate) {
        // The version is passed as a format argument and filled into the update_message string.
        showDialog(activity, activity.getString(R.string.update_title), activity.getString(R.string.update_message, version),
                activity.getString(R.string.update), onUpdate, activity.getString(R.string.later), null);
    }

    public static void showGoToAlbumDialog(Activity activity, View.OnClickListener onGoToAlbum) {
        showDialog(activity, activity.getString(R.string.view_album), activity.getString(R.string.go_to_album_message),
                activity.getString(R.string.go_to_album), onGoToAlbum, activity.getString(R.string.cancel), null);
    }

    /**
     * Asks the server for the published version: the update dialog when a newer one is out,
     * otherwise a word that the app is up to date.
     */
    public static void checkForUpdate(Activity activity) {
        // fetchVersion skips its callback when the server gives no usable answer, and then neither
        // a dialog nor a toast appears.
        new PlayStoreVersionChecker(activity).fetchVersion(activity.getPackageName(), (version, date, isPublish) -> {
            if (isPublish) {
                showUpdateDialog(activity, version, view -> ActionUtils.openPlayStore(activity));
            } else {
                // Reached when the store version is unpublished or not newer than the installed
                // one.
                Toast.makeText(activity, R.string.app_up_to_date, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A dialog with a title, a message and up to two buttons; a button without text is hidden.
     */
    public static Dialog showDialog(Activity activity, String title, String message, String positiveText,
                             View.OnClickListener positive, String negativeText, View.OnClickListener negative) {
        Dialog dialog = new Dialog(activity);
        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_common);
        ((TextView) dialog.findViewById(R.id.tvDialogTitle)).setText(title);
        ((TextView) dialog.findViewById(R.id.tvDialogMessage)).setText(message);
        setupButton(dialog, R.id.btnPositive, positiveText, positive);
        setupButton(dialog, R.id.btnNegative, negativeText, negative);
        dialog.show();
        // Returned so a caller can keep the dialog and close it later, as PermissionUtils does.
        return dialog;
    }

    private static void setupButton(Dialog dialog, int id, String text, View.OnClickListener listener) {
        Button button = dialog.findViewById(id);
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(view -> {
            // Dismissed first, so a listener that opens another dialog or screen does not leave
            // this one on top.
            dialog.dismiss();
            if (listener != null)
                listener.onClick(view);
        });
    }
}
