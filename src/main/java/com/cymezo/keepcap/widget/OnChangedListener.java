/*
 * Reports a switch's new state and passes the switch, so one listener can serve several.
 */
package com.cymezo.keepcap.widget;

import android.view.View;

/**
 * 开关按钮状态改变的回调
 */
public interface OnChangedListener
{
	void onSwitchChanged(boolean checkState, View switchView);
}
