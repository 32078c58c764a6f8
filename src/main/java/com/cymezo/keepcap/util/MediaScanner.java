/*
 * Starts a scan of one path as a JPEG from the constructor, so creating the object is the whole
 * call. The instance exists only to receive the completion callback, which logs the resulting
 * content uri.
 */
package com.cymezo.keepcap.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Scans one saved file into the media store, so that the gallery lists it.
 */
public class MediaScanner implements MediaScannerConnection.OnScanCompletedListener {

    public MediaScanner(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[] {path}, new String[] {"image/jpeg"}, this);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        AppLog.log("MediaScanner", "Scanned " + path + " as " + uri);
    }
}
