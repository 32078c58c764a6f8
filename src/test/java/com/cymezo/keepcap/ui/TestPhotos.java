/*
 * Shared fixtures for the screen tests. setUp prepares the Robolectric device before the code
 * under test runs. dcim and write then put one-colour JPEG photos, drawn by solid, into folders
 * under DCIM. assertColor checks pixels read back from those photos and allows for JPEG loss.
 */
package com.cymezo.keepcap.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Photo files, a mounted card, a sharing app and tasks that run at once, for the screen tests. */
class TestPhotos {
    /**
     * Package of the fake sharing app; its activity is this name plus .Share, and its label is
     * Chat.
     */
    static final String SHARE_APP = "com.example.chat";

    static void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With Runnable::run as the executor, an AsyncTask's background work runs inside execute
        // on the calling thread instead of on a pool thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = SHARE_APP;
        app.activityInfo.name = SHARE_APP + ".Share";
        app.nonLocalizedLabel = "Chat";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), app);
    }

    static File dcim(String folder) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folder);
    }

    static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** A JPEG photo of one colour. */
    static String write(File file, int width, int height, int color) throws IOException {
        // mkdirs comes first because FileOutputStream fails when the parent folder is missing; its
        // result is ignored because the folder may already exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Even at quality 100, JPEG shifts colours slightly, which is why assertColor has a
            // margin.
            solid(width, height, color).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Compares only red, green and blue, each of which must be within 9; alpha is ignored.
     * Example: expected 0xff808080 and actual 0xff868179 pass, with differences 6, 1 and 7, but a
     * red of 0x8a fails, with a difference of 10.
     */
    static void assertColor(int expected, int actual) {
        assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected),
                Math.abs(Color.red(expected) - Color.red(actual)) < 10
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 10
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 10);
    }
}
