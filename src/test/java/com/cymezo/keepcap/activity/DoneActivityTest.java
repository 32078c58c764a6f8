/*
 * Robolectric test of DoneActivity opened with the mood source. It checks which follow-up buttons
 * show and what each one starts, reading the started intents one at a time from the ShadowActivity
 * with the click and assertStarted helpers of HomeActivityTest.
 */
package com.cymezo.keepcap.activity;

import static com.cymezo.keepcap.activity.HomeActivityTest.assertStarted;
import static com.cymezo.keepcap.activity.HomeActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.cymezo.keepcap.R;
import com.cymezo.keepcap.Workshop;
import com.cymezo.keepcap.activity.workspace.BeautyActivity;
import com.cymezo.keepcap.activity.workspace.DyeingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DoneActivityTest {

    @Test
    public void hidesTheSourceButtonAndEachButtonStartsWhatItNames() {
        Workshop.getInstance().setOriginalBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        // With SOURCE_MOOD the mood button is hidden while the beauty and dyeing buttons stay
        // visible; the image path becomes the data of the view intent.
        Intent intent = new Intent().putExtra(DoneActivity.KEY_SOURCE, DoneActivity.SOURCE_MOOD)
                .putExtra(DoneActivity.EXTRA_IMAGE_PATH, "/sdcard/Pictures/KeepCap/IMG_1.jpg");
        DoneActivity done = Robolectric.buildActivity(DoneActivity.class, intent).setup().get();
        View root = done.getWindow().getDecorView();
        ShadowActivity shadow = shadowOf(done);
        assertEquals(View.GONE, done.findViewById(R.id.show_mood).getVisibility());
        assertEquals(View.VISIBLE, done.findViewById(R.id.beautify).getVisibility());
        assertEquals(View.VISIBLE, done.findViewById(R.id.dye_hair).getVisibility());

        click(root, R.string.saved);
        // getNextStartedActivity removes the intent it returns, so each click is followed by
        // exactly one read of its own intent.
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File("/sdcard/Pictures/KeepCap/IMG_1.jpg")), view.getData());

        click(root, R.string.share);
        // Share starts a chooser; the ACTION_SEND intent it wraps sits under EXTRA_INTENT.
        Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(done.getString(R.string.share_content), send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/jpeg", send.getType());

        done.findViewById(R.id.beautify).performClick();
        assertStarted(shadow, BeautyActivity.class);
        done.findViewById(R.id.dye_hair).performClick();
        assertStarted(shadow, DyeingActivity.class);
        click(root, R.string.activity_cam_home);
        Intent home = shadow.getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The flags must equal CLEAR_TOP alone, not merely include it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        click(root, R.string.activity_done_back);
        assertTrue(done.isFinishing());
        // Runs pending main-looper work, such as the finish, before the test ends.
        ShadowLooper.idleMainLooper();
    }
}
