/*
 * Handles taps on the camera preview: onDown claims every gesture, and a single tap in idle mode
 * moves the preview overlay to the point computeCropPosition returns for the touch, shows it and
 * starts focusing.
 */
package com.cymezo.keepcap.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * A tap on the preview in idle mode shows the focus mark there, kept on screen, and focuses.
 */
class GestureListener extends GestureDetector.SimpleOnGestureListener {

	private final TakePhotoActivity activity;

	GestureListener(TakePhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		// Returning true makes the detector report the down event as handled, so the view keeps
		// receiving the gesture's later events.
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		if (activity.captureMode != activity.modeIdle) {
			return false;
		}
		int[] position = activity.computeCropPosition((int) event.getX(), (int) event.getY());
		ImageView mark = activity.getPreviewOverlay();
		mark.setX(position[0]);
		mark.setY(position[1]);
		mark.setVisibility(View.VISIBLE);
		activity.cameraController.prepareCapture();
		return true;
	}
}
