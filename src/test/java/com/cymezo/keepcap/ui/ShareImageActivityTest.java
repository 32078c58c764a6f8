/*
 * Checks how the share screen saves the cached picture and its source to DCIM/Camera, then shares,
 * previews or retakes it. Each test puts a 360×480 grey bitmap into the application's cache and
 * starts the screen with intent extras. It then polls until the progress bar is gone, sleeping in
 * real time so background work can run and idling the main looper so posted results arrive. The
 * saved files are found by name afterwards: "_src.jpg" for the source, any other ".jpg" for the
 * picture.
 */
package com.cymezo.keepcap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.cymezo.keepcap.R;
import com.cymezo.keepcap.app.MyApplication;
import com.cymezo.keepcap.entity.Portrait;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The picture and its source are saved to DCIM/Camera and shared, previewed or retaken. */
@RunWith(RobolectricTestRunner.class)
public class ShareImageActivityTest {
    private MyApplication app;

    @Before
    public void setUp() {
        TestPhotos.setUp();
        app = (MyApplication)RuntimeEnvironment.getApplication();
        // Every saved file derives from this grey 360×480 bitmap, so grey marks the source content
        // in the pixel checks below.
        app.setCachedBitmap(TestPhotos.solid(360, 480, Color.GRAY), false);
    }

    /** The saved source (*_src.jpg) or picture (the other *.jpg). */
    private static File saved(boolean source) {
        for (File file : TestPhotos.dcim("Camera").listFiles()) {
            // Comparing the suffix test with the flag picks one kind or the other; with no match,
            // or no such file, the result is null.
            if (file.getName().endsWith(".jpg") && file.getName().endsWith("_src.jpg") == source) {
                return file;
            }
        }
        return null;
    }

    // Starts the screen as the ID-photo camera's save does, and waits for the layout capture.
    private static ShareImageActivity save(boolean moodOn) throws InterruptedException {
        // These extras match what the ID-photo camera sends on save: save mode 2, template id -1
        // and an empty Portrait.
        return save(new Intent().putExtra("save_mode", 2).putExtra("isMoodOn", moodOn)
                .putExtra("viewflow_imgsrc_id", -1).putExtra("portrait", new Portrait()));
    }

    private static ShareImageActivity save(Intent intent) throws InterruptedException {
        ShareImageActivity activity = Robolectric.buildActivity(ShareImageActivity.class, intent).setup().get();
        // At most 6000 rounds of 10 ms, about a minute; the assertion below fails if the progress
        // bar is still showing by then.
        for (int i = 0; i < 6000 && activity.getProgressBar().getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, activity.getProgressBar().getVisibility());
        return activity;
    }

    @Test
    public void savesWithTheMoodOverlayThenSharesPreviewsAndRetakes() throws Exception {
        // The mood panel that the camera saved: 40 px red, drawn 90 px wide on the 720 px picture.
        File layout = new File(TestPhotos.dcim("Camera"), "layout_bitmap");
        layout.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(layout)) {
            TestPhotos.solid(40, 40, Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShareImageActivity activity = save(true);
        // The save reads the mood panel file and then deletes it, so it is used for one save only.
        assertFalse(layout.exists());

        Bitmap source = BitmapFactory.decodeFile(saved(true).getPath());
        Bitmap picture = BitmapFactory.decodeFile(saved(false).getPath());
        // The picture is saved at 720 px, twice the cached 360 px width; the 40 px panel drawn 90
        // px wide covers (80, 80) but not (300, 300).
        assertEquals(720, picture.getWidth());
        TestPhotos.assertColor(Color.GRAY, source.getPixel(80, 80));
        TestPhotos.assertColor(Color.RED, picture.getPixel(80, 80));
        TestPhotos.assertColor(Color.GRAY, picture.getPixel(300, 300));

        // Tapping the first row sends ACTION_SEND, aimed at that row's package, with the saved
        // picture's file Uri.
        shadowOf((ListView)activity.findViewById(R.id.share_list)).performItemClick(0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(TestPhotos.SHARE_APP, share.getPackage());
        assertEquals(Uri.fromFile(saved(false)), share.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.getStatusView().performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(saved(false).getPath(), preview.getStringExtra(PhotoPreviewActivity.EXTRA_BITMAP_PATH));

        // Back already finishes the screen, yet retake still starts the camera.
        activity.findViewById(R.id.header_back).performClick();
        assertTrue(activity.isFinishing());
        activity.findViewById(R.id.retake_btn).performClick();
        assertEquals(TakePhotoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSourceIsSavedOnlyByTheSetting() throws Exception {
        // With save_src off, only the picture is written and no "_src.jpg" appears.
        MyApplication.settingsPrefs.edit().putBoolean("save_src", false).commit();
        save(false);
        assertNull(saved(true));
        assertNotNull(saved(false));
    }

    @Test
    public void withoutStorageTheScreenOpensAndSaysItCannotSave() throws Exception {
        // With unmounted storage the save step still ends, the progress bar hides and only a toast
        // reports the failure.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ShareImageActivity activity = save(false);
        assertEquals(activity.getString(R.string.saving_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWeChatCallerOfTheIdPhotoCameraGetsItsTransactionBackWithThePicture() throws Exception {
        // Cleared so that index 0 below is the response sent in this test.
        WXAPIFactory.sentResponses.clear();
        // The camera is started as a WeChat caller would start it, with a transaction id; capture
        // then save closes it and hands its intent to the share screen.
        TakePhotoActivity camera = Robolectric.buildActivity(TakePhotoActivity.class, new Intent()
                .putExtra("portrait", true).putExtra("_wxapi_basereq_transaction", "t1")).setup().get();
        camera.findViewById(R.id.main_capture_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        camera.findViewById(R.id.main_save_layout).performClick();
        assertTrue(camera.isFinishing());
        ShareImageActivity activity = save(shadowOf(camera).getNextStartedActivity());

        GetMessageFromWX.Resp response = WXAPIFactory.sentResponses.get(0);
        assertEquals("t1", response.transaction);
        // The reply carries the same transaction id and the path of the picture just saved.
        assertEquals(saved(false).getPath(), ((WXImageObject)response.message.mediaObject).imagePath);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedWriteIsToldAndNothingIsShared() throws Exception {
        // DCIM/Camera is a file, so nothing can be written in it.
        File camera = TestPhotos.dcim("Camera");
        camera.getParentFile().mkdirs();
        // createNewFile returns false if the path already exists, so this also checks that the
        // folder was absent beforehand.
        assertTrue(camera.createNewFile());
        ShareImageActivity activity = save(false);
        assertEquals(activity.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        // After a failed write, the share list starts nothing.
        shadowOf((ListView)activity.findViewById(R.id.share_list)).performItemClick(0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
