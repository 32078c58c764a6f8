/*
 * Robolectric tests of the beauty, mood and dyeing camera screens and of camera correction. setUp
 * writes a 1600x1200 JPEG and names it in the keepcap.camera.picture system property as the
 * camera's picture, and tearDown clears the property. Each test opens a screen, shoots with the
 * button, a key or a faked gallery pick, and waits with started() for the next screen. It then
 * checks the Workshop original by its size and by where face() finds skin. Expected positions
 * follow from scaling the long side to 1080, turning by orientation less correction, and mirroring
 * front shots.
 */
package com.cymezo.keepcap.activity.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymezo.keepcap.R;
import com.cymezo.keepcap.Workshop;
import com.cymezo.keepcap.activity.CameraCorrectionActivity;
import com.cymezo.keepcap.activity.HomeActivity;
import com.cymezo.keepcap.activity.workspace.BeautyActivity;
import com.cymezo.keepcap.activity.workspace.DyeingActivity;
import com.cymezo.keepcap.activity.workspace.MoodActivity;
import com.cymezo.keepcap.fragment.CameraFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The beauty, mood and dyeing cameras and camera correction. The camera sees a drawn 1600x1200
 * JPEG: a blue ground and a skin-toned oval (a face) in its upper left quarter.
 */
@RunWith(RobolectricTestRunner.class)
public class CamerasTest {
    /**
     * The shared singleton whose original bitmap the camera screens replace on each shot or pick.
     */
    private final Workshop workshop = Workshop.getInstance();

    /** Blue ground and a face oval around (w * 7 / 32, h / 4), not anti-aliased, as JPEG. */
    static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 80, 200));
        Paint paint = new Paint();
        paint.setAntiAlias(false);
        paint.setColor(Color.rgb(200, 170, 150));
        // For 1600x1200 the oval spans x 200 to 500 and y 100 to 500, centred on (350, 300); for
        // 400x300 it spans x 50 to 125 and y 25 to 125, centred on (87.5, 75).
        canvas.drawOval(new RectF(width / 8f, height / 12f, width * 5 / 16f, height * 5 / 12f), paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 95 shifts colours slightly, so face() compares channels instead of exact
        // values.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    @Before
    public void setUp() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sensor.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file is rewritten before every test, so a test that overwrites it, as the
            // upright-frames test does, leaves later tests the standard picture.
            out.write(jpeg(1600, 1200));
        }
        System.setProperty("keepcap.camera.picture", file.getPath());
        // Resets the singleton's original to 1x1, so any size checked later must come from this
        // test's shot or pick.
        Workshop.getInstance().setOriginalBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
    }

    @After
    public void tearDown() {
        System.clearProperty("keepcap.camera.picture");
    }

    /** Runs the main looper, letting background tasks finish, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 3000 rounds, each moving the looper's clock 100 ms and sleeping 10 ms of real time
        // for background threads: about 30 s of real time and 300 s of looper time before the test
        // fails.
        for (int i = 0; i < 3000; i++) {
            if (condition.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        fail("timed out");
    }

    static void click(Activity activity, int textId) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textId),
                View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Starts the camera screen and lets its preview run for half a second. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Half a second of looper time lets the preview start and deliver frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    /** The next started activity, once it is started. */
    static Intent started(Activity activity, Class<?> expected) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda keep the intent it popped; getNextStartedActivity
        // removes it, so no later call sees the same start.
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** GL programs created since the given count, as Robolectric's GLES20 numbers them. */
    static int programsSince(int count) {
        // The shadow hands out program ids one after another, and this call takes one itself,
        // hence the minus 1. With a baseline of 5 and three programs made (6, 7, 8), the call
        // returns 9, and 9 - 1 - 5 = 3.
        return GLES20.glCreateProgram() - 1 - count;
    }

    static float previewRotation(Activity activity) {
        CameraFragment camera = (CameraFragment) activity.getFragmentManager().findFragmentById(R.id.camera_fragment);
        // Reads the private fields mRenderer and mExtraRotation by reflection, so renaming either
        // of them breaks this helper.
        Object renderer = ReflectionHelpers.getField(camera.getCameraPreview(), "mRenderer");
        return ReflectionHelpers.<Float>getField(renderer, "mExtraRotation");
    }

    static boolean face(Bitmap bitmap, int x, int y) {
        int c = bitmap.getPixel(x, y);
        // The face colour has red 200 against blue 150 and the ground has red 40 against blue 200,
        // so red above blue marks skin even after JPEG shifts.
        return Color.red(c) > Color.blue(c);
    }

    /** Picks a 400x300 photo whose EXIF data says to turn it 90 degrees clockwise. */
    static void pickFromGallery(Activity camera) {
        byte[] photo = jpeg(400, 300);
        // An EXIF segment with one entry: orientation (0x0112) 6, turned 90 degrees clockwise.
        byte[] exif = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
                0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0};
        byte[] tagged = new byte[photo.length + exif.length];
        // The segment goes right after the 2-byte start-of-image marker and before the rest of the
        // JPEG.
        System.arraycopy(photo, 0, tagged, 0, 2);
        System.arraycopy(exif, 0, tagged, 2, exif.length);
        System.arraycopy(photo, 2, tagged, 2 + exif.length, photo.length - 2);
        pickFromGallery(camera, tagged);
    }

    static void pickFromGallery(Activity camera, byte[] photo) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        // Registers a gallery activity so that the ACTION_GET_CONTENT intent resolves.
        shadowOf(camera.getPackageManager()).addResolveInfoForIntent(pick, gallery);
        click(camera, R.string.activity_cam_gallery);
        Intent request = shadowOf(camera).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Each open of the content URI gets a new stream over the same bytes.
        shadowOf(camera.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(photo));
        // Hands the URI back as a successful result of the pick request.
        shadowOf(camera).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void beautyCameraPreviewsThroughTheFilterAndShootsIntoTheWorkspace() throws Exception {
        int programs = GLES20.glCreateProgram();
        BeautyCamActivity camera = open(BeautyCamActivity.class, null);
        // The camera's own shader, then the filter's bilateral and whiten shaders.
        assertEquals(3, programsSince(programs));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId()); // the front camera
        assertEquals(View.VISIBLE, camera.findViewById(R.id.switch_delay).getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.switch_flash).getVisibility());

        click(camera, R.string.activity_cam_shoot);
        started(camera, BeautyActivity.class);
        // The front camera (orientation 270) turns the picture and mirrors it, long side 1080.
        Bitmap original = workshop.getOriginalBitmap();
        assertEquals(810, original.getWidth());
        assertEquals(1080, original.getHeight());
        // Scaling 1600x1200 to a long side of 1080 gives 1080x810, with the face near (236, 202).
        // Turning 270 clockwise moves it to (202, 843) in 810x1080, and mirroring across the width
        // gives (810 - 1 - 202, 843) = (607, 843).
        assertTrue(face(original, 607, 843));
        assertFalse(face(original, 607, 236));
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "KeepCap").listFiles();
        // The single shot is expected to leave exactly one file in the KeepCap pictures folder.
        assertEquals(1, saved.length);
    }

    @Test
    public void beautyCameraDelayFlashSwitchAndKeysWithThePlainPreview() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("realtime_filter", false).putBoolean("save_original", false).commit();
        int programs = GLES20.glCreateProgram();
        BeautyCamActivity camera = open(BeautyCamActivity.class, null);
        assertEquals(2, programsSince(programs));

        TextView delay = camera.findViewById(R.id.switch_delay);
        delay.performClick();
        // Runs the popup's 2 s item as if it were tapped.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.camera_delay_2s, 0);
        assertEquals(camera.getString(R.string.menu_delay_2s), delay.getText().toString());
        click(camera, R.string.activity_cam_shoot);
        TextView countDown = camera.findViewById(R.id.count_down_to_capture);
        assertEquals("2", countDown.getText().toString());
        // After 1.5 s of the 2 s count-down nothing has started, so the shot waits out the delay;
        // started() then advances the clock further.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(camera).getNextStartedActivity());
        started(camera, BeautyActivity.class);

        click(camera, R.string.activity_cam_switch);
        shadowOf(Looper.getMainLooper()).idle();
        // Switching opens camera 0, where the delay button is hidden and the flash button is
        // shown.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.GONE, delay.getVisibility());
        TextView flash = camera.findViewById(R.id.switch_flash);
        assertEquals(View.VISIBLE, flash.getVisibility());
        flash.performClick();
        assertEquals(camera.getString(R.string.activity_cam_flash_off), flash.getText().toString());
        assertEquals(Camera.Parameters.FLASH_MODE_ON, Camera.open(0).getParameters().getFlashMode());

        // The back camera shoots at once, turned by its orientation of 90 and not mirrored.
        assertTrue(camera.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        started(camera, BeautyActivity.class);
        Bitmap original = workshop.getOriginalBitmap();
        // Turned 90 clockwise and not mirrored, the scaled face at (236, 202) in 1080x810 goes to
        // (810 - 1 - 202, 236) = (607, 236).
        assertTrue(face(original, 607, 236));
        assertFalse(face(original, 607, 843));
        // With save_original false the KeepCap folder is never created.
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "KeepCap").exists());
    }

    @Test
    public void beautyCameraLoadsAGalleryPhotoTurnedByItsExifAndGoesHome() throws Exception {
        BeautyCamActivity camera = open(BeautyCamActivity.class, null);
        pickFromGallery(camera);
        started(camera, BeautyActivity.class);
        Bitmap original = workshop.getOriginalBitmap();
        assertEquals(300, original.getWidth());
        assertEquals(400, original.getHeight());
        // EXIF orientation 6 turns the 400x300 photo into 300x400, and the face centre (87.5, 75)
        // moves to about (300 - 1 - 75, 87) = (224, 87), so x 225 is face and x 75 is ground.
        assertTrue(face(original, 225, 88));
        assertFalse(face(original, 75, 88));

        click(camera, R.string.activity_cam_home);
        Intent home = started(camera, HomeActivity.class);
        // Home is started with CLEAR_TOP as its only flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
    }

    @Test
    public void moodCameraCaptionsThePreviewFacesAndCarriesTheCaption() throws Exception {
        MoodCamActivity camera = open(MoodCamActivity.class, null);
        ImageView overlay = camera.findViewById(R.id.camera_overlay);
        // The overlay gets its drawable only after preview frames are analysed, hence the wait.
        await(() -> overlay.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) overlay.getDrawable()).getBitmap();

        click(camera, R.string.activity_cam_shoot);
        Intent mood = started(camera, MoodActivity.class);
        assertTrue(mood.getBooleanExtra(MoodActivity.EXTRA_MOOD_ONLY, false));
        Workshop.Parameters params = workshop.getWorkspaceParameters();
        String[] oneMan = camera.getResources().getStringArray(R.array.noun_section_1_5);
        assertArrayEquals(oneMan, params.moodNounPool);
        // The overlay showed the caption that goes on to the workspace, on a picture-sized panel.
        Bitmap expected = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the caption on a blank bitmap of the overlay's size, using the parameters the shot
        // left. sameAs needs every pixel equal, so the overlay must have used the same age, mood
        // and sentence.
        Workshop.drawMood(expected, params.moodAge, params.getMood(), params.getMoodSentence());
        assertTrue(expected.sameAs(shown));

        pickFromGallery(camera);
        started(camera, MoodActivity.class);
        assertEquals(300, workshop.getOriginalBitmap().getWidth());
        // The gallery photo has the same face colour, so preprocess gives the same noun pool.
        assertArrayEquals(oneMan, params.moodNounPool);
    }

    /**
     * A face with a dark mouth low in it on a blue ground, turned clockwise by the given degrees,
     * as JPEG: the face engine's smile counts the mouth only in the lower half of the face.
     */
    static byte[] smilingFace(int degrees) {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Rotating the canvas about its centre before drawing turns the face and mouth, while
        // drawColor fills the whole canvas either way.
        canvas.rotate(degrees, 200, 200);
        canvas.drawColor(Color.rgb(40, 80, 200));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(200, 170, 150));
        canvas.drawOval(new RectF(100, 60, 300, 340), paint);
        paint.setColor(Color.rgb(40, 20, 20));
        // The mouth spans y 240 to 290, below the face's middle line at y 200 (the face runs from
        // y 60 to 340).
        canvas.drawOval(new RectF(150, 240, 250, 290), paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    @Test
    public void moodCameraCaptionsUprightPreviewFramesOfBothCameras() throws Exception {
        // AsyncTasks now run at once on the calling thread, so frame analysis ends before the
        // looper moves on.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The front camera (orientation 270, mirrored) and the back one with a correction of 180
        // (orientation 90) both see the upright face turned 90 degrees clockwise.
        Files.write(Paths.get(System.getProperty("keepcap.camera.picture")), smilingFace(90));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("extra_rotation_back", 180).commit();
        MoodCamActivity camera = open(MoodCamActivity.class, null);
        pickFromGallery(camera, smilingFace(0));
        started(camera, MoodActivity.class);
        Workshop.Parameters params = workshop.getWorkspaceParameters();
        String[] imported = params.moodSentencePool;
        // The upright gallery face fixes the expected sentence pool, and each camera shot must
        // match it, which holds only if the frame is turned upright before the smile is judged.
        assertArrayEquals(camera.getResources().getStringArray(R.array.mood_sentence_single_section_3), imported);

        click(camera, R.string.activity_cam_shoot);
        started(camera, MoodActivity.class);
        assertArrayEquals(imported, params.moodSentencePool);
        click(camera, R.string.activity_cam_switch);
        // Half a second lets the back camera open and run its preview.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        click(camera, R.string.activity_cam_shoot);
        started(camera, MoodActivity.class);
        assertArrayEquals(imported, params.moodSentencePool);
    }

    @Test
    public void dyeingCameraShootsOrPicksIntoTheWorkspace() throws Exception {
        DyeingCamActivity camera = open(DyeingCamActivity.class, null);
        click(camera, R.string.activity_cam_shoot);
        started(camera, DyeingActivity.class);
        // A shot has a long side of 1080, while the gallery pick, turned by its EXIF data, is
        // 300x400.
        assertEquals(1080, workshop.getOriginalBitmap().getHeight());
        pickFromGallery(camera);
        started(camera, DyeingActivity.class);
        assertEquals(400, workshop.getOriginalBitmap().getHeight());
    }

    @Test
    public void cameraCorrectionTurnsThePreviewAndTheCamerasApplyIt() throws Exception {
        Intent front = new Intent().putExtra(CameraCorrectionActivity.EXTRA_CAMERA_TYPE, CameraCorrectionActivity.TYPE_FRONT);
        CameraCorrectionActivity correction = open(CameraCorrectionActivity.class, front);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        click(correction, R.string.change_direction);
        shadowOf(Looper.getMainLooper()).idle();
        // One press of change direction adds 90 degrees to the renderer's extra rotation, which OK
        // stores as extra_rotation_front.
        assertEquals(90, previewRotation(correction), 0);
        click(correction, android.R.string.ok);
        assertTrue(correction.isFinishing());
        assertEquals(90, PreferenceManager.getDefaultSharedPreferences(correction).getInt("extra_rotation_front", 0));

        BeautyCamActivity camera = open(BeautyCamActivity.class, null);
        // A beauty camera opened afterwards applies that stored correction to its front preview.
        assertEquals(90, previewRotation(camera), 0);
        click(camera, R.string.activity_cam_shoot);
        started(camera, BeautyActivity.class);
        // 270 less the 90 of the correction turns the picture upside down, then it is mirrored.
        Bitmap original = workshop.getOriginalBitmap();
        assertEquals(1080, original.getWidth());
        // Turned 180, the scaled face at (236, 202) in 1080x810 goes to (843, 607), and mirroring
        // across 1080 gives (1080 - 1 - 843, 607) = (236, 607).
        assertTrue(face(original, 236, 607));
        assertFalse(face(original, 236, 202));
    }
}
