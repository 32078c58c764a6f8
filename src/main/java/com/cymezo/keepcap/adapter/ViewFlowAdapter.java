/*
 * Adapts an array of drawable resource ids, one ImageView per position, stretched with FIT_XY to
 * fill the page whatever the drawable's aspect ratio.
 */
package com.cymezo.keepcap.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * One image per page of a ViewFlow: the ID-photo templates of the camera's template flow, laid
 * over the photo.
 */
public class ViewFlowAdapter extends BaseAdapter {

	private final Context context;
	private final int[] templateIds;

	public ViewFlowAdapter(Context context, int[] templateIds) {
		this.context = context;
		this.templateIds = templateIds;
	}

	public int getCount() {
		return templateIds.length;
	}

	public Object getItem(int position) {
		// Returns the resource id boxed as an Integer, not the drawable.
		return templateIds[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view on every call; convertView is ignored.
		ImageView template = new ImageView(context);
		template.setScaleType(ImageView.ScaleType.FIT_XY);
		template.setImageResource(templateIds[position]);
		return template;
	}
}
