/*
 * Finishes TakePhotoActivity on any button, ignoring both the dialog and the button index.
 */
package com.cymezo.keepcap.ui;

import android.content.DialogInterface;

/**
 * OK on the no-camera dialog closes the screen.
 */
class DialogOkListener implements DialogInterface.OnClickListener {

	private final TakePhotoActivity activity;

	DialogOkListener(TakePhotoActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
