/*
 * Starts HomeActivity with EXTRA_FROM_SPLASH set to true, then finishes StartActivity, so going
 * back from home doesn't return to it.
 */
package com.cymezo.keepcap.ui;

import android.content.Intent;

import com.cymezo.keepcap.activity.HomeActivity;

/**
 * Leaves the start screen for the home screen, telling it that it comes from the splash.
 */
class DelayedStartTask implements Runnable {

	private final StartActivity activity;

	DelayedStartTask(StartActivity activity) {
		this.activity = activity;
	}

	public void run() {
		Intent intent = new Intent(activity, HomeActivity.class);
		intent.putExtra(HomeActivity.EXTRA_FROM_SPLASH, true);
		activity.startActivity(intent);
		activity.finish();
	}
}
