/*
 * Runs one HTTP GET per call on a new thread and hands the body, or null on any failure, back
 * through Callback on the main thread. get builds the URL and threads the work; fetch does the
 * blocking request and reading. Callers parse the body themselves, so they only ever see a string
 * or null.
 */
package com.symedor.backcameraselfie.datawrapper.serverad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.symedor.backcameraselfie.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one file of the app's server off the main thread and hands its body back on the main
 * thread. The server's address is the string resource server_base_url.
 */
public class ServerClient {

    public interface Callback {
        /**
         * body is null when the server could not be reached or did not answer 200.
         */
        void onResult(String body);
    }

    public static void get(Context context, String path, Callback callback) {
        // The path is joined with no separator, so the base resource must already end with the
        // slash.
        final String url = context.getString(R.string.server_base_url) + path;
        // Bound to the main looper, so the callback runs on the main thread whichever thread
        // called get.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // A fresh thread per call; several requests run side by side and may answer in any order.
        new Thread(() -> {
            String body = fetch(url);
            mainHandler.post(() -> callback.onResult(body));
        }).start();
    }

    private static String fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any code but 200, even another 2xx, gives null, and so does a timeout of 10 seconds
            // on connect or read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1)
                    out.write(buffer, 0, read);
                // The bytes are always decoded as UTF-8, whatever charset the server names.
                return out.toString("UTF-8");
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
