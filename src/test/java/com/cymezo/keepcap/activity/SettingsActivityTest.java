/*
 * Robolectric test of the settings screen. It checks the version summary, that five checkboxes
 * start checked and store their values in the default shared preferences, and what each clickable
 * entry starts, copies or shows. Clicks go through the PreferenceFragment hosted in
 * android.R.id.content.
 */
package com.cymezo.keepcap.activity;

import static com.cymezo.keepcap.activity.HomeActivityTest.assertStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceFragment;

import com.cymezo.keepcap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SettingsActivity settings;
    private PreferenceFragment fragment;

    /**
     * Calls onPreferenceTreeClick as a real click would, with the preference found by its key
     * string, then idles the looper so that dialogs and activity starts posted by the handler
     * happen before the checks.
     */
    private void tap(int keyId) {
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(),
                fragment.findPreference(settings.getString(keyId)));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void entriesDoWhatTheyName() {
        settings = Robolectric.setupActivity(SettingsActivity.class);
        fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ShadowActivity shadow = shadowOf(settings);
        assertEquals("2.3.0", fragment.findPreference(settings.getString(R.string.key_version)).getSummary());

        // The switches store where the cameras and the workspace read them.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        // getBoolean defaults to true here, so reading false proves that setChecked wrote the
        // value under the same key.
        for (int key : new int[] {R.string.key_auto_flip, R.string.key_shutter_sound,
                R.string.key_realtime_filter, R.string.key_save_original, R.string.key_auto_beautify}) {
            CheckBoxPreference box = (CheckBoxPreference) fragment.findPreference(settings.getString(key));
            assertTrue(box.isChecked());
            box.setChecked(false);
            assertFalse(prefs.getBoolean(settings.getString(key), true));
        }

        tap(R.string.key_offical_wechat);
        ClipboardManager clipboard = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
        // The id is copied to the clipboard at once, while the store opens only after the dialog's
        // positive button.
        assertEquals(settings.getString(R.string.wechat_id), clipboard.getPrimaryClip().getItemAt(0).getText());
        assertFalse(shadow.getNextStartedActivity() != null); // it asks first
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button opens a market URI for the messaging app's package.
        assertEquals(Uri.parse("market://details?id=com.tencent.mm"), shadow.getNextStartedActivity().getData());

        tap(R.string.key_intro_screen);
        assertStarted(shadow, IntroActivity.class);
        tap(R.string.key_feedback);
        // Feedback shows a new dialog, not the one left by the earlier entry.
        assertTrue(ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog().isShowing());
        tap(R.string.key_rate_this_app);
        assertEquals(Uri.parse("market://details?id=com.cymezo.keepcap"), shadow.getNextStartedActivity().getData());
        tap(R.string.key_camera_correction_front);
        // The front correction entry passes camera type 0 and the back one passes 1; -1 would mean
        // the extra is missing.
        assertEquals(0, shadow.getNextStartedActivity().getIntExtra("com.cymezo.keepcap.EXTRA_CAMERA_TYPE", -1));
        tap(R.string.key_camera_correction_back);
        Intent back = shadow.getNextStartedActivity();
        assertEquals(CameraCorrectionActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("com.cymezo.keepcap.EXTRA_CAMERA_TYPE", -1));
        tap(R.string.key_share);
        // Share goes through a chooser, whose wrapped send intent carries the recommendation text.
        Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(settings.getString(R.string.recommend_share_content), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
