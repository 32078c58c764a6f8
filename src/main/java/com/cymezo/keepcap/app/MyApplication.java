package com.cymezo.keepcap.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import com.cymezo.keepcap.Workshop;

/**
 * MyApplication handles the global singleton-like variables
 * Also, you can use cache of photos for different activities
 * But the cache we implemented is used to transfer the bitmap information between different activities directly
 * 
 */
public class MyApplication extends Application {
    /**
     * Name of the SharedPreferences file that onCreate opens in private mode.
     */
    private String prefsName = "settings";// name to be used as the preference save name
    public static Context appContext;// the global available application context
    public static SharedPreferences settingsPrefs;// the global available preference for the whole application

    private Bitmap previewBitmap = null;
    private Handler handler = null;// not used

    // photo cache for transferring information between different activities
    private boolean bitmapPending = false, needsRefresh = false;
    private Bitmap cachedBitmap;
    private Uri uri;
    private Intent intent;

    public Intent getIntent() { return intent; }

    public void setIntent(Intent intent) { this.intent = intent; }

    public void setPreviewBitmap(Bitmap bitmap) { this.previewBitmap = bitmap; }

    /**
     * Only a freshly produced bitmap (fromCache false) raises the pending flag; storing a bitmap
     * taken back from the cache replaces it without marking it pending again.
     */
    public void setCachedBitmap(Bitmap bitmap, boolean fromCache) {
        if (!fromCache) this.bitmapPending = true;
        this.cachedBitmap = bitmap;
    }

    public void setUri(Uri uri) { this.uri = uri; }

    public void setNeedsRefresh(boolean needsRefresh) { this.needsRefresh = needsRefresh; }

    public boolean getBitmapPending() { return this.bitmapPending; }

    /**
     * Clears the pending flag but keeps the reference, so later calls return the same bitmap until
     * setCachedBitmap replaces it.
     */
    public Bitmap takeBitmap() {
        this.bitmapPending = false;
        return this.cachedBitmap;
    }

    public boolean getNeedsRefresh() { return this.needsRefresh;}

    public Uri getUri() { return this.uri; }

    @Override
    public void onCreate() {
        super.onCreate();
        // The static context and preferences stay null until onCreate runs; read them only after
        // the application has been created.
        appContext = getApplicationContext();
        settingsPrefs = this.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Workshop.setContext(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
