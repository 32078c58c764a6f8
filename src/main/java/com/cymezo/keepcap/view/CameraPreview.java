/*
 * A GL surface view that shows the camera picture at a 3:4 shape and turns touches into focus
 * requests. The three-argument constructor sets up a GLES 2 context with a CameraRenderer and
 * renders only on request. The XML constructor sets up no renderer. onFrameAvailable marks the
 * renderer's texture dirty and asks for a render, so each new camera frame causes one draw. The
 * focus callbacks move and fade the indicator view. setCameraFragment and setFocusIndicator must
 * be called before touches or focus callbacks arrive, or those calls dereference null.
 */
package com.cymezo.keepcap.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.cymezo.keepcap.fragment.CameraFragment;
import com.cymezo.keepcap.listener.CameraFocusListener;
import com.cymezo.keepcap.renderer.SceneRenderer;

public class CameraPreview extends GLSurfaceView implements CameraFocusListener, SurfaceTexture.OnFrameAvailableListener
{
	private static final String TAG = "CameraPreview";
	private static final double ASPECT_RATIO = 3.0 / 4.0;

	private static final int INDICATOR_DISAPPEAR_MS = 128;
	
	private View mFocusIndicator;
	private CameraRenderer mRenderer;
	private CameraFragment mCameraFragment;

	public CameraPreview(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
	}

	public CameraPreview(Context context, CameraFragment cameraFragment, SceneRenderer sceneRenderer)
	{
		super(context);
		
		setEGLContextClientVersion(2);

		mRenderer = new CameraRenderer(this, sceneRenderer);
		mRenderer.setOnTextureAvailableListener(cameraFragment);
		setRenderer(mRenderer);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	public void setCameraFragment(CameraFragment cameraFragment)
	{
		mCameraFragment = cameraFragment;
	}

	public void setFocusIndicator(View indicator)
	{
		mFocusIndicator = indicator;
		mFocusIndicator.setAlpha(0.0f);
	}

	/**
	 * queueEvent runs the change on the GL thread, which is where the renderer reads the rotation.
	 */
	public void setExtraRotation(final float rotation)
	{
		queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				mRenderer.setExtraRotation(rotation);
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// Keeps the short side and lengthens the other by 4/3. A portrait width of 1080 gives a
		// height of 1440, and a landscape height of 1080 gives a width of 1440.
		if (width < height)
		{
			height = (int) (width / ASPECT_RATIO);
		}
		else
		{
			width = (int) (height / ASPECT_RATIO);
		}

		Log.d(TAG, "onMeasure: " + width + "x" + height);
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean consumed;

		// Only the down event starts a focus request, and it is consumed. Other events get the
		// default handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			mCameraFragment.requestFocus(event.getX(), event.getY());
			consumed = true;
		}
		else
		{
			consumed = super.onTouchEvent(event);
		}

		return consumed;
	}

	@Override
	public void onFocusBegin(float x, float y)
	{
		// x and y are view-local. Adding the view's own position puts the indicator's centre on
		// the touch point in the parent's coordinates.
		mFocusIndicator.setX(getX() + x - mFocusIndicator.getWidth() / 2);
		mFocusIndicator.setY(getY() + y - mFocusIndicator.getHeight() / 2);
		mFocusIndicator.setAlpha(1.0f);
	}

	@Override
	public void onFocusEnd()
	{
		// The fade is used only on the way out. onFocusBegin shows the indicator at once.
		mFocusIndicator.animate().alpha(0.0f).setDuration(INDICATOR_DISAPPEAR_MS);
	}

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture)
	{
		mRenderer.setTextureDirty(true);
		requestRender();
	}
	
}
