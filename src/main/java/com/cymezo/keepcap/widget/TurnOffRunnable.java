/*
 * Works on Switch_Bustton's fields directly: each run moves thumbOffset one step toward maxOffset,
 * redraws, and reposts itself on the button's handler every 20 ms until the thumb arrives.
 */
package com.cymezo.keepcap.widget;

/**
 * 开关从开到关的动画：每步把滑块窗口右移，到头后记下关的状态并通知监听者。
 */
class TurnOffRunnable implements Runnable
{
	private final Switch_Bustton button;

	TurnOffRunnable(Switch_Bustton button)
	{
		this.button = button;
	}

	public void run()
	{
		// The step is maxOffset / duration but at least 1, so the thumb always moves; for example,
		// 60 and 10 give steps of 6, ten steps in about 200 ms.
		button.thumbOffset = Math.min(button.maxOffset, button.thumbOffset
				+ Math.max(1, button.maxOffset / button.duration));
		button.invalidate();
		if (button.thumbOffset < button.maxOffset)
		{
			button.handler.postDelayed(this, 20);
			return;
		}
		// The state turns off only at the end, so the listener hears of it once, after the
		// animation.
		button.checked = false;
		if (button.onChangedListener != null)
		{
			button.onChangedListener.onSwitchChanged(false, button);
		}
	}
}
