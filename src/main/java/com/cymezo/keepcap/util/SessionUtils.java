/*
 * Logs, at info level, the simple class name of the context that took a photo; nothing else is
 * recorded.
 */
package com.cymezo.keepcap.util;

import android.content.Context;

/**
 * Records in the log that the ID-photo camera took a photo.
 */
public class SessionUtils {

	public static void record(Context context) {
		AppLog.log("SessionUtils", context.getClass().getSimpleName() + " took a photo");
	}
}
