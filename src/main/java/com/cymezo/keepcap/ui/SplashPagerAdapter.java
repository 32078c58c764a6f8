/*
 * Wraps ViewFlowAdapter's image pages and makes only the last page clickable. The click reads the
 * start screen's mode field at tap time, so a mode change before the tap decides where it goes.
 */
package com.cymezo.keepcap.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cymezo.keepcap.adapter.ViewFlowAdapter;

/**
 * The intro pages of the start screen, one image each. A tap on the last page goes on to the home
 * screen in mode 0, and closes the start screen in mode 1.
 */
class SplashPagerAdapter extends ViewFlowAdapter implements View.OnClickListener {

	private final StartActivity activity;

	SplashPagerAdapter(Context context, StartActivity activity, int[] images) {
		super(context, images);
		this.activity = activity;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View page = super.getView(position, convertView, parent);
		// getCount() - 1 is the last page; with five images, only position 4 gets the listener.
		if (position == getCount() - 1) {
			page.setOnClickListener(this);
		}
		return page;
	}

	public void onClick(View view) {
		if (activity.mode == 0) {
			// DelayedStartTask's run is called directly here, on the click's thread, rather than
			// posted.
			new DelayedStartTask(activity).run();
		} else {
			activity.finish();
		}
	}
}
