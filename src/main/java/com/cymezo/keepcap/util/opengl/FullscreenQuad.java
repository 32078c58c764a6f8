/*
 * Four corners in clip space from -1 to 1, each with texture coordinates from 0 to 1, so the whole
 * texture spans the target.
 */
package com.cymezo.keepcap.util.opengl;

/**
 * A quad over the whole target: x, y in clip space and u, v in texture space per vertex, drawn
 * as two triangles.
 */
public class FullscreenQuad extends Quad
{
	private static final float[] VERTICES = {
		-1.0f, -1.0f, 0.0f, 0.0f,
		 1.0f, -1.0f, 1.0f, 0.0f,
		 1.0f,  1.0f, 1.0f, 1.0f,
		-1.0f,  1.0f, 0.0f, 1.0f,
	};
	/**
	 * Triangles 0,1,2 and 0,2,3 share the diagonal from bottom left to top right, and both wind
	 * counter-clockwise.
	 */
	private static final short[] INDICES = { 0, 1, 2, 0, 2, 3 };

	public FullscreenQuad()
	{
		super(VERTICES, INDICES);
	}
}
