/*
 * Beauty camera screen: it records itself as the last used component, shows its name, and sends
 * each camera shot or gallery photo to the BeautyActivity workspace once the base class has stored
 * it in Workshop. When the realtime filter preference is on, which is the default, the preview
 * uses a three-pass renderer. The beauty shader first blurs vertically into one frame buffer, then
 * horizontally into a second; the whiten shader then draws to the screen, sampling the blurred
 * image on texture unit 0 and a filter bitmap from the assets on unit 1.
 */
package com.cymezo.keepcap.activity.camera;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.cymezo.keepcap.R;
import com.cymezo.keepcap.activity.HomeActivity;
import com.cymezo.keepcap.activity.workspace.BeautyActivity;
import com.cymezo.keepcap.renderer.SceneRenderer;
import com.cymezo.keepcap.util.opengl.FrameBuffer;
import com.cymezo.keepcap.util.opengl.FullscreenQuad;
import com.cymezo.keepcap.util.opengl.ShaderProgram;
import com.cymezo.keepcap.util.opengl.Texture;

public class BeautyCamActivity extends BaseCamActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // create
    super.onCreate(savedInstanceState);

    // setup the component as the last loaded component
    SharedPreferences prefs = getSharedPreferences(getString(R.string.key_preference_file), MODE_PRIVATE);
    // Written with commit, which stores the value synchronously before the screen goes on.
    prefs.edit().putInt(getString(R.string.key_last_component), HomeActivity.COMPONENT_BEAUTYCAM).commit();

    // set the view indicator
    setViewName(R.string.activity_home_beautycam);
  }

  /**
   * @see PhotoLoadingListener#onPhotoLoaded(Bitmap)
   */
  @Override
  public void onPhotoLoaded(Bitmap bitmap) {
    // The base call must come first so that Workshop holds the bitmap before the workspace starts.
    super.onPhotoLoaded(bitmap);
    // Start the workspace
    startWorkshop(BeautyActivity.class);
  }

  /**
   * @see CameraFragmentListener#onPictureTaken(Bitmap)
   */
  @Override
  public void onPictureTaken(Bitmap bitmap) {
    super.onPictureTaken(bitmap);
    // Start the workspace
    startWorkshop(BeautyActivity.class);
  }

  /**
   * @see CameraFragmentListener#onRequestRenderer()
   */
  @Override
  public SceneRenderer onRequestRenderer() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    String keyRealtimeFilter = getString(R.string.key_realtime_filter);

    // check if the realtime filter enabled
    boolean isRealtime = prefs.getBoolean(keyRealtimeFilter, true);
    // Otherwise the base class's pass-through renderer is used.
    if (isRealtime) {
      return new RealtimeFilter();
    }

    return super.onRequestRenderer();
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////

  class RealtimeFilter implements SceneRenderer {

    private static final float RADIUS = 1.0f;

    private ShaderProgram mBilateralFilterShader;
    private ShaderProgram mWhitenFilterShader;
    private Texture mFilterTexture;
    private FrameBuffer mVerticalBlurBuffer;
    private FrameBuffer mHorizontalBlurBuffer;
    private int mWidth;
    private int mHeight;

    /**
     * @see SceneRenderer#onResize(int, int)
     */
    @Override
    public void onResize(int width, int height) {
      // Both blur buffers follow the viewport size, and onDraw derives its texel steps from the
      // stored width and height, so this must run before drawing.
      mVerticalBlurBuffer.resize(width, height);
      mHorizontalBlurBuffer.resize(width, height);
      mWidth = width;
      mHeight = height;
    }

    /**
     * @see SceneRenderer#onDraw(FrameBuffer, FullscreenQuad)
     */
    @Override
    public void onDraw(FrameBuffer scene, FullscreenQuad quad) {
      // the bilateral filter
      mBilateralFilterShader.use();
      mBilateralFilterShader.setAttribute("a_Position", 2, 4, 0);
      mBilateralFilterShader.setAttribute("a_TexCoord", 2, 4, 2);
      mBilateralFilterShader.setUniformInt("u_Texture", 0);

      // active texture unit
      GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

      // vertical frame buffer
      mVerticalBlurBuffer.begin();
      // One texel down per sample; for example a height of 1280 gives a step of 1/1280, about
      // 0.00078 in texture coordinates.
      mBilateralFilterShader.setUniformFloat("u_StepOffset", 0.0f, 1.0f/mHeight);
      scene.bindTexture();
      // draw
      quad.draw();
      mVerticalBlurBuffer.end();

      // horizontal frame buffer
      mHorizontalBlurBuffer.begin();
      mBilateralFilterShader.setUniformFloat("u_StepOffset", 1.0f/mWidth, 0.0f);
      // The horizontal pass reads the vertical pass's output, so the two passes together give the
      // two-dimensional filter.
      mVerticalBlurBuffer.bindTexture();
      // draw
      quad.draw();
      mHorizontalBlurBuffer.end();

      // the whiten filter, render to screen frame buffer
      mWhitenFilterShader.use();
      mWhitenFilterShader.setAttribute("a_Position", 2, 4, 0);
      mWhitenFilterShader.setAttribute("a_TexCoord", 2, 4, 2);
      mWhitenFilterShader.setUniformInt("u_FrameTexture", 0);
      mWhitenFilterShader.setUniformInt("u_FilterTexture", 1);

      // active texture unit
      GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
      // Unit 0 holds the blurred image and unit 1 the filter texture, matching the sampler values
      // 0 and 1 set above.
      mHorizontalBlurBuffer.bindTexture();

      GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
      mFilterTexture.bind();

      // draw
      quad.draw();
    }

    /**
     * @see SceneRenderer#onCreate()
     */
    @Override
    public void onCreate() {
      // bilateral filter
      String vertex = getFileContent("shaders/beauty.vert");
      String fragment = getFileContent("shaders/beauty.frag");
      mBilateralFilterShader = new ShaderProgram(vertex, fragment);

      // whiten filter
      vertex = getFileContent("shaders/whiten.vert");
      fragment = getFileContent("shaders/whiten.frag");
      mWhitenFilterShader = new ShaderProgram(vertex, fragment);

      // default filter texture
      Bitmap bitmap = getFileBitmap("filters/default.png");
      mFilterTexture = new Texture(GLES20.GL_TEXTURE_2D, bitmap);

      // vertical blur buffer
      mVerticalBlurBuffer = new FrameBuffer();

      // horizontal blur buffer
      mHorizontalBlurBuffer = new FrameBuffer();
    }

  }

}
