/*
 * PhotoLoadingTask calls it only with a non-null bitmap.
 */
package com.cymezo.keepcap.listener;

import android.graphics.Bitmap;

public interface PhotoLoadingListener {
    void onPhotoLoaded(Bitmap photo);
}
