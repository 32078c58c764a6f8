/*
 * Holds no state; the constructor takes a context and keeps nothing from it.
 */
package com.cymezo.keepcap.util;

import android.content.Context;

/**
 * The ID-photo camera's session helper; the screen only creates it with its context.
 */
public class SessionHelper {

	public SessionHelper(Context context) {
	}
}
