/*
 * Builds a countdown dialog whose ticks run on a Handler bound to the creating thread's looper. It
 * must therefore be created on a thread with a looper, normally the main one. Ticks start from the
 * show listener, not at creation.
 */
package com.cymezo.keepcap.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.cymezo.keepcap.listener.CountDownListener;

/**
 * Dialogs of the older screens.
 */
public class DialogUtils {

	/**
	 * A dialog that shows the seconds left, one a second from the moment it is shown, and calls
	 * the listener when they reach zero. It stays open until its owner dismisses it.
	 */
	public static Dialog createCountdownDialog(Context context, String title, final int seconds,
			final CountDownListener listener) {
		final Dialog dialog = new Dialog(context);
		if (title == null) {
			// requestWindowFeature has to come before setContentView, so the title choice is made
			// first.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			dialog.setTitle(title);
		}
		final TextView count = new TextView(context);
		count.setGravity(Gravity.CENTER);
		count.setTextSize(64);
		dialog.setContentView(count);
		dialog.setCancelable(false);
		final Handler handler = new Handler();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			public void onShow(DialogInterface d) {
				handler.post(new Runnable() {
					// The counter lives in the runnable and starts from seconds. For example,
					// seconds 3 shows 3, 2 and 1 a second apart, then calls the listener on the
					// fourth run, about three seconds after showing.
					int left = seconds;

					public void run() {
						// With zero or fewer seconds, the listener is called on the first run and
						// no number is shown.
						if (left <= 0) {
							listener.onCountDownFinished();
							return;
						}
						count.setText(String.valueOf(left--));
						handler.postDelayed(this, 1000);
					}
				});
			}
		});
		return dialog;
	}
}
