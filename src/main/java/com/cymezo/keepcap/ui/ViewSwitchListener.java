/*
 * On every switch, including back to a template already seen, the hint is hidden and the panel
 * shown; nothing here hides the panel again.
 */
package com.cymezo.keepcap.ui;

import android.view.View;

import org.taptwo.android.widget.ViewFlow;

/**
 * A swipe to another template shows that template's title in the parameter panel.
 */
class ViewSwitchListener implements ViewFlow.ViewSwitchListener {

	private final TakePhotoActivity activity;

	ViewSwitchListener(TakePhotoActivity activity) {
		this.activity = activity;
	}

	public void onSwitched(View view, int position) {
		activity.updateTitleForPosition(position);
		activity.getHintView().setVisibility(View.INVISIBLE);
		activity.getPanelLayout().setVisibility(View.VISIBLE);
	}
}
