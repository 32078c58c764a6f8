/*
 * Passes the countdown's finish callback on to TakePhotoActivity.finishSession, holding the
 * activity for as long as the listener lives.
 */
package com.cymezo.keepcap.ui;

import com.cymezo.keepcap.listener.CountDownListener;

/**
 * The timer's countdown has run out: the picture is taken.
 */
class CountdownFinishListener implements CountDownListener {

	private final TakePhotoActivity activity;

	CountdownFinishListener(TakePhotoActivity activity) {
		this.activity = activity;
	}

	public void onCountDownFinished() {
		activity.finishSession();
	}
}
