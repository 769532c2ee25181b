package com.alriza.cardboard.viewer.imaging;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtils {
    private static final String TAG = ImageUtils.class.getSimpleName();

    /**
     * A local path for the uri, the URL itself for http(s), or null where only a stream can be had.
     */
    public static String getPath(Context context, Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return uri.toString();
        }
        return null;
    }

    /**
     * Copies the stream into the file and closes it; returns the file, or null on failure.
     */
    public static File createFileFromInputStream(InputStream in, File file) {
        if (in == null) {
            return null;
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return file;
        } catch (IOException e) {
            Log.e(TAG, "copy to " + file + " failed", e);
            return null;
        }
    }

    /**
     * Downloads the image at url into path; true when it was saved whole.
     */
    public static boolean downloadImage(Context context, String url, String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                return connection.getResponseCode() == HttpURLConnection.HTTP_OK
                        && createFileFromInputStream(connection.getInputStream(), new File(path)) != null;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.e(TAG, "download of " + url + " failed", e);
            return false;
        }
    }
}
