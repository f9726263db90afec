/*
 * Both methods write straight to the Android log: logDebug at debug level under the caller's tag,
 * and logEvent at info level under the fixed Analytics tag as name: value.
 */
package com.symedor.backcameraselfie.utils.logging;

import android.util.Log;

/**
 * Writes the app's debug lines and events to the Android log.
 */
public class AnalyticsLogger {
    private static final String TAG = "Analytics";

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logEvent(String name, String value) {
        Log.i(TAG, name + ": " + value);
    }
}
