/*
 * Uploads a vertex array and an index array into two GL buffers and leaves both bound. draw then
 * issues an indexed draw of two triangles, six indices, from whatever buffers are bound at that
 * moment.
 */
package com.cymezo.keepcap.util.opengl;

import static android.opengl.GLES20.*;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class Quad
{
	
	public int[] mBuffers = new int[2];

	public Quad(float[] vertexData, short[] indexData)
	{
		glGenBuffers(mBuffers.length, mBuffers, 0);
		glBindBuffer(GL_ARRAY_BUFFER, mBuffers[0]);
		// Sizes are in bytes: 4 per float and 2 per short.
		glBufferData(GL_ARRAY_BUFFER, vertexData.length * 4, FloatBuffer.wrap(vertexData), GL_STATIC_DRAW);
		glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, mBuffers[1]);
		glBufferData(GL_ELEMENT_ARRAY_BUFFER, indexData.length * 2, ShortBuffer.wrap(indexData), GL_STATIC_DRAW);
	}

	public void draw()
	{
		glDrawElements(GL_TRIANGLES, 6, GL_UNSIGNED_SHORT, 0);
	}
	
}
