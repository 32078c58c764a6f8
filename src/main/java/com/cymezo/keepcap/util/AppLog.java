/*
 * Thin static wrappers over android.util.Log, so that all app logging passes through one place,
 * with tags passed on unchanged.
 */
package com.cymezo.keepcap.util;

import android.util.Log;

/**
 * The app's log: log() writes at info level, debug() at debug level, each under the given tag.
 */
public class AppLog {

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
