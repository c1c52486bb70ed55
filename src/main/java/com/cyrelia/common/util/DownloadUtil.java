/*
 * Downloads an image over HTTP and decodes it to a Bitmap, either blocking or on a ThreadHelper
 * worker that reports to a DownloadCallback.
 */
package com.cyrelia.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sq.sdk.tool.util.ThreadHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadUtil {

    public interface DownloadCallback<T> {
        void onDownloaded(T result);

        void onError(Throwable throwable);
    }

    /**
     * This call blocks, so it must not run on the main thread. Any failure propagates to the
     * caller, while the finally block still closes the stream and connection.
     */
    public static Bitmap downloadBitmap(String url) throws Exception {
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL pictureUrl = new URL(url);
            conn = (HttpURLConnection) pictureUrl.openConnection();
            conn.setConnectTimeout(30 * 1000);
            conn.setDoInput(true);
            conn.connect();

            is = conn.getInputStream();
            // decodeStream returns null when the bytes are not a decodable image, so a null Bitmap
            // can come back without an exception.
            Bitmap b = BitmapFactory.decodeStream(is);
            return b;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }

                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
            }
        }
    }

    public static void downloadBitmap(String url, DownloadCallback<Bitmap> callback) {
        // The callback runs on the worker thread, not the main thread. With a null callback, the
        // result or error is simply dropped.
        ThreadHelper.getInstance().execute(() -> {
            try {
                Bitmap b = downloadBitmap(url);

                if (callback != null) {
                    callback.onDownloaded(b);
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }
}
