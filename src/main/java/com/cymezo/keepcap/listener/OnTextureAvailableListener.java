/*
 * Single callback delivering a SurfaceTexture once one is available.
 */
package com.cymezo.keepcap.listener;

import android.graphics.SurfaceTexture;

public interface OnTextureAvailableListener {    
    public void onTextureAvailable(SurfaceTexture texture);
}
