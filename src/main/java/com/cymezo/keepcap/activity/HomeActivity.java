/*
 * Home screen that opens the camera screens, the settings and note screens, and an outside app. It
 * shows the id-photo button only when a remote config value reads as true. When it is started with
 * the splash extra set, it opens the beauty camera at once and, on the first start after a version
 * change, the intro screen too. shouldShowIntroScreen keeps a stored version code and a start
 * counter in a private preferences file, and raises the counter on every call.
 */
package com.cymezo.keepcap.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.cymezo.keepcap.R;
import com.cymezo.keepcap.activity.camera.BeautyCamActivity;
import com.cymezo.keepcap.activity.camera.DyeingCamActivity;
import com.cymezo.keepcap.activity.camera.MoodCamActivity;
import com.cymezo.keepcap.util.PackageUtil;
import com.cymezo.keepcap.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class HomeActivity extends BaseActivity {

  /**
   * Boolean extra read in onCreate; when true, this screen immediately forwards to the beauty
   * camera instead of staying visible alone.
   */
  public static final String EXTRA_FROM_SPLASH = "com.cymezo.keepcap.EXTRA_FROM_SPLASH";

  /**
   * Component ids; the camera activities store their own id under key_last_component when they are
   * created, and -1 stands for no component.
   */
  public static final int COMPONENT_NONE     = -1;
  public static final int COMPONENT_BEAUTYCAM  = 0;
  public static final int COMPONENT_MOODCAM = 1;
  public static final int COMPONENT_DYEINGCAM  = 2;

  private static final String TAG = "HomeActivity";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_home);

    String shouldShowIdPhoto = MobclickAgent.getConfigParams(this, "showIdPhoto");
    Log.v(TAG, "shouldShowIdPhoto: " + shouldShowIdPhoto);
    // Boolean.valueOf is true only for "true" in any letter case, so a missing parameter (null) or
    // any other text hides the button.
    boolean showIdPhoto = Boolean.valueOf(shouldShowIdPhoto);
    findViewById(R.id.idphoto).setVisibility(showIdPhoto ? View.VISIBLE : View.GONE);

    // Handle intent from splash
    Intent intent = getIntent();
    if (intent.getBooleanExtra(EXTRA_FROM_SPLASH, false)) {
      intent = new Intent(this, BeautyCamActivity.class);
      startActivity(intent);

      // The intro is started after the camera, so it ends up above the camera in the back stack.
      if (shouldShowIntroScreen()) {
        intent = new Intent(this, IntroActivity.class);
        startActivity(intent);
      }
    }
  }

  /**
   * Returns true only when the start count read from preferences is 1, and it writes a new count
   * on every call. A fresh install has a stored version of 0, so a current version of, for
   * example, 5 differs: 5 is stored, the count is reset to 1, 1 is read, 2 is written, and the
   * method returns true. On the next start the versions match, 2 is read, 3 is written, and it
   * returns false.
   */
  private boolean shouldShowIntroScreen() {
    boolean shouldShow = true;
    String keyLastVersionCode = getString(R.string.key_last_version_code);
    String keyStartCount = getString(R.string.key_start_count);
    SharedPreferences prefs = getSharedPreferences(getString(R.string.key_preference_file), MODE_PRIVATE);
    try {
      // If the package lookup fails, shouldShow stays true, so the counter is reset below and the
      // intro is shown.
      int currVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
      int lastVersionCode = prefs.getInt(keyLastVersionCode, 0);
      Log.d(TAG, "Current Version: " + currVersionCode);
      Log.d(TAG, "Last Version: " + lastVersionCode);
      shouldShow = (currVersionCode != lastVersionCode);

      // Update local version code
      if (shouldShow) {
        prefs.edit().putInt(keyLastVersionCode, currVersionCode).commit();
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    // If version changed, clear preference
    if (shouldShow) {
      Log.d(TAG, "Version Update Detected. Clear start count.");
      prefs.edit().putInt(keyStartCount, 1).commit();
    }

    // Get the app's start count.
    int count = prefs.getInt(keyStartCount, 1);
    Log.d(TAG, "Current start count: " + count);

    // update the app's start count to prefs
    prefs.edit().putInt(keyStartCount, count + 1).commit();

    // Show screen if needed at first start
    shouldShow = (count == 1);

    return shouldShow;
  }

  public void onBeautyCamButton(View view) {
    MobclickAgent.onEvent(this, "Beauty");
    slideInFromRight(BeautyCamActivity.class);
  }

  public void onMoodCamButton(View view) {
    MobclickAgent.onEvent(this, "Moodphotos");
    slideInFromRight(MoodCamActivity.class);
  }

  public void onDyeingCamButton(View view) {
    MobclickAgent.onEvent(this, "Haircamera");
    slideInFromRight(DyeingCamActivity.class);
  }

  private void slideInFromRight(Class<?> destination) {
    Intent intent = new Intent(this, destination);
    startActivity(intent);
    // The transition override only applies to the activity that startActivity has just launched,
    // so it must come right after that call.
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
  }

  public void onIdPhotoButton(View view) {
    MobclickAgent.onEvent(this, "idphoto");
    // The package name comes from a string resource and is handed on to PackageUtil.
    PackageUtil.openAppOrMarket(this, getString(R.string.idphoto_package));
  }

  public void onSettingsButton(View view) {
    MobclickAgent.onEvent(this, "Setup");
    Intent intent = new Intent(this, SettingsActivity.class);
    startActivity(intent);
  }

  public void onImageClicked(View view) {
    Intent intent = new Intent(this, NoteActivity.class);
    startActivity(intent);
  }
}
