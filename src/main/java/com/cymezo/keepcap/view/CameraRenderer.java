/*
 * A GLSurfaceView renderer that draws the camera's external OES texture into an offscreen
 * framebuffer and then hands that framebuffer to a SceneRenderer each frame. onSurfaceCreated
 * builds the quad, the framebuffer, the external texture and its SurfaceTexture, gives the
 * SurfaceTexture to the listener, and compiles the shader. onSurfaceChanged then sizes the
 * framebuffer, which is what gives it a colour texture. onDrawFrame takes a new camera image only
 * when the view has marked it dirty, then draws it through the texture transform and an extra
 * rotation. Only the dirty flag is guarded by the object's lock, because it is set from the
 * frame-available callback.
 */
package com.cymezo.keepcap.view;

import static android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
import static android.opengl.GLES20.glClearColor;
import static android.opengl.GLES20.glViewport;
import static android.opengl.Matrix.rotateM;
import static android.opengl.Matrix.setIdentityM;
import static android.opengl.Matrix.translateM;

import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.cymezo.keepcap.listener.OnTextureAvailableListener;
import com.cymezo.keepcap.renderer.SceneRenderer;
import com.cymezo.keepcap.util.opengl.FrameBuffer;
import com.cymezo.keepcap.util.opengl.FullscreenQuad;
import com.cymezo.keepcap.util.opengl.ShaderProgram;
import com.cymezo.keepcap.util.opengl.Texture;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class CameraRenderer implements GLSurfaceView.Renderer
{
	private static final String TAG = "CameraRenderer";

	/**
	 * The texture coordinate is multiplied by the SurfaceTexture transform first and the extra
	 * rotation second. Positions pass through unchanged.
	 */
	private static final String CAMERA_VERT = "attribute vec2 a_Position;\n" + "attribute vec4 a_TexCoord;\n" + "uniform mat4 u_Matrix;\n" + "uniform mat4 u_Rotation;\n" + "varying vec2 v_TexCoord;\n" + "void main()\n"
			+ "{\n" + "\tv_TexCoord = (u_Rotation * u_Matrix * a_TexCoord).xy;\n" + "\tgl_Position = vec4(a_Position, 0.0, 1.0);\n" + "}\n";
	private static final String CAMERA_FRAG = "#extension GL_OES_EGL_image_external : require\n" + "precision mediump float;\n" + "uniform samplerExternalOES u_Texture;\n" + "varying vec2 v_TexCoord;\n"
			+ "void main() {\n" + "\tgl_FragColor = texture2D(u_Texture, v_TexCoord);\n" + "}\n";

	private CameraPreview mView;
	private SceneRenderer mSceneRenderer;
	private ShaderProgram mCameraShader;

	private FrameBuffer mSceneFrameBuffer;
	private FullscreenQuad mFullscreenQuad;

	private Texture mCameraTexture;
	private SurfaceTexture mSurfaceTexture;

	private OnTextureAvailableListener mListener;
	private float[] mTextureTransform = new float[16];
	private float[] mExtraRotationMatrix = new float[16];
	private float mExtraRotation = 0.0f;

	private boolean mTextureDirty = false;

	public CameraRenderer(CameraPreview view, SceneRenderer sceneRenderer)
	{
		mView = view;
		mSceneRenderer = sceneRenderer;

		// GL matrices start as null matrices, and must be
		// set to identity matrices so that they produce no effect
		setIdentityM(mTextureTransform, 0);
	}

	public void setTextureDirty(boolean dirty)
	{
		synchronized (this)
		{
			mTextureDirty = dirty;
		}
	}

	@Override
	public void onDrawFrame(GL10 unused)
	{
		synchronized (this)
		{
			// When no new frame has come, updateTexImage is skipped and the last image is drawn
			// again.
			if (mTextureDirty)
			{
				mSurfaceTexture.updateTexImage();
				mSurfaceTexture.getTransformMatrix(mTextureTransform);
				mTextureDirty = false;
			}
		}

		updateExtraRotationMatrix();
		
		mCameraShader.use();
		// Each vertex is read as 4 floats: position at float 0 and texture coordinate at float 2,
		// taken from the vertex buffer bound at this point.
		mCameraShader.setAttribute("a_Position", 2, 4, 0);
		mCameraShader.setAttribute("a_TexCoord", 2, 4, 2);
		// The sampler reads texture unit 0, the unit that is active when the camera texture is
		// bound below.
		mCameraShader.setUniformInt("u_Texture", 0);
		mCameraShader.setUniformMatrix("u_Matrix", mTextureTransform);
		mCameraShader.setUniformMatrix("u_Rotation", mExtraRotationMatrix);

		// The camera image goes into the offscreen buffer only. end restores the default
		// framebuffer before the scene renderer draws.
		mSceneFrameBuffer.begin();
		mCameraTexture.bind();
		mFullscreenQuad.draw();
		mSceneFrameBuffer.end();

		mSceneRenderer.onDraw(mSceneFrameBuffer, mFullscreenQuad);
	}

	/**
	 * Reached through queueEvent on the GL thread, the same thread as onDrawFrame, so no lock is
	 * taken.
	 */
	public void setExtraRotation(float degrees)
	{
		mExtraRotation = degrees;
	}

	private void updateExtraRotationMatrix()
	{
		// Rotate texture coordinates around the center of the texture
		setIdentityM(mExtraRotationMatrix, 0);
		// The net matrix is T(0.5)·R·T(-0.5), so (0.5, 0.5) stays fixed. At 90 degrees, (1, 0.5)
		// moves to (0, 0.5) relative to the centre and comes out at (0.5, 1).
		translateM(mExtraRotationMatrix, 0, 0.5f, 0.5f, 0.0f);
		rotateM(mExtraRotationMatrix, 0, mExtraRotation, 0.0f, 0.0f, 1.0f);
		translateM(mExtraRotationMatrix, 0, -0.5f, -0.5f, 0.0f);
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height)
	{
		Log.v(TAG, "onSurfaceChanged");

		glViewport(0, 0, width, height);

		// Reallocates the framebuffer's texture at the new surface size on every change.
		mSceneFrameBuffer.resize(width, height);
		mSceneRenderer.onResize(width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config)
	{
		Log.v(TAG, "onSurfaceCreated");

		glClearColor(0.8f, 0.2f, 0.2f, 1.0f);

		mFullscreenQuad = new FullscreenQuad();
		mSceneFrameBuffer = new FrameBuffer();

		mCameraTexture = new Texture(GL_TEXTURE_EXTERNAL_OES);
		// The SurfaceTexture streams camera frames into the external texture's name, and the view
		// is told of each frame.
		mSurfaceTexture = new SurfaceTexture(mCameraTexture.getId());
		mSurfaceTexture.setOnFrameAvailableListener(mView);
		// mListener must be set before the surface is created, or this call dereferences null.
		mListener.onTextureAvailable(mSurfaceTexture);

		mCameraShader = new ShaderProgram(CAMERA_VERT, CAMERA_FRAG);
		mSceneRenderer.onCreate();
	}

	public void setOnTextureAvailableListener(OnTextureAvailableListener listener)
	{
		mListener = listener;
	}
	
}
