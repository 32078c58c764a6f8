package com.cymezo.keepcap.util;

import android.content.Context;

import com.cymezo.keepcap.app.MyApplication;

/**
 * Keeps the count of photos taken with the ID-photo camera in the settings ("photo_count").
 */
public class SessionUtils {

	public static void record(Context context) {
		int count = MyApplication.settingsPrefs.getInt("photo_count", 0);
		MyApplication.settingsPrefs.edit().putInt("photo_count", count + 1).commit();
		AppLog.log("SessionUtils", context.getClass().getSimpleName() + " photo " + (count + 1));
	}
}
