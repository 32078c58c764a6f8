/*
 * Checks that the preview screen decodes the file named by EXTRA_BITMAP_PATH into its image view
 * at full size and closes on a single tap. A 300×200 red JPEG is written to the app's files
 * directory and passed in the intent. A down and an up 50 ms apart are then sent to the image
 * view, and the main looper is advanced by the double-tap timeout before the activity is expected
 * to be finishing.
 */
package com.cymezo.keepcap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.cymezo.keepcap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/** The preview shows the picture at the path it is given; a tap closes it. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPreviewActivityTest {

    @Test
    public void showsThePictureAndATapClosesIt() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        String path = TestPhotos.write(new File(dir, "saved.jpg"), 300, 200, Color.RED);
        Intent intent = new Intent().putExtra(PhotoPreviewActivity.EXTRA_BITMAP_PATH, path);
        PhotoPreviewActivity activity = Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get();

        ImageView view = (ImageView)activity.findViewById(R.id.photo_image_view);
        Bitmap shown = ((BitmapDrawable)view.getDrawable()).getBitmap();
        // Full 300 px width, so the preview does not downscale an image of this size.
        assertEquals(300, shown.getWidth());
        TestPhotos.assertColor(Color.RED, shown.getPixel(150, 100));

        // A single tap on the photo is told once the time for a second tap has passed.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The 1 px shift stays inside the touch slop, so the pair still counts as a tap rather
        // than a scroll.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x + 1, y, 0));
        // A single tap is only confirmed once a second tap can no longer arrive, so the finish
        // check must wait out this timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
        assertTrue(activity.isFinishing());
    }
}
