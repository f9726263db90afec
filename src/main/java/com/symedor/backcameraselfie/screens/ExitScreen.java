/*
 * Shows a yes/no dialog over this activity and finishes according to the answer. Nothing is laid
 * out of its own; the dialog from DialogUtils is the whole screen.
 */
package com.symedor.backcameraselfie.screens;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.symedor.backcameraselfie.R;
import com.symedor.backcameraselfie.utils.DialogUtils;

/**
 * Reached by Back on the home screen: asks whether to leave the app. Yes closes the whole app,
 * No (or Back) returns to the home screen.
 */
public class ExitScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finishAffinity closes this activity and those below it in the task; No only closes this
        // one.
        Dialog dialog = DialogUtils.showDialog(this, getString(R.string.app_name), getString(R.string.exit_message),
                getString(R.string.yes), view -> finishAffinity(), getString(R.string.no), view -> finish());
        // Cancelling, as with Back, also just closes this activity.
        dialog.setOnCancelListener(d -> finish());
    }
}
