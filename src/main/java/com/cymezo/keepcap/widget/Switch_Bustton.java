/*
 * Draws a switch as a thumb-sized slice of the track bitmap, picked by thumbOffset, under the
 * thumb bitmap, and measures itself to the thumb's size. Checked maps to offset 0 and unchecked to
 * maxOffset. The offset is set from the XML checked attribute, from setNowState, or by runnables
 * that touch events post on the handler.
 */
package com.cymezo.keepcap.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cymezo.keepcap.R;

/**
 * 自定义开关按钮，点击时通过动画切换状态。
 */
public class Switch_Bustton extends View
{

	private Bitmap thumbBitmap;
	private Bitmap trackBitmap;

	private Paint paint; // 画笔

	private int height;
	private int width;
	boolean checked; // 用于记住当前的状态
	Handler handler = new Handler();

	int thumbOffset = 0;
	int maxOffset = 0;
	OnChangedListener onChangedListener = null;
	boolean locked = false; // 有些场合需要锁定这个按钮，这个不能点击
	int duration = 4;

	Runnable animateOffTask = new TurnOffRunnable(this);

	Runnable animateOnTask = new TurnOnRunnable(this);

	public Switch_Bustton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.Switch_Button);
		checked = a.getBoolean(R.styleable.Switch_Button_checked, false);
		a.recycle();

		// Runs before the offset is chosen, because maxOffset stays 0 until the bitmaps are
		// decoded.
		initBitmaps();
		if (checked)
		{
			thumbOffset = 0;
		} else
		{
			thumbOffset = maxOffset;
		}
	}

	private void initBitmaps()
	{
		trackBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.sw_bg);
		thumbBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.sw_btn);
		paint = new Paint();

		height = thumbBitmap.getHeight(); // 状态视图的高度
		width = thumbBitmap.getWidth(); // 视图的宽度

		// For example, a 120-wide track and a 60-wide thumb give 60, so the unchecked state shows
		// track columns 60 to 119.
		maxOffset = trackBitmap.getWidth() - width;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{

		// The window slides along the track by thumbOffset and is drawn into the thumb-sized area
		// at the origin.
		Rect src = new Rect(thumbOffset, 0, width + thumbOffset, height);

		Rect dest = new Rect(0, 0, width + 0, height);
		canvas.drawBitmap(trackBitmap, src, dest, paint);

		canvas.drawBitmap(thumbBitmap, 0, 0, paint);
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!locked)
		{
			if (checked)
			{
				// A zero delay still defers the task until after this event returns. Every event
				// that reaches the view while it is unlocked posts one, including moves.
				handler.postDelayed(animateOffTask, 0);
			} else
			{
				handler.postDelayed(animateOnTask, 0);
			}
			return super.onTouchEvent(event);
		}
		return false;

	}

	public void setNowState(boolean state)
	{
		checked = state;
		if (checked)
		{
			thumbOffset = 0;
		} else
		{
			thumbOffset = maxOffset;
		}
	}

	public void setOnChanged(OnChangedListener onChangedListener)
	{
		this.onChangedListener = onChangedListener;
	}
}
