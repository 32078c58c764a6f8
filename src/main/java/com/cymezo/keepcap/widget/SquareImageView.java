/*
 * Forces the view to be square, using the width it would normally get as both sides.
 */
package com.cymezo.keepcap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 以边长设置长宽的图片
 */
public class SquareImageView extends ImageView
{

	public SquareImageView(Context context)
	{
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The height spec is ignored, so an exact width of 300 measures the view as 300 by 300.
		int width = getDefaultSize(getSuggestedMinimumWidth(),
				widthMeasureSpec);
		setMeasuredDimension(width, width);
	}
}
