/*
 * Drives the ID-photo camera as a camera app started with ACTION_IMAGE_CAPTURE. The picture the
 * camera yields is set through the "keepcap.camera.picture" system property: a blue JPEG with a
 * skin-toned oval as a face, or no face when the property is cleared. captureMode is 0 while the
 * camera shows and 1 once a shot is shown. The mood button adds live age/scene labels, the share
 * button enters beauty editing on a worker thread, and save hands a Portrait and template to
 * ShareImageActivity. Worker results are awaited by polling with real sleeps and looper idles.
 */
package com.cymezo.keepcap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymezo.keepcap.R;
import com.cymezo.keepcap.app.MyApplication;
import com.cymezo.keepcap.entity.Portrait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The ID-photo camera, started as a camera app. */
@RunWith(RobolectricTestRunner.class)
public class TakePhotoActivityTest {

    /** A blue picture, with a skin-toned oval as a face when asked. */
    static File picture(String name, int width, int height, boolean face) throws IOException {
        // The oval spans the middle 40% of the width and 50% of the height; at 320×240 that is x
        // 96..224, y 60..180, so the centre pixel is skin-toned.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 60, 200));
        if (face) {
            Paint paint = new Paint();
            paint.setColor(Color.rgb(200, 170, 150));
            new Canvas(bitmap).drawOval(new RectF(width * 0.3f, height * 0.25f, width * 0.7f, height * 0.75f), paint);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG quality 95 changes colours slightly, so colour checks go through assertColour
            // with a tolerance.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    @Before
    public void setUp() throws IOException {
        // Every test starts with a face in the camera's picture; tearDown clears the property so
        // it does not carry into other test classes.
        System.setProperty("keepcap.camera.picture", picture("sensor.jpg", 320, 240, true).getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty("keepcap.camera.picture");
    }

    static TakePhotoActivity start(Intent intent) {
        return Robolectric.buildActivity(TakePhotoActivity.class, intent).setup().get();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the screen's worker threads finish and their messages arrive. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Bounded at 6000 × 10 ms, about a minute; real sleeps give the worker threads time, and
        // idle(0) delivers the messages they posted.
        for (int i = 0; i < 6000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * A three-event horizontal drag at y = 10 with positive dx to the right, 20 ms in all.
     */
    static void drag(View view, float fromX, float dx) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, fromX + dx, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, fromX + dx, 10, 0));
    }

    static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    static int icon(Activity activity, int id) {
        // The resource id the drawable was loaded from, so icons are compared by resource.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Shoots at once and goes on to beauty mode, waiting for its processing. */
    static TakePhotoActivity shootAndBeautify() throws InterruptedException {
        TakePhotoActivity activity = start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        click(activity, R.id.main_capture_layout);
        // idle(0) runs the posted result of the immediate capture that shows the shot and the
        // beauty panel.
        idle(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.beauty_panel).getVisibility());
        click(activity, R.id.main_share_layout);
        // Entering beauty mode stores that the beauty hint was acted on.
        assertTrue(MyApplication.settingsPrefs.getBoolean("beauty_clicked_or_canceled", false));
        assertEquals(View.VISIBLE, activity.getResultLayout().getVisibility());
        // The result layout shows while beauty processing runs and hides when it is done.
        waitFor(() -> activity.getResultLayout().getVisibility() != View.VISIBLE);
        return activity;
    }

    @Test
    public void shootsShowsTheMoodBeautifiesPicksATemplateAndSavesForTheCaller() throws Exception {
        Uri output = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.jpg"));
        TakePhotoActivity activity = start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output));
        click(activity, R.id.main_capture_layout);
        idle(0);
        assertEquals(1, activity.captureMode);
        assertEquals(View.VISIBLE, activity.getPhotoView().getVisibility());
        Bitmap shown = ((BitmapDrawable) activity.getPhotoView().getDrawable()).getBitmap();
        // The skin tone at the centre proves the shown shot is the picture set through the
        // property.
        assertColour(Color.rgb(200, 170, 150), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        click(activity, R.id.button_picture_mood);
        // Turning on the mood panel over a shot runs an analysis whose result fills the left label
        // with "Age …", and it writes DCIM/Camera/layout_bitmap for the save step.
        waitFor(() -> text(activity, R.id.textview_mode_label_left).startsWith("Age "));
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Camera/layout_bitmap").exists());

        click(activity, R.id.main_share_layout);
        waitFor(() -> activity.getResultLayout().getVisibility() != View.VISIBLE);
        // A face was found, so the face-based beauty options are available.
        assertTrue(activity.hasPortraitData);
        int before = activity.processedBitmap.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        click(activity, R.id.textview_item_1);
        // A 130 px drag to the right with option 1 selected gives +11, which later travels as the
        // Portrait's top margin.
        drag(activity.getPhotoView(), 10, 130);
        assertEquals("+11", text(activity, R.id.text_param_value));
        assertNotEquals(before, activity.processedBitmap.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        click(activity, R.id.textview_item_8);
        assertEquals("Visa", text(activity, R.id.text_param_title));
        // A 280 px leftward drag on the template flow moves from "Visa" to the next template,
        // "Graduation photo", whose drawable id is passed on when saving.
        drag(activity.getTemplateFlow(), 300, -280);
        assertEquals("Graduation photo", text(activity, R.id.text_param_title));

        click(activity, R.id.main_save_layout);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(11, share.<Portrait>getParcelableExtra("portrait").getTopMargin());
        assertEquals(R.drawable.template_graduate_photo, share.getIntExtra("viewflow_imgsrc_id", 0));
        // Save reports RESULT_OK to the caller and closes the camera; running the share screen on
        // its intent then fills the caller's EXTRA_OUTPUT file.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        ShareImageActivity saving = Robolectric.buildActivity(ShareImageActivity.class, share).setup().get();
        waitFor(() -> saving.getProgressBar().getVisibility() == View.GONE);
        assertTrue(new File(output.getPath()).length() > 0);
    }

    static void assertColour(int expected, int actual) {
        // Compares the blue, green and red bytes (shifts 0, 8, 16) and ignores alpha, each within
        // 10; expected (200,170,150) accepts (195,175,150).
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) <= 10);
        }
    }

    @Test
    public void frontCameraTimerShootsBehindItsCountdownDialog() {
        TakePhotoActivity activity = start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        // Switching selects camera id 1, whose flash starts on auto; one tap moves it to the
        // closed state with the flash off.
        click(activity, R.id.button_switch_camera);
        assertEquals(1, activity.cameraController.getCameraId());
        assertEquals(R.drawable.flash_auto, icon(activity, R.id.button_flash));
        click(activity, R.id.button_flash);
        assertEquals(R.drawable.flash_close_third, icon(activity, R.id.button_flash));
        assertFalse(activity.cameraController.isFlashOn());

        click(activity, R.id.main_capture_layout);
        Dialog countdown = ShadowDialog.getLatestDialog();
        assertTrue(countdown.isShowing());
        // Capturing on this camera opens a countdown dialog: at 1.9 s no shot has been taken, and
        // by 2.2 s the shot is shown and the dialog is gone.
        idle(1900);
        assertEquals(0, activity.captureMode);
        assertTrue(countdown.isShowing());
        idle(300);
        assertEquals(1, activity.captureMode);
        assertFalse(countdown.isShowing());

        // In mood mode the flash button leads back to the camera.
        click(activity, R.id.button_flash);
        assertEquals(0, activity.captureMode);
    }

    @Test
    public void backCameraFlashTogglesAndTheShutterFollowsTheSoundSetting() {
        // A device that lets apps turn the shutter sound off.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.canDisableShutterSound = true;
            ShadowCamera.addCameraInfo(id, info);
        }
        MyApplication.settingsPrefs.edit().putBoolean("photo_sound", false).commit();
        TakePhotoActivity activity = start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        // The controller keeps its Camera in a private field named "camera", read here to check
        // the parameters actually set.
        Camera camera = ReflectionHelpers.getField(activity.cameraController, "camera");
        // On the back camera the flash steps on, then off, and the icon follows.
        click(activity, R.id.button_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());
        assertEquals(R.drawable.flash_on, icon(activity, R.id.button_flash));
        click(activity, R.id.button_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        click(activity, R.id.main_capture_layout);
        // With photo_sound false, the capture turns the shutter sound off on the camera.
        assertFalse(shadowOf(camera).isShutterSoundEnabled());
    }

    @Test
    public void moodPanelFollowsThePreviewAndAGalleryPhotoThatIsThenShared() throws Exception {
        TakePhotoActivity activity = start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        // The mood tip shows until the mood button is first used, and that use is stored so the
        // tip stays hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mood_tip_layout).getVisibility());
        click(activity, R.id.button_picture_mood);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.mood_tip_layout).getVisibility());
        assertTrue(MyApplication.settingsPrefs.getBoolean("mood_clicked_or_canceled", false));
        // Over the live preview, the mood labels appear within 150 ms of fake time without waiting
        // for a worker.
        idle(150);
        assertTrue(text(activity, R.id.textview_mode_label_left).startsWith("Age "));

        click(activity, R.id.main_import_layout);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GalleryChooseActivity.class.getName(), pick.getComponent().getClassName());
        String path = picture("gallery.jpg", 720, 960, false).getPath();
        // The gallery screen returns the chosen file's path in the "pic" extra, and the result
        // switches the camera to showing that picture.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("pic", path));
        assertEquals(1, activity.captureMode);
        // The 720 px gallery picture is shown at 360 px, half its width.
        assertEquals(360, ((BitmapDrawable) activity.getPhotoView().getDrawable()).getBitmap().getWidth());
        // With no face in the picture, the analysis yields "scenery" on the right and leaves the
        // age label empty.
        waitFor(() -> text(activity, R.id.textview_mode_label_right).equals("scenery"));
        assertEquals("", text(activity, R.id.textview_mode_label_left));

        // Sharing from the footer passes the gallery path and the mood flag, and unlike save it
        // leaves the camera open.
        click(activity, R.id.footer_item_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(path, share.getStringExtra("img_url_from_gallery"));
        assertTrue(share.getBooleanExtra("isMoodOn", false));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void beautyValuesStayInTheirBoundsAndBackStepsOut() throws Exception {
        TakePhotoActivity activity = shootAndBeautify();
        click(activity, R.id.textview_item_6);
        // Option 6 stops at +4 however far it is dragged, and its top value is titled "Overdone".
        drag(activity.getPhotoView(), 10, 2000);
        assertEquals("+4", text(activity, R.id.text_param_value));
        assertEquals("Overdone", text(activity, R.id.text_param_title));
        click(activity, R.id.textview_item_5);
        // Dragged far left, option 5 stops at +0 and option 3 at -20.
        drag(activity.getPhotoView(), 300, -2000);
        assertEquals("+0", text(activity, R.id.text_param_value));
        click(activity, R.id.textview_item_3);
        drag(activity.getPhotoView(), 300, -2000);
        assertEquals("-20", text(activity, R.id.text_param_value));

        // The camera-switch button compares with the photo before beauty while it is held.
        View compare = activity.findViewById(R.id.button_switch_camera);
        long t = SystemClock.uptimeMillis();
        compare.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // assertSame checks identity: while held, the view shows the exact bitmap from before
        // beauty, and on release the processed one again.
        assertSame(activity.previewBitmap, ((BitmapDrawable) activity.getPhotoView().getDrawable()).getBitmap());
        compare.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        assertSame(activity.processedBitmap, ((BitmapDrawable) activity.getPhotoView().getDrawable()).getBitmap());

        // Back steps out one level at a time, beauty to shot (mode 1) and then shot to camera
        // (mode 0), without closing the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, activity.captureMode);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, activity.captureMode);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutAFaceOnlyTheStrokeAndTemplateOptionsSelect() throws Exception {
        // Without the property the shot has no face, so hasPortraitData stays false.
        System.clearProperty("keepcap.camera.picture");
        TakePhotoActivity activity = shootAndBeautify();
        assertFalse(activity.hasPortraitData);
        click(activity, R.id.textview_item_1);
        // Option 1 selects with no hint, yet a drag sets no value; option 6 is refused and the
        // hint shows instead.
        assertEquals(View.INVISIBLE, activity.getHintView().getVisibility());
        drag(activity.getPhotoView(), 10, 130);
        assertEquals("", text(activity, R.id.text_param_value));
        click(activity, R.id.textview_item_6);
        assertEquals(View.VISIBLE, activity.getHintView().getVisibility());
    }

    @Test
    public void withoutStorageTheMoodPanelSavesNothingHidesForGoodAndTheSensorIsLetGo() throws Exception {
        // With storage unmounted, the mood analysis still finishes, but the panel cannot be
        // written and a no_sdcard toast shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is registered first so the activity has a sensor to listen to, and its
        // listener can be tracked below.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<TakePhotoActivity> controller = Robolectric.buildActivity(
                TakePhotoActivity.class, new Intent(MediaStore.ACTION_IMAGE_CAPTURE)).setup();
        TakePhotoActivity activity = controller.get();
        click(activity, R.id.main_capture_layout);
        idle(0);
        click(activity, R.id.button_picture_mood);
        waitFor(() -> text(activity, R.id.textview_mode_label_left).startsWith("Age "));
        assertEquals(activity.getString(R.string.no_sdcard), ShadowToast.getTextOfLatestToast());

        // Hidden in mood mode, the panel shows again at the first tap back in the camera.
        click(activity, R.id.button_picture_mood);
        View panel = activity.findViewById(R.id.picture_mood);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, activity.captureMode);
        click(activity, R.id.button_picture_mood);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // The sensor listener stays registered while the screen is alive and is removed by the
        // time it is destroyed.
        assertTrue(shadowOf(sensors).hasListener(activity));
        controller.pause().stop().destroy();
        assertFalse(shadowOf(sensors).hasListener(activity));
    }
}
