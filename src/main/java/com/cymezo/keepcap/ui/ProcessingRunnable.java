/*
 * Prepares the engine with the screen's preview bitmap and renders it with the Portrait values on
 * a worker thread, then hands the result to the handler as PHOTO_PROCESSED.
 */
package com.cymezo.keepcap.ui;

import com.cymezo.keepcap.util.ImageRenderer;

/**
 * Prepares beauty mode off the main thread: the engine analyses the photo and renders it with
 * the screen's Portrait values; the handler gets the rendered photo and whether a face was found
 * (arg1 1).
 */
class ProcessingRunnable implements Runnable {

	private final TakePhotoActivity activity;

	ProcessingRunnable(TakePhotoActivity activity) {
		this.activity = activity;
	}

	public void run() {
		// prepare must run before render, because render draws into the copy that prepare makes.
		int faces = ImageRenderer.prepare(activity.faceEngine, activity.previewBitmap);
		// arg1 is 1 for any face count above zero and 0 otherwise; the rendered bitmap travels as
		// obj.
		activity.handler.obtainMessage(PhotoHandler.PHOTO_PROCESSED, faces > 0 ? 1 : 0, 0,
				ImageRenderer.render(activity.faceEngine, activity.portrait)).sendToTarget();
	}
}
