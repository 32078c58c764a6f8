/*
 * Holds one linked GL program and sets its attributes and uniforms by name, looking up each
 * location on every call. use must come first, because the glUniform calls act on the program
 * currently in use.
 */
package com.cymezo.keepcap.util.opengl;

import static android.opengl.GLES20.*;

public class ShaderProgram
{
	
	private int mProgram;

	public ShaderProgram(String vertexSource, String fragmentSource)
	{
		mProgram = GL.createShaderProgram(vertexSource, fragmentSource);
	}

	public void use()
	{
		glUseProgram(mProgram);
	}

	public void setAttribute(String name, int size, int items, int offset)
	{
		// items and offset count floats and are turned into bytes. For example, items 4 and offset
		// 2 give a stride of 16 bytes and an offset of 8 bytes, as for interleaved x, y, u, v
		// vertices.
		int stride = items * 4;
		offset = offset * 4;

		int index = glGetAttribLocation(mProgram, name);
		glEnableVertexAttribArray(index);
		glVertexAttribPointer(index, size, GL_FLOAT, false, stride, offset);
	}

	public void setUniformInt(String name, int i)
	{
		int index = glGetUniformLocation(mProgram, name);
		glUniform1i(index, i);
	}

	public void setUniformMatrix(String name, float[] m)
	{
		int index = glGetUniformLocation(mProgram, name);
		glUniformMatrix4fv(index, 1, false, m, 0);
	}

	public void setUniformFloat(String name, float x, float y)
	{
		int index = glGetUniformLocation(mProgram, name);
		glUniform2f(index, x, y);
	}

	public void setUniformFloat(String name, float x, float y, float z)
	{
		int index = glGetUniformLocation(mProgram, name);
		glUniform3f(index, x, y, z);
	}
	
}
