/*
 * Routes every touch on the camera preview to the activity's shared gesture detector, and returns
 * its answer as whether the touch was consumed.
 */
package com.cymezo.keepcap.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands the touches on the preview to the screen's gesture detector.
 */
class PreviewTouchListener implements View.OnTouchListener {

	private final TakePhotoActivity activity;

	PreviewTouchListener(TakePhotoActivity activity) {
		this.activity = activity;
	}

	public boolean onTouch(View view, MotionEvent event) {
		return activity.gestureDetector.onTouchEvent(event);
	}
}
