/*
 * Hair-dyeing camera screen built on the shared camera base: on creation it stores its component
 * id as the last used one and shows its name. Each camera shot or gallery photo first goes through
 * the base class, which stores it in Workshop, and then opens the DyeingActivity workspace. It
 * uses the base class's pass-through preview renderer.
 */
package com.cymezo.keepcap.activity.camera;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.cymezo.keepcap.R;
import com.cymezo.keepcap.activity.HomeActivity;
import com.cymezo.keepcap.activity.workspace.DyeingActivity;

public class DyeingCamActivity extends BaseCamActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // create
    super.onCreate(savedInstanceState);
    // setup the component as the last loaded component
    SharedPreferences prefs = getSharedPreferences(getString(R.string.key_preference_file), MODE_PRIVATE);
    prefs.edit().putInt(getString(R.string.key_last_component), HomeActivity.COMPONENT_DYEINGCAM).commit();

    // set the view indicator
    setViewName(R.string.activity_home_dyeing);
  }

  /**
   * @see PhotoLoadingListener#onPhotoLoaded(Bitmap)
   */
  @Override
  public void onPhotoLoaded(Bitmap bitmap) {
    // The base call stores the bitmap before the workspace is started.
    super.onPhotoLoaded(bitmap);
    // Start the workspace
    startWorkshop(DyeingActivity.class);
  }

  /**
   * @see CameraFragmentListener#onPictureTaken(Bitmap)
   */
  @Override
  public void onPictureTaken(Bitmap bitmap) {
    super.onPictureTaken(bitmap);
    // Start the workspace
    startWorkshop(DyeingActivity.class);
  }

}
