/*
 * Checks the settings screen and the about screen. Two switches start from the booleans stored
 * under "save_src" and "photo_sound" in MyApplication.settingsPrefs, and a touch on each writes
 * the flipped value back. The feedback button shows a dialog and the about button starts
 * AboutActivity. The about screen's start button opens StartActivity in mode 1, and its close
 * button finishes it.
 */
package com.cymezo.keepcap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cymezo.keepcap.R;
import com.cymezo.keepcap.app.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The older settings and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void switchesStartFromTheStoredValuesAndStoreATap() {
        SharedPreferences prefs = MyApplication.settingsPrefs;
        // commit() writes synchronously, so the values are in place before the activity reads them
        // during setup.
        prefs.edit().putBoolean("save_src", false).putBoolean("photo_sound", true).commit();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, so the switches react on the press itself; the second-long
        // idle lets any posted work finish before the stores are read.
        for (int id : new int[] {R.id.saveSrcBt, R.id.photoSoundBt}) {
            activity.findViewById(id).dispatchTouchEvent(
                    MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Each stored value is the opposite of what was set above: save_src false→true,
        // photo_sound true→false.
        assertTrue(prefs.getBoolean("save_src", false));
        assertFalse(prefs.getBoolean("photo_sound", true));

        activity.findViewById(R.id.feedback_button).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback.isShowing());
        feedback.dismiss();

        activity.findViewById(R.id.about_button).performClick();
        assertEquals(AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutClosesAndStartsTheStartScreenInModeOne() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Starting the intro does not close the about screen; only the close button does.
        about.getStartButton().performClick();
        Intent start = shadowOf(about).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(1, start.getIntExtra("mode", 0));
        assertFalse(about.isFinishing());
        about.getCloseButton().performClick();
        assertTrue(about.isFinishing());
    }
}
