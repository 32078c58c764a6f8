/*
 * A ScrollView whose touch handling is replaced so that drags do not scroll it.
 */
package com.cymezo.keepcap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 屏蔽了触屏滚动的ScrollView
 */
public class TopScrollView extends ScrollView
{

	public TopScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public TopScrollView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Returning true marks every event handled, and ScrollView's own touch handling is never
		// called.
		return true;
	}
}
