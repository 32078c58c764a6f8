package com.cymezo.keepcap.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The intro pages of the start screen, one image each. A tap on the last page goes on to the home
 * screen in mode 0, and closes the start screen in mode 1.
 */
class SplashPagerAdapter extends BaseAdapter implements View.OnClickListener {

	private final Context context;
	private final StartActivity activity;
	private final int[] images;

	SplashPagerAdapter(Context context, StartActivity activity, int[] images) {
		this.context = context;
		this.activity = activity;
		this.images = images;
	}

	public int getCount() {
		return images.length;
	}

	public Object getItem(int position) {
		return images[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView page = new ImageView(context);
		page.setScaleType(ImageView.ScaleType.FIT_XY);
		page.setImageResource(images[position]);
		if (position == images.length - 1) {
			page.setOnClickListener(this);
		}
		return page;
	}

	public void onClick(View view) {
		if (activity.mode == 0) {
			new DelayedStartTask(activity).run();
		} else {
			activity.finish();
		}
	}
}
