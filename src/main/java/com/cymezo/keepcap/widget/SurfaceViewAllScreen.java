/*
 * Measures the surface to the full screen size, ignoring whatever space the parent layout offers.
 */
package com.cymezo.keepcap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.cymezo.keepcap.util.ScreenUtils;

/**
 * 用于全屏显示的一个自定义SurfaceView
 */
public class SurfaceViewAllScreen extends SurfaceView
{
	/**
	 * Kept from construction because onMeasure needs it to query the screen dimensions.
	 */
	private Context context;

	public SurfaceViewAllScreen(Context context)
	{
		super(context);
		this.context = context;
	}

	public SurfaceViewAllScreen(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public SurfaceViewAllScreen(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// 设置控件的宽高，使之等同于屏幕的大小。
		int height = ScreenUtils.getScreenHeight(context);
		int width = ScreenUtils.getScreenWidth(context);
		// Both measure specs are dropped, so a parent with smaller bounds still gets a
		// screen-sized child.
		setMeasuredDimension(width, height);
	}
}
