/*
 * Shared base for the camera screens: it hosts a CameraFragment from the camera layout, configures
 * it from the default preferences, and wires up the delay, flash, switch, gallery, shoot and home
 * controls. A picture starts from the shoot button, the volume-down key or the camera key, and
 * goes through a countdown only with the front camera and a nonzero delay; the fragment then
 * delivers it to onPictureTaken. A gallery pick goes from onActivityResult through a
 * PhotoLoadingTask to onPhotoLoaded. Both paths stop preview callbacks, shrink the bitmap and
 * place it in the Workshop singleton, and subclasses then open their workspace with startWorkshop.
 * The class also supplies a pass-through preview renderer and asset readers that renderers use.
 */
package com.cymezo.keepcap.activity.camera;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymezo.keepcap.R;
import com.cymezo.keepcap.Workshop;
import com.cymezo.keepcap.activity.HomeActivity;
import com.cymezo.keepcap.fragment.CameraFragment;
import com.cymezo.keepcap.listener.CameraFragmentListener;
import com.cymezo.keepcap.listener.CountDownListener;
import com.cymezo.keepcap.listener.PhotoLoadingListener;
import com.cymezo.keepcap.renderer.SceneRenderer;
import com.cymezo.keepcap.task.PhotoLoadingTask;
import com.cymezo.keepcap.util.opengl.FrameBuffer;
import com.cymezo.keepcap.util.opengl.FullscreenQuad;
import com.cymezo.keepcap.util.opengl.ShaderProgram;
import com.cymezo.keepcap.view.CountDownView;
import com.cymezo.keepcap.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base camera activity that hosts a {@link CameraFragment} with the Flash/Delay and Switch buttons,
 * and the Gallery and Shoot buttons.
 * This activity is extended by {@link BeautyCamActivity} and {@link DyeingCamActivity}.
 */
public abstract class BaseCamActivity extends BaseActivity
                                      implements CameraFragmentListener,
                                                 PhotoLoadingListener,
                                                 PopupMenu.OnMenuItemClickListener,
                                                 CountDownListener {

  private static final String TAG = "BaseCamActivity";

  /* Predefined request code. */
  private static final int REQUEST_IMAGE_SELECT = 1;

  /* Countdown widget. */
  private CountDownView mCountDownView;

  /* The camera fragment on the top. */
  private CameraFragment mCamera;

  /* Overlay view above the camera preview. */
  private ImageView mOverlay;

  /* Delay and flash buttons. */
  private TextView mDelayButton;
  /**
   * Only one of the delay and flash buttons is visible at a time, chosen by setupDelayOrFlash from
   * the camera's facing.
   */
  private TextView mFlashButton;

  /* Delay time in seconds. */
  private int mDelaySeconds = 0;

  //////////////////////////////////////////////////////////////////////////////////////////////////

  protected int mPictureWidth;
  protected int mPictureHeight;

  /**
   * @see CameraFragmentListener#onUpdatePicture(int, int)
   */
  @Override
  public void onUpdatePicture(int width, int height) {
    // Stores the size in portrait order, short side as width; for example 1920x1080 becomes width
    // 1080 and height 1920, and 1080x1920 is kept as is.
    if (width > height) {
      mPictureWidth = height;
      mPictureHeight = width;
    } else {
      mPictureWidth = width;
      mPictureHeight = height;
    }
  }

  /**
   * @see CameraFragmentListener#onGetDefaultFacing()
   */
  @Override
  public CameraFragmentListener.CameraFacing onGetDefaultFacing() {
    // Default answer; subclasses may override it to prefer a given camera.
    return CameraFragmentListener.CameraFacing.kUnknown;
  }

  /**
   * @see CameraFragmentListener#onRequestRenderer()
   */
  @Override
  public SceneRenderer onRequestRenderer() {
    // Pass-through renderer that samples the scene texture on unit 0 and draws it unchanged.
    // onCreate must run before onDraw, since the shader is only built there.
    return new SceneRenderer() {

      private ShaderProgram mShader;

      @Override
      public void onResize(int width, int height) {
        // Nothing to do.
      }

      @Override
      public void onDraw(FrameBuffer scene, FullscreenQuad quad) {
        mShader.use();
        // The same attribute arguments are used by every shader in this package, so all of them
        // share the quad's vertex layout.
        mShader.setAttribute("a_Position", 2, 4, 0);
        mShader.setAttribute("a_TexCoord", 2, 4, 2);
        mShader.setUniformInt("u_Texture", 0);
        scene.bindTexture();
        // draw
        quad.draw();
      }

      @Override
      public void onCreate() {
        String vertex = getFileContent("shaders/default.vert");
        String fragment = getFileContent("shaders/default.frag");
        mShader = new ShaderProgram(vertex, fragment);
      }
    };
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * @see BaseActivity#onCreate(Bundle)
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // must call super
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_camera);

    // get countdown widget
    mCountDownView = (CountDownView) findViewById(R.id.count_down_to_capture);
    mCountDownView.setCountDownFinishedListener(this);

    // get the camera fragment
    mCamera = (CameraFragment) getFragmentManager().findFragmentById(R.id.camera_fragment);
    // Called directly once the fragment is found, so overrides can configure the camera before the
    // controls below read its state.
    onCameraAvailable(mCamera);
    // get overlay view
    mOverlay = (ImageView) findViewById(R.id.camera_overlay);

    final View view = mCamera.getCameraPreview();
    // Runs after layout so that real view heights are known, and removes itself at the end so the
    // sizing is done only once.
    view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
      public void onGlobalLayout() {
        int cameraHeight = view.getHeight();
        // Adjust the toolbar's position on the bottom
        View toolbar = findViewById(R.id.camera_toolbar);
        float header = getResources().getDimension(R.dimen.header_height);
        int top = (int) (cameraHeight + header);
        int height = toolbar.getHeight();
        // Example: a preview height of 1000 and a header of 100 give top 1100; a toolbar spanning
        // 1200 to 1500 gets height 400, so it reaches up to 1100. The overlay then gets 1500 - 400
        // - 100 = 1000, the preview height. If the toolbar already starts at or above top, its own
        // height is kept, and the overlay height becomes the toolbar's top minus the header.
        if (toolbar.getTop() > top) {
          RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
          height = toolbar.getBottom() - top;
          params.height = height;
          toolbar.setLayoutParams(params);
        }
        // resize the overlay
        View overlay = findViewById(R.id.camera_overlay);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) overlay.getLayoutParams();
        params.height = (int) (toolbar.getBottom() - height - header);
        overlay.setLayoutParams(params);
        ViewTreeObserver obs = view.getViewTreeObserver();
        // At the end, remove the registered layouts listener
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            obs.removeOnGlobalLayoutListener(this);
        } else {
            obs.removeGlobalOnLayoutListener(this);
        }
      }
    });

    // If there is only one camera, hide the switch button
    if (!mCamera.canSwitchCamera()) {
      findViewById(R.id.switch_camera).setVisibility(View.GONE);
    }

    // setup listeners
    setupListeners();
    // Must follow setupListeners, which assigns the two buttons this method changes the visibility
    // of.
    setupDelayOrFlash();

    // keep the screen awake
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  /**
   * @see BaseActivity#onKeyDown(int, KeyEvent)
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean handled;
    switch(keyCode) {
    // The volume-down and camera keys act as a shutter and are reported as handled, so they do not
    // reach the default key handling.
    case KeyEvent.KEYCODE_VOLUME_DOWN:
    case KeyEvent.KEYCODE_CAMERA:
      // shoot a picture
      takePicture();
      handled = true;
      break;
    default:
      handled = super.onKeyDown(keyCode, event);
      break;
    }
    return handled;
  }

  /**
   * This function is called when the camera fragment is available.
   *
   * @param camera The camera object.
   */
  protected void onCameraAvailable(CameraFragment camera) {
    // Reads the default preferences: flipping and shutter sound default to on, and both extra
    // rotations default to 0. The settings go to the mCamera field, not to the parameter.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    String keyAutoFlip = getString(R.string.key_auto_flip);
    String keyShutterSound = getString(R.string.key_shutter_sound);
    String keyExtraFront = getString(R.string.key_extra_rotation_front);
    String keyExtraBack = getString(R.string.key_extra_rotation_back);
    // setup camera
    mCamera.setFlipFrontCamera(prefs.getBoolean(keyAutoFlip, true));
    mCamera.setShutterSound(prefs.getBoolean(keyShutterSound, true));
    mCamera.setExtraRotationFront(prefs.getInt(keyExtraFront, 0));
    mCamera.setExtraRotationBack(prefs.getInt(keyExtraBack, 0));
  }

  /**
   * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.v(TAG, "Request: " + requestCode + "  Result: " + resultCode + "  Intent: " + data);
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {

    case REQUEST_IMAGE_SELECT:
      // If the image selection is OK
      if (resultCode == RESULT_OK) {
        // The result data is only read for RESULT_OK; a cancelled pick does nothing.
        Uri selectedPhoto = data.getData();
        Log.d(TAG, "Selected URI: " + selectedPhoto);
        // execute the PhotoLoadingTask to load the gallery photo as the original photo
        PhotoLoadingTask task = new PhotoLoadingTask(this);
        task.execute(selectedPhoto);
      }
      break;

    default:
      break;

    }
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////

  public void onHomeButtonClicked(View view) {
    Intent intent = new Intent(this, HomeActivity.class);
    // CLEAR_TOP brings back the HomeActivity already in the stack and finishes every activity
    // above it, this camera included.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);

    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
  }

  public void onShootButtonClicked(View view) {
    takePicture();
  }

  /**
   * Event handler for the gallery button.
   *
   * @param view The button view.
   */
  public void onGalleryButtonClicked(View view) {
    MobclickAgent.onEvent(this, "Album");

    Intent selectPhotoIntent = new Intent(Intent.ACTION_GET_CONTENT);
    selectPhotoIntent.setType("image/*");
    // Asks pickers for on-device images only.
    selectPhotoIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
    // Start the activity and handle the result in onActivityResult.
    if (selectPhotoIntent.resolveActivity(getPackageManager()) != null) {
      startActivityForResult(selectPhotoIntent, REQUEST_IMAGE_SELECT);
    }
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////

  private void setupListeners() {
    // [Delay Action] - Define the switch delay action.
    mDelayButton = (TextView) findViewById(R.id.switch_delay);
    mDelayButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        MobclickAgent.onEvent(BaseCamActivity.this, "Delay");
        PopupMenu popup = new PopupMenu(BaseCamActivity.this, view);
        // The chosen menu item reaches onMenuItemClick, which sets the delay.
        popup.setOnMenuItemClickListener(BaseCamActivity.this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.camera_delay, popup.getMenu());
        popup.show();
      }
    });

    // [Flash Action] - Define the switch flash action.
    mFlashButton = (TextView) findViewById(R.id.switch_flash);
    // Sets the first label from the camera's flash state, so the fragment must already be
    // assigned.
    updateFlashButton();
    mFlashButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MobclickAgent.onEvent(BaseCamActivity.this, "Flash");
        if (mCamera != null) {
          // toggle the flash
          mCamera.setFlash(!mCamera.getFlash());
          // update the button label
          updateFlashButton();
        }
      }
    });

    // [Switch Action] - Define the switch camera action.
    findViewById(R.id.switch_camera).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MobclickAgent.onEvent(BaseCamActivity.this, "Switch");
        if (mCamera != null) {
          // Switch between the front and back
          mCamera.switchCamera();
          // Switching changes the facing, so the choice between the delay and flash buttons is
          // made again.
          setupDelayOrFlash();
        }
      }
    });
  }

  /* Update the button label according to flash state. */
  private void updateFlashButton() {
    // check if flash enabled
    if (mCamera.getFlash()) {
      // When flash is on, the label uses the flash-off string, naming the state a tap would switch
      // to.
      mFlashButton.setText(R.string.activity_cam_flash_off);
    } else {
      mFlashButton.setText(R.string.activity_cam_flash_on);
    }
  }

  /**
   * @see PopupMenu.OnMenuItemClickListener#onMenuItemClick(MenuItem)
   */
  @Override
  public boolean onMenuItemClick(MenuItem item) {
    // Items that are not delay choices return false, leaving them to other handlers.
    boolean handled = true;
    switch (item.getItemId()) {
    case R.id.camera_delay_0s:
      mDelaySeconds = 0;
      mDelayButton.setText(R.string.activity_cam_delay);
      break;

    case R.id.camera_delay_2s:
      mDelaySeconds = 2;
      mDelayButton.setText(R.string.menu_delay_2s);
      break;

    case R.id.camera_delay_4s:
      mDelaySeconds = 4;
      mDelayButton.setText(R.string.menu_delay_4s);
      break;

    case R.id.camera_delay_6s:
      mDelaySeconds = 6;
      mDelayButton.setText(R.string.menu_delay_6s);
      break;

    default:
      handled = false;
      break;
    }
    return handled;
  }

  /**
   * @see CountDownListener#onCountDownFinished()
   */
  @Override
  public void onCountDownFinished() {
    // The countdown's end is what finally triggers the capture.
    mCamera.takePicture();
  }

  private void takePicture() {
    // The delay only applies to the front camera: a delay chosen there is ignored after switching
    // to the back camera, and the picture is taken at once.
    if (mDelaySeconds != 0 && mCamera.isFacingFront()) {
      // Start the countdown
      mCountDownView.startCountDown(mDelaySeconds, true);
    } else {
      mCamera.takePicture();
    }
  }

  private void setupDelayOrFlash() {
    // Delay and Flash shows exclusively
    if (mCamera.isFacingFront()) {
      mDelayButton.setVisibility(View.VISIBLE);
      mFlashButton.setVisibility(View.GONE);
    } else {
      mDelayButton.setVisibility(View.GONE);
      mFlashButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Preprocess the bitmap.
   *
   * @param bitmap The image bitmap.
   * @return The preprocessed bitmap.
   */
  protected Bitmap preprocess(Bitmap bitmap) {
    // check if bitmap too large
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int longSide = Math.max(width, height);
    if (longSide > 1080) {
      float scale = 1080.0f / longSide;
      width *= scale;
      height *= scale;
      return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
    return bitmap;
  }

  protected Bitmap getFileBitmap(String path) {
    Bitmap bitmap = null;
    AssetManager assets = getAssets();
    InputStream inputStream = null;
    try {
      // Returns null when the asset cannot be opened; the stream is closed in every case.
      inputStream = assets.open(path, AssetManager.ACCESS_BUFFER);
      bitmap = BitmapFactory.decodeStream(inputStream);
    } catch (IOException e) {
      Log.w(TAG, "Failed getFileBitmap(" + path + "): " + e.getMessage());
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          Log.w(TAG, "Failed to close " + path + ": " + e.getMessage());
        }
      }
    }
    return bitmap;
  }

  protected String getFileContent(String path) {
    String content = null;
    AssetManager assets = getAssets();
    InputStream inputStream = null;

    try {
      inputStream = assets.open(path, AssetManager.ACCESS_BUFFER);
      // The buffer is sized from available() and filled with one read, and the bytes are decoded
      // with the platform default charset. Returns null on IOException.
      byte[] buffer = new byte[inputStream.available()];
      inputStream.read(buffer);
      content = new String(buffer);
    } catch (IOException e) {
      Log.w(TAG, "Failed getFileContent(" + path + "): " + e.getMessage());
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          Log.w(TAG, "Failed to close " + path + ": " + e.getMessage());
        }
      }
    }
    return content;
  }

  /**
   * @see CameraFragmentListener#onPictureTaken(Bitmap)
   */
  @Override
  public void onPictureTaken(Bitmap bitmap) {
    // Camera off the preview to prevent other preview updates
    mCamera.cancelPreviewCallback();

    // set original bitmap
    Workshop.getInstance().setOriginalBitmap(preprocess(bitmap));

    // Only camera shots are saved, and saving is on by default; gallery photos in onPhotoLoaded
    // are never saved again.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    String keySaveOriginal = getString(R.string.key_save_original);

    //From settings, save the captured picture.
    if (prefs.getBoolean(keySaveOriginal, true)) {
      Workshop.getInstance().saveOriginalBitmap(this);
    }
  }

  /**
   * @see PhotoLoadingListener#onPhotoLoaded(Bitmap)
   */
  @Override
  public void onPhotoLoaded(Bitmap bitmap) {
    // Camera off the preview to prevent other preview updates
    mCamera.cancelPreviewCallback();

    // set original bitmap
    Workshop.getInstance().setOriginalBitmap(preprocess(bitmap));
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Launch the given workspace activity.
   */
  protected void startWorkshop(Class<?> activity) {
    // No extras are passed; the workspace gets its picture from the Workshop singleton, which must
    // be filled first.
    Intent intent = new Intent(this, activity);
    startActivity(intent);
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////

  public void setOverlay(Bitmap image) {
    // update the UI
    mOverlay.setScaleType(ImageView.ScaleType.FIT_CENTER);
    mOverlay.setImageBitmap(image);
  }

  protected View getCameraPreview() {
    // Returns the fragment's root view, which is not necessarily the same view as getCameraPreview
    // on the fragment.
    return mCamera.getView();
  }

  protected void setViewName(int name) {
    // Takes a string resource id, not text.
    TextView tvIndicator = (TextView) findViewById(R.id.view_indicator);
    tvIndicator.setText(name);
  }

}
