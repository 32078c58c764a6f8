/*
 * Shows a full-screen tip dialog from a layout. The one-argument form never remembers anything.
 * The keyed form reads and writes a boolean under its key in the app's private preference file, so
 * each tip needs its own key.
 */
package com.cymezo.keepcap.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.cymezo.keepcap.R;

/**
 * Shows a tip: an overlay layout over the whole screen that a tap closes.
 */
public class DialogUtil {

    public static Dialog showTips(Activity activity, int layoutId) {
        return showTips(activity, layoutId, null);
    }

    /**
     * With a key, the tip shows only until it has been closed once; the key, in the app's
     * preference file, then keeps it from showing again.
     */
    public static Dialog showTips(Activity activity, int layoutId, final String ignoreKey) {
        final SharedPreferences prefs = activity.getSharedPreferences(
                activity.getString(R.string.key_preference_file), Context.MODE_PRIVATE);
        // Returns null once the tip has been closed before, so callers must allow for a null
        // dialog.
        if (ignoreKey != null && prefs.getBoolean(ignoreKey, false)) {
            return null;
        }
        final Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        dialog.setContentView(layoutId);
        // The listener sits on the dialog's content frame, so a tap anywhere on the layout that no
        // child consumes closes the tip.
        dialog.findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ignoreKey != null) {
                    // commit writes synchronously, so the flag is stored before the dialog goes
                    // away.
                    prefs.edit().putBoolean(ignoreKey, true).commit();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }
}
