/*
 * Static GLES20 wrappers that create one framebuffer, texture or shader program at a time and
 * return its id. They must run on a thread with a current GL context. The texture creators leave
 * the new texture bound, and the overloads rely on that to upload right after. Compile and link
 * failures are logged rather than thrown, so callers get an id either way.
 */
package com.cymezo.keepcap.util.opengl;

import static android.opengl.GLES20.*;

import android.graphics.Bitmap;
import android.opengl.GLUtils;
import android.util.Log;

/**
 * Creates and deletes the GL objects that FrameBuffer, Texture and ShaderProgram wrap.
 */
public class GL
{
	private static final String TAG = "GL";

	public static int genFrameBuffer()
	{
		// glGen calls fill an array, so a one-element array carries the new id back.
		int[] ids = new int[1];
		glGenFramebuffers(1, ids, 0);
		return ids[0];
	}

	public static void deleteFrameBuffer(int frameBuffer)
	{
		glDeleteFramebuffers(1, new int[] { frameBuffer }, 0);
	}

	/**
	 * A texture with linear filtering and edges clamped, left bound to its target.
	 */
	public static int genTexture(int target)
	{
		int[] ids = new int[1];
		glGenTextures(1, ids, 0);
		glBindTexture(target, ids[0]);
		glTexParameteri(target, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
		glTexParameteri(target, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
		glTexParameteri(target, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
		glTexParameteri(target, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
		return ids[0];
	}

	// An empty RGBA texture of the given size, as a render target.
	public static int genTexture(int target, int width, int height)
	{
		int id = genTexture(target);
		// Relies on genTexture having left the texture bound; the null pixel data allocates level
		// 0 storage without filling it.
		glTexImage2D(target, 0, GL_RGBA, width, height, 0, GL_RGBA, GL_UNSIGNED_BYTE, null);
		return id;
	}

	public static int genTexture(int target, Bitmap bitmap)
	{
		int id = genTexture(target);
		// GLUtils takes the format and type from the bitmap and uploads into the texture still
		// bound from genTexture.
		GLUtils.texImage2D(target, 0, bitmap, 0);
		return id;
	}

	public static void deleteTexture(int texture)
	{
		glDeleteTextures(1, new int[] { texture }, 0);
	}

	private static int compileShader(int type, String source)
	{
		int shader = glCreateShader(type);
		glShaderSource(shader, source);
		glCompileShader(shader);
		int[] status = new int[1];
		glGetShaderiv(shader, GL_COMPILE_STATUS, status, 0);
		// A zero status means compilation failed, and the info log gives the reason.
		if (status[0] == 0)
		{
			Log.e(TAG, "Shader compile failed: " + glGetShaderInfoLog(shader));
		}
		return shader;
	}

	public static int createShaderProgram(String vertexSource, String fragmentSource)
	{
		int program = glCreateProgram();
		// Both shaders are compiled before linking; a failed compile shows up again as a link
		// failure below.
		glAttachShader(program, compileShader(GL_VERTEX_SHADER, vertexSource));
		glAttachShader(program, compileShader(GL_FRAGMENT_SHADER, fragmentSource));
		glLinkProgram(program);
		int[] status = new int[1];
		glGetProgramiv(program, GL_LINK_STATUS, status, 0);
		if (status[0] == 0)
		{
			Log.e(TAG, "Program link failed: " + glGetProgramInfoLog(program));
		}
		return program;
	}
}
