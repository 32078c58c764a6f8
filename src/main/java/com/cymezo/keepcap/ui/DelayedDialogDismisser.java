/*
 * Meant to be posted for later: the dialog is dismissed only while the activity isn't finishing
 * and the dialog still shows.
 */
package com.cymezo.keepcap.ui;

import android.app.Dialog;

/**
 * Closes the countdown dialog after the shot, unless the screen has gone meanwhile.
 */
class DelayedDialogDismisser implements Runnable {

	private final TakePhotoActivity activity;
	private final Dialog dialog;

	DelayedDialogDismisser(TakePhotoActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public void run() {
		if (!activity.isFinishing() && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
