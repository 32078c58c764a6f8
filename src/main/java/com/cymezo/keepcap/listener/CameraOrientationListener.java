/*
 * Rounds each sensor reading to the nearest multiple of 90 and stores it; rememberOrientation
 * copies the latest value, so getRememberedOrientation keeps returning it even after the device
 * turns.
 */
package com.cymezo.keepcap.listener;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Follows how the device is held, rounded to 0, 90, 180 or 270 degrees, and remembers the value
 * at the moment rememberOrientation is called.
 */
public class CameraOrientationListener extends OrientationEventListener {
    private int mCurrentOrientation;
    private int mRememberedOrientation;

    public CameraOrientationListener(Context context) {
        super(context);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Unknown readings, as when the device lies flat, leave the last value in place.
        if (orientation != ORIENTATION_UNKNOWN) {
            // 45 to 134 gives 90, 315 to 44 gives 0.
            mCurrentOrientation = ((orientation + 45) / 90 * 90) % 360;
        }
    }

    public void rememberOrientation() {
        mRememberedOrientation = mCurrentOrientation;
    }

    public int getRememberedOrientation() {
        return mRememberedOrientation;
    }
}
