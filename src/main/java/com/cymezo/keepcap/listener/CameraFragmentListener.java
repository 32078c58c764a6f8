/*
 * Contract for a camera host: receive the taken bitmap and size updates, supply the default
 * facing, and provide the SceneRenderer.
 */
package com.cymezo.keepcap.listener;

import android.graphics.Bitmap;

import com.cymezo.keepcap.renderer.SceneRenderer;

public interface CameraFragmentListener {
    public static enum CameraFacing {
        kFront,
        kBack,
        kUnknown,
    }

    public void onPictureTaken(Bitmap artwork);

    public CameraFacing onGetDefaultFacing();

    public void onUpdatePicture(int width, int height);

    public SceneRenderer onRequestRenderer();
}
