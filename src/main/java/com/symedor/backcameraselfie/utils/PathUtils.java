/*
 * Resolves the app's storage locations. The album folder is fixed when the class loads and is
 * created by the static block. The ad JSON is kept whole in one file in the app's private files
 * directory, replaced on each save and read back in full.
 */
package com.symedor.backcameraselfie.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Where the app keeps its files: the album folder and the stored ad JSON.
 */
public class PathUtils {
    private static final String ALBUM_NAME = "Back Camera Selfie";
    private static final String AD_DATA_FILE = "ad_data.json";

    /**
     * The album: a folder named after the app under the public Pictures directory.
     */
    public static File albumDirectory = new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ALBUM_NAME);

    static {
        // Runs once, when the class is first used; an album folder that already exists is left as
        // it is.
        albumDirectory.mkdirs();
    }

    /**
     * The file path behind a plain path or a file:// URI.
     */
    public static String resolveImagePath(Context context, String path) {
        Uri uri = Uri.parse(path);
        return "file".equals(uri.getScheme()) ? uri.getPath() : path;
    }

    /**
     * The ad JSON stored by the last ad status request, or null when there is none.
     */
    public static String getAdDataJson(Context context) {
        File file = new File(context.getFilesDir(), AD_DATA_FILE);
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            int read;
            // read may return fewer bytes than asked, so the loop runs until the buffer is full or
            // the stream ends; the string is built only from the bytes actually read.
            while (offset < data.length && (read = in.read(data, offset, data.length - offset)) != -1)
                offset += read;
            return new String(data, 0, offset, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing file raises FileNotFoundException, which is an IOException, so no saved
            // data gives null.
            return null;
        }
    }

    public static void saveAdDataJson(Context context, String json) {
        // FileOutputStream truncates an existing file, so each save replaces the previous JSON.
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), AD_DATA_FILE))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
