/*
 * Calls the engine's mood detection for one photo on whatever thread runs this task, then sends an
 * empty MOOD_DETECTED message to the screen's handler.
 */
package com.cymezo.keepcap.ui;

import android.graphics.Bitmap;

/**
 * Finds the mood of the faces in a photo, off the main thread, and tells the screen's handler.
 */
class ProcessTask implements Runnable {

	private final TakePhotoActivity activity;
	private final Bitmap photo;

	ProcessTask(TakePhotoActivity activity, Bitmap photo) {
		this.activity = activity;
		this.photo = photo;
	}

	public void run() {
		// Detection returns before the message is sent, because both steps run in order on this
		// thread.
		activity.faceEngine.detectMoodOnly(photo);
		activity.handler.sendEmptyMessage(PhotoHandler.MOOD_DETECTED);
	}
}
