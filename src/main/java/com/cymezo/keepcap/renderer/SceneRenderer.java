/*
 * Rendering contract: a setup hook, a draw step given a FrameBuffer and FullscreenQuad, and a
 * resize hook.
 */
package com.cymezo.keepcap.renderer;

import com.cymezo.keepcap.util.opengl.FrameBuffer;
import com.cymezo.keepcap.util.opengl.FullscreenQuad;

public interface SceneRenderer {
    void onCreate();

    void onDraw(FrameBuffer fbo, FullscreenQuad quad);

    void onResize(int width, int height);
}
