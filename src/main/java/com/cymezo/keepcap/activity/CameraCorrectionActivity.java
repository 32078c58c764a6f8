/*
 * Lets the user pick an extra rotation for the front or back camera while watching the live
 * preview. The camera comes from the intent's EXTRA_CAMERA_TYPE. The stored rotation is loaded
 * from default SharedPreferences and pushed to the CameraFragment. The change button steps it by
 * 90°, and OK writes it back under a key for that camera. As CameraFragmentListener, the activity
 * supplies the facing and a renderer that draws the camera scene texture onto a fullscreen quad
 * with the asset shaders.
 */
package com.cymezo.keepcap.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.cymezo.keepcap.R;
import com.cymezo.keepcap.fragment.CameraFragment;
import com.cymezo.keepcap.listener.CameraFragmentListener;
import com.cymezo.keepcap.renderer.SceneRenderer;
import com.cymezo.keepcap.util.opengl.FrameBuffer;
import com.cymezo.keepcap.util.opengl.FullscreenQuad;
import com.cymezo.keepcap.util.opengl.ShaderProgram;
import com.cymezo.keepcap.ui.BaseActivity;

import java.io.IOException;
import java.io.InputStream;

public class CameraCorrectionActivity extends BaseActivity implements CameraFragmentListener {
    public static final String EXTRA_CAMERA_TYPE = "com.cymezo.keepcap.EXTRA_CAMERA_TYPE";
    
    public static final int TYPE_FRONT = 0;
    public static final int TYPE_BACK = 1;
    
    private static final String TAG = "CameraCorrectionActivity";

    private CameraFragment mCamera;
    private int mType;
    private int mRotation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        // mType must be set before loadRotation and updateCameraRotation, because both choose the
        // camera from it.
        mType = intent.getIntExtra(EXTRA_CAMERA_TYPE, TYPE_FRONT);

        setContentView(R.layout.activity_camera_correction);
        
        mCamera = (CameraFragment) getFragmentManager().findFragmentById(R.id.camera_fragment);
        mRotation = loadRotation();
        updateCameraRotation();

        final View view = mCamera.getCameraPreview();
        // Runs once after the first layout. If the toolbar begins below the preview, its height is
        // stretched to fill from the preview's bottom to the toolbar's bottom, closing the gap.
        // The preview's height is used as its bottom coordinate. The listener then removes itself,
        // using the pre-Jelly Bean method name on older systems.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                View toolbar = findViewById(R.id.camera_toolbar);
                int previewBottom = view.getHeight();
                int toolbarHeight = toolbar.getHeight();
                if (toolbar.getTop() > previewBottom) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
                    toolbarHeight = toolbar.getBottom() - previewBottom;
                    params.height = toolbarHeight;
                    toolbar.setLayoutParams(params);
                }
                
                ViewTreeObserver obs = view.getViewTreeObserver();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeOnGlobalLayoutListener(this);
                }
                else {
                    obs.removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    @Override
    public CameraFacing onGetDefaultFacing() {
        CameraFacing facing;
        // An unexpected camera type gives kUnknown rather than a default camera.
        switch (mType) {
            case TYPE_BACK:
                facing = CameraFacing.kBack;
                break;
            case TYPE_FRONT:
                facing = CameraFacing.kFront;
                break;
            default:
                facing = CameraFacing.kUnknown;
                break;
        }
        return facing;
    }

    @Override
    public SceneRenderer onRequestRenderer() {
        return new SceneRenderer() {
            private ShaderProgram mShader;

            // Shader sources come from assets; getFileContent returns null if a file cannot be
            // read.
            @Override
            public void onCreate() {
                mShader = new ShaderProgram(
                        getFileContent("shaders/default.vert"),
                        getFileContent("shaders/default.frag"));
            }

            @Override
            public void onDraw(FrameBuffer scene, FullscreenQuad quad) {
                mShader.use();
                mShader.setAttribute("a_Position", 2, 4, 0);
                mShader.setAttribute("a_TexCoord", 2, 4, 2);

                // The sampler is pointed at texture unit 0 before the scene's texture is bound and
                // the quad is drawn.
                mShader.setUniformInt("u_Texture", 0);
                scene.bindTexture();

                quad.draw();
            }

            @Override
            public void onResize(int width, int height) {
            }
        };
    }

    /**
     * The picture callbacks do nothing on this screen.
     */
    @Override
    public void onUpdatePicture(int previewWidth, int previewHeight) {
    }

    @Override
    public void onPictureTaken(Bitmap picture) {
    }

    public void onChangeClicked(View view) {
        // Cycles 0, 90, 180, 270 and back to 0. The change is applied at once but saved only by
        // onOKClicked.
        mRotation = (mRotation + 90) % 360;
        updateCameraRotation();
    }
    
    /**
     * Camera types other than front and back leave the fragment's rotation untouched.
     */
    private void updateCameraRotation() {
        switch (mType) {
            case TYPE_FRONT:
                mCamera.setExtraRotationFront(mRotation);
                break;
            case TYPE_BACK:
                mCamera.setExtraRotationBack(mRotation);
                break;
        }
    }

    public void onOKClicked(View view) {
        saveRotation(mRotation);
        finish();
    }

    private int loadRotation() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getInt(getPreferenceKey(), 0);
    }

    private void saveRotation(int rotation) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // commit writes synchronously before the activity finishes.
        prefs.edit().putInt(getPreferenceKey(), rotation).commit();
    }
    
    private String getPreferenceKey() {
        String key = "";
        switch (mType) {
            case TYPE_FRONT:
                key = getString(R.string.key_extra_rotation_front);
                break;
            case TYPE_BACK:
                key = getString(R.string.key_extra_rotation_back);
                break;
        }
        return key;
    }
    
    /**
     * Reads an asset into a String. The buffer is sized from available() and filled with a single
     * read, then decoded with the platform default charset. Returns null when opening or reading
     * throws IOException.
     */
    protected String getFileContent(String path) {
        AssetManager assetManager = getAssets();
        String result = null;
        InputStream is = null;
        try {
            is = assetManager.open(path, AssetManager.ACCESS_BUFFER);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            result = new String(buffer);
        }
        catch (IOException e) {
            Log.w(TAG, "Failed getFileContent(" + path + "): " + e.getMessage());
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException e) {
                    Log.w(TAG, "Failed to close " + path + ": " + e.getMessage());
                }
            }
        }
        return result;
    }
}
