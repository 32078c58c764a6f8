/*
 * Robolectric tests of CollageSaveActivity, which gets photo paths in the "bitmapList" extra and
 * writes one collage JPEG into DCIM/KeepCap while it starts up. The first test decodes the saved
 * collage and checks its size and the colour of each region, then checks the share intent sent
 * from the app list and the preview intent. The other two tests cover unmounted storage, where
 * only a toast is expected, and a failed write. For the failed write, the AsyncTask runs on a real
 * thread, so the test waits for the progress dialog to close. Each test begins with
 * TestPhotos.setUp.
 */
package com.cymezo.keepcap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.cymezo.keepcap.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The collage of the chosen photos is saved, shared and previewed. */
@RunWith(RobolectricTestRunner.class)
public class CollageSaveActivityTest {

    @Before
    public void setUp() {
        TestPhotos.setUp();
    }

    @Test
    public void savesTheCollageSharesAndPreviewsIt() throws Exception {
        // The second photo is stored 480 x 320 and turned upright by its EXIF orientation.
        String tall = TestPhotos.write(new File(TestPhotos.dcim("Camera"), "tall.jpg"), 480, 320, Color.BLUE);
        // ORIENTATION_ROTATE_90 on a stored 480 x 320 image means the collage should use it
        // upright as 320 x 480.
        ExifInterface exif = new ExifInterface(tall);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        ArrayList<String> paths = new ArrayList<String>(Arrays.asList(
                TestPhotos.write(new File(TestPhotos.dcim("Camera"), "wide.jpg"), 320, 160, Color.RED), tall));
        // The wide red photo comes first, so it is the upper piece.
        Intent intent = new Intent().putStringArrayListExtra("bitmapList", paths);
        CollageSaveActivity activity = Robolectric.buildActivity(CollageSaveActivity.class, intent).setup().get();

        // Each piece is 610 px wide under a 15 px margin: 15 + 305 + 15 + 915 + 15.
        File[] saved = TestPhotos.dcim("KeepCap").listFiles();
        // Exactly one file is expected in the folder. At a scale of 610 / 320, the wide photo
        // becomes 305 tall and the upright one 915 tall, so the width is 15 + 610 + 15 = 640.
        assertEquals(1, saved.length);
        String collage = saved[0].getPath();
        Bitmap bitmap = BitmapFactory.decodeFile(collage);
        assertEquals(640, bitmap.getWidth());
        assertEquals(1265, bitmap.getHeight());
        // (7, 100) is in the left margin, (320, 170) in red rows 15 to 320, (320, 327) in the gap
        // at rows 320 to 335, and (320, 800) in blue rows 335 to 1250.
        TestPhotos.assertColor(Color.WHITE, bitmap.getPixel(7, 100));
        TestPhotos.assertColor(Color.RED, bitmap.getPixel(320, 170));
        TestPhotos.assertColor(Color.WHITE, bitmap.getPixel(320, 327));
        TestPhotos.assertColor(Color.BLUE, bitmap.getPixel(320, 800));
        assertTrue(collage.endsWith("collage.jpg"));

        ListView apps = (ListView)activity.findViewById(R.id.lv_app);
        // The first app in the list sends ACTION_SEND to TestPhotos.SHARE_APP, with the collage's
        // file URI as the stream.
        shadowOf(apps).performItemClick(0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(TestPhotos.SHARE_APP, share.getPackage());
        assertEquals(Uri.fromFile(new File(collage)), share.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.btn_preview).performClick();
        // The preview screen gets the collage's path, not a bitmap.
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(collage, preview.getStringExtra(PhotoPreviewActivity.EXTRA_BITMAP_PATH));
    }

    @Test
    public void withoutStorageTheScreenOpensAndSaysItCannotSave() throws Exception {
        // The photo is written to the cache directory so that it does not need external storage.
        // The screen still opens, and then shows error_save_img as a toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ArrayList<String> paths = new ArrayList<String>(Arrays.asList(TestPhotos.write(
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "red.jpg"), 320, 160, Color.RED)));
        CollageSaveActivity activity = Robolectric.buildActivity(CollageSaveActivity.class,
                new Intent().putStringArrayListExtra("bitmapList", paths)).setup().get();
        assertEquals(activity.getString(R.string.error_save_img), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedWriteIsToldAndEndsTheWait() throws Exception {
        // DCIM/KeepCap is a file, so no collage can be written in it; the task runs on its own thread.
        File folder = TestPhotos.dcim("KeepCap");
        // mkdirs creates only DCIM, and createNewFile makes KeepCap a plain file where the folder
        // would go.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        // Each AsyncTask now gets its own thread, so the activity's background save runs off the
        // main looper.
        ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(task).start());
        ArrayList<String> paths = new ArrayList<String>(Arrays.asList(TestPhotos.write(
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "red.jpg"), 320, 160, Color.RED)));
        CollageSaveActivity activity = Robolectric.buildActivity(CollageSaveActivity.class,
                new Intent().putStringArrayListExtra("bitmapList", paths)).setup().get();
        // The test waits until the progress dialog is dismissed; the failure toast is the literal
        // text "error".
        TakePhotoActivityTest.waitFor(() -> !activity.progressDialog.isShowing());
        assertEquals("error", ShadowToast.getTextOfLatestToast());
    }
}
