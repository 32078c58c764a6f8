/*
 * Wraps one GL texture name and its target, created through the GL helpers as empty, sized or from
 * a bitmap. A name of 0 marks the texture as deleted, so a repeated dispose does nothing and bind
 * logs a warning first.
 */
package com.cymezo.keepcap.util.opengl;

import static android.opengl.GLES20.*;

import android.graphics.Bitmap;
import android.util.Log;

public class Texture
{
	
	private static final String TAG = "Texture";
	private static final int INVALID_TEXTURE = 0;
	
	private int mTarget;
	private int mTexture;

	public Texture(int target)
	{
		mTarget = target;
		mTexture = GL.genTexture(mTarget);
	}

	public Texture(int target, int width, int height)
	{
		mTarget = target;
		mTexture = GL.genTexture(mTarget, width, height);
	}

	public Texture(int target, Bitmap bitmap)
	{
		mTarget = target;
		mTexture = GL.genTexture(mTarget, bitmap);
	}

	public int getId()
	{
		return mTexture;
	}
	
	public int getTarget()
	{
		return mTarget;
	}

	public void bind()
	{
		if (mTexture == INVALID_TEXTURE)
		{
			Log.w(TAG, "Trying to bind an invalid texture");
		}

		// The bind is still issued when the name is 0.
		glBindTexture(mTarget, mTexture);
	}

	public void dispose()
	{
		if (mTexture != INVALID_TEXTURE)
		{
			GL.deleteTexture(mTexture);
			mTexture = INVALID_TEXTURE;
		}
	}
	
}
