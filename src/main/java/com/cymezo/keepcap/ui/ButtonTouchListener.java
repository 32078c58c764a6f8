/*
 * Gates the camera-switch button's touches on TakePhotoActivity.captureMode: outside beauty mode
 * it returns false so the click goes through, and in beauty mode it consumes every event.
 */
package com.cymezo.keepcap.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * In beauty mode the camera-switch button compares: the photo before beauty shows while it is
 * held. In the other modes the touch goes on to the button's click.
 */
class ButtonTouchListener implements View.OnTouchListener {

	private final TakePhotoActivity activity;

	ButtonTouchListener(TakePhotoActivity activity) {
		this.activity = activity;
	}

	public boolean onTouch(View view, MotionEvent event) {
		// Returning false lets the view's own touch handling produce the click.
		if (activity.captureMode != activity.modeBeauty) {
			return false;
		}
		int action = event.getAction();
		// Down, up and cancel each toggle once, so a press and release show the original and
		// switch back; cancel keeps the pair even when the touch is taken away.
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL) {
			activity.toggleOriginalPreview();
		}
		return true;
	}
}
