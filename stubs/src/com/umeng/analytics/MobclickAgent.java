/*
 * Stand-in for the Umeng analytics SDK (not served by any registry here): events are written to
 * the log, and the online settings come from the system properties "umeng.<key>" (empty when
 * unset).
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "event " + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> values) {
        Log.i(TAG, "event " + eventId + " " + values);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "start " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "end " + context.getClass().getSimpleName());
    }

    // Turns on crash reporting for the screen; nothing is sent from here.
    public static void onError(Context context) {
        Log.i(TAG, "create " + context.getClass().getSimpleName());
    }

    // Would fetch the online settings; here they are the system properties read below.
    public static void updateOnlineConfig(Context context) {
        Log.i(TAG, "updateOnlineConfig");
    }

    public static String getConfigParams(Context context, String key) {
        return System.getProperty("umeng." + key, "");
    }
}
