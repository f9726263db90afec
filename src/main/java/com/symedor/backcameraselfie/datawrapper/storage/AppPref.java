/*
 * Reads and writes boolean flags such as consent, EEA and remove-ads in one private
 * SharedPreferences file. The screens create it wherever they need it and pass string keys; absent
 * keys give the caller's default.
 */
package com.symedor.backcameraselfie.datawrapper.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's flags, kept in one SharedPreferences file.
 */
public class AppPref {
    private static final String PREF_NAME = "back_camera_selfie_pref";
    private final SharedPreferences preferences;

    private AppPref(Context context) {
        // The application context keeps no activity alive through this object.
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The preferences object itself is cached by the system, so this wrapper holds no state of
     * its own.
     */
    public static AppPref getInstance(Context context) {
        return new AppPref(context);
    }

    public boolean getValue(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setValue(String key, boolean value) {
        // apply writes to disk later, but the in-memory value changes at once, so a getValue right
        // after sees it.
        preferences.edit().putBoolean(key, value).apply();
    }
}
