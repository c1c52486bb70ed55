/*
 * Receives media-scanner completion callbacks and only logs the scanned path and resulting URI
 * through the owning FileUploader's logger.
 */
package app.webview;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

    public final FileUploader controller;

    public MediaScanListener(FileUploader controller) {
        this.controller = controller;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // The scanner passes a null URI when the scan fails, so the message then reads "uri=null".
        controller.log.debug("onScanCompleted path=" + path + ", uri=" + uri);
    }
}
