/*
 * Wraps a GL framebuffer with one 2D colour texture attached, so a scene can be drawn offscreen
 * and sampled later. The framebuffer name is made in the constructor, but the colour texture only
 * exists after resize. So resize must run before bindTexture or dispose. Drawing goes between
 * begin and end.
 */
package com.cymezo.keepcap.util.opengl;

import static android.opengl.GLES20.*;

import android.util.Log;

public class FrameBuffer
{
	private static final String TAG = "FrameBuffer";
	private static final int INVALID_FRAMEBUFFER = 0;
	
	private int mFrameBuffer;
	private Texture mColorTexture;
	
	public FrameBuffer()
	{
		mFrameBuffer = GL.genFrameBuffer();
	}

	public void begin()
	{
		if (mFrameBuffer == INVALID_FRAMEBUFFER)
		{
			Log.w(TAG, "Trying to bind an invalid framebuffer");
		}

		glBindFramebuffer(GL_FRAMEBUFFER, mFrameBuffer);
	}

	public void end()
	{
		glBindFramebuffer(GL_FRAMEBUFFER, 0);
	}

	public void resize(int width, int height)
	{
		Log.v(TAG, "FrameBuffer resize: " + width + "x" + height);

		if (mColorTexture != null)
		{
			mColorTexture.dispose();
		}

		mColorTexture = new Texture(GL_TEXTURE_2D, width, height);

		glBindFramebuffer(GL_FRAMEBUFFER, mFrameBuffer);
		glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, mColorTexture.getTarget(), mColorTexture.getId(), 0);

		// The status is read while this framebuffer is bound. The default framebuffer is then
		// restored before the check, so a throw leaves no binding behind.
		int status = glCheckFramebufferStatus(GL_FRAMEBUFFER);
		glBindFramebuffer(GL_FRAMEBUFFER, 0);

		if (status != GL_FRAMEBUFFER_COMPLETE)
		{
			GL.deleteFrameBuffer(mFrameBuffer);
			throw new RuntimeException("Framebuffer not complete: " + status);
		}
	}

	public void bindTexture()
	{
		mColorTexture.bind();
	}

	public void dispose()
	{
		end();
		GL.deleteFrameBuffer(mFrameBuffer);
		mColorTexture.dispose();
		// Zeroing the name makes a later begin log its invalid-framebuffer warning.
		mFrameBuffer = INVALID_FRAMEBUFFER;
	}
	
}
