/*
 * Sizes an image view to the full measured width and derives its height from the current
 * drawable's aspect ratio, so the image keeps its proportions.
 */
package com.cymezo.keepcap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 宽度取测量宽度，高度按图片的宽高比计算的ImageView.
 */
public class ListViewImageView extends ImageView
{

	public ListViewImageView(Context context)
	{
		super(context);
	}

	public ListViewImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ListViewImageView(Context context, AttributeSet attrs,
			int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Without an image there is no ratio yet, so the view measures as a plain ImageView.
		if (this.getDrawable() == null)
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// The width comes from the spec size whatever its mode. For example, a width of 720 with a
		// 400x300 drawable gives 720*300/400 = 540, and integer division rounds the height down.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = width * this.getDrawable().getIntrinsicHeight()
				/ this.getDrawable().getIntrinsicWidth();
		setMeasuredDimension(width, height);
	}
}
