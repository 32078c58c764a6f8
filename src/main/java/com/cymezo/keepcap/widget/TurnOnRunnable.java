/*
 * Animates a switch to on: every 20 ms the thumb offset drops by maxOffset/duration, at least 1,
 * and is clamped at 0; at 0 it sets checked and notifies the listener once.
 */
package com.cymezo.keepcap.widget;

/**
 * 开关从关到开的动画：每步把滑块窗口左移，到头后记下开的状态并通知监听者。
 */
class TurnOnRunnable implements Runnable
{
	private final Switch_Bustton button;

	TurnOnRunnable(Switch_Bustton button)
	{
		this.button = button;
	}

	public void run()
	{
		button.thumbOffset = Math.max(0, button.thumbOffset
				- Math.max(1, button.maxOffset / button.duration));
		button.invalidate();
		if (button.thumbOffset > 0)
		{
			button.handler.postDelayed(this, 20);
			return;
		}
		button.checked = true;
		if (button.onChangedListener != null)
		{
			button.onChangedListener.onSwitchChanged(true, button);
		}
	}
}
