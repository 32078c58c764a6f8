/*
 * A SeekBar that draws one filled dot for each step from 0 to max, then does the standard drawing
 * on top. Dots up to the current progress use the opaque paint, and the rest use a translucent
 * one. Each dot's radius grows by the size offset.
 */
package com.cymezo.keepcap.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class IntensityBar extends SeekBar
{
	
	/**
	 * The radius in pixels of the first dot.
	 */
	private int mHalfSize = 9;
	private int mSizeOffset = 0;
	
	private Paint mSelected;
	private Paint mUnselected;

	private RectF mPosition;

	public IntensityBar(Context context)
	{
		super(context);
		initialize();
	}

	public IntensityBar(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
		initialize();
	}

	public void setSizeOffset(int sizeOffset)
	{
		mSizeOffset = sizeOffset;
	}
	
	private void initialize()
	{
		mSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
		mSelected.setColor(0xFF322316);
		mSelected.setStyle(Paint.Style.FILL);

		mUnselected = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The selected colour at a third of its opacity, so the dots past the progress read apart.
		mUnselected.setColor(0x55322316);
		mUnselected.setStyle(Paint.Style.FILL);

		mPosition = new RectF();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		final int startX = getPaddingLeft();
		final int startY = getPaddingTop();
		final int steps = getMax();

		// Spreads max+1 dot centres from the left padding to the right padding edge. For example,
		// width 300, padding 10 on each side and max 4 give spacing 70, so the centres are at 10,
		// 80, 150, 220 and 290.
		final float stepSize = (float) (canvas.getWidth() - getPaddingRight() - startX) / (float) steps;
		// For example, height 40 with top padding 8 puts the centre line at 24.
		final float center = (float) (canvas.getHeight() + startY) * 0.5f;

		// Each dot grows by mSizeOffset relative to the previous one
		int size = mHalfSize;
		for (int i = 0; i <= steps; i++)
		{
			mPosition.set(startX + i * stepSize - size, center - size, startX + i * stepSize + size, center + size);
			// The dot whose index equals progress is still selected, so progress 0 fills the first
			// dot.
			canvas.drawOval(mPosition, i <= getProgress() ? mSelected : mUnselected);
			
			size += mSizeOffset;
		}

		// The standard SeekBar drawing runs after the dots, so it is painted over them.
		super.onDraw(canvas);
	}

}
