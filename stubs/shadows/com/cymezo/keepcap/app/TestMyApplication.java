/*
 * Stand-in for the device's external storage: Robolectric starts this Test<Application> in place of
 * app.MyApplication in every test, and it mounts external storage (Robolectric's own state is
 * "removed") before the app starts. Tests may still change the state with ShadowEnvironment.
 */
package com.cymezo.keepcap.app;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }
}
