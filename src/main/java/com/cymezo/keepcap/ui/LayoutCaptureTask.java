/*
 * On a worker thread, takes the cached bitmap, scales it to 720 px wide, stretches the template
 * drawable over its full bounds, stores the result as composedBitmap, saves it by saveMode, then
 * sends message 0.
 */
package com.cymezo.keepcap.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.cymezo.keepcap.util.ImageUtils;

/**
 * Lays out the picture on the worker thread: the photo at 720 px wide with the chosen template
 * (none when the id is -1) drawn over it, as the camera showed them. Then saves it by the save
 * mode and tells the handler.
 */
class LayoutCaptureTask implements Runnable {
    private ShareImageActivity activity;

    LayoutCaptureTask(ShareImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Bitmap layout = ImageUtils.scaleBitmap(activity.app.takeBitmap(), 720);
        if (activity.imgSrcId != -1) {
            Drawable template = activity.getResources().getDrawable(activity.imgSrcId);
            template.setBounds(0, 0, layout.getWidth(), layout.getHeight());
            // The Canvas draws into layout itself, so scaleBitmap must return a mutable bitmap.
            template.draw(new Canvas(layout));
        }
        activity.composedBitmap = layout;
        activity.processByMode(activity.saveMode);
        // Message 0 goes out only after processByMode returns, so the handler sees the save done.
        activity.handler.sendEmptyMessage(0);
    }
}
