/*
 * fetchVersion asks ServerClient for version.json, with the package name as id, and parses the
 * body with Gson into VersionResponse. It then compares that version with the installed
 * versionName through isNewer before calling the listener. The listener gets the raw store version
 * and date along with the flag.
 */
package com.symedor.backcameraselfie.versioncheck;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.symedor.backcameraselfie.datawrapper.serverad.ServerClient;

/**
 * Asks the app's server which version the store publishes, and whether it is newer than the
 * installed one.
 */
public class PlayStoreVersionChecker {
    private final Context context;

    public interface VersionListener {
        void onVersionFetched(String playStoreVersion, String playStoreDate, boolean isPublish);
    }

    /**
     * Gson fills these fields by name from the JSON keys; a missing key leaves null, or false for
     * published.
     */
    private static class VersionResponse {
        String version;
        String date;
        boolean published;
    }

    public PlayStoreVersionChecker(Context context) {
        this.context = context;
    }

    /**
     * isPublish is true when a published store version is newer than the installed one. Without a
     * server or with bad JSON the listener is not called.
     */
    public void fetchVersion(String packageName, VersionListener listener) {
        ServerClient.get(context, "version.json?id=" + packageName, body -> {
            VersionResponse response;
            try {
                // A null body becomes a null response, which is handled below together with a
                // parse failure.
                response = body == null ? null : new Gson().fromJson(body, VersionResponse.class);
            } catch (JsonParseException e) {
                response = null;
            }
            if (response == null || response.version == null)
                return;
            // An unpublished version never counts as an update, however high its number.
            boolean isPublish = response.published && isNewer(response.version, installedVersion(packageName));
            listener.onVersionFetched(response.version, response.date, isPublish);
        });
    }

    private String installedVersion(String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package reads as version 0, so any store version with a positive part
            // counts as newer.
            return "0";
        }
    }

    /**
     * Compares dotted versions part by part, e.g. 1.10 is newer than 1.9.
     */
    static boolean isNewer(String storeVersion, String installedVersion) {
        // Parts are compared as integers from left to right, and a missing part counts as 0. For
        // example, 2.0 against 2 finds no difference and returns false, while 1.2 against 1.10
        // finds 2 < 10 and returns false.
        String[] store = storeVersion.split("\\.");
        // A null installed version acts like an empty one, so every part of it reads as 0.
        String[] installed = installedVersion == null ? new String[0] : installedVersion.split("\\.");
        for (int i = 0; i < Math.max(store.length, installed.length); i++) {
            int s = i < store.length ? parsePart(store[i]) : 0;
            int c = i < installed.length ? parsePart(installed[i]) : 0;
            if (s != c)
                return s > c;
        }
        return false;
    }

    private static int parsePart(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            // A part that is not a plain number, such as 0-beta from 1.0-beta, counts as 0.
            return 0;
        }
    }
}
