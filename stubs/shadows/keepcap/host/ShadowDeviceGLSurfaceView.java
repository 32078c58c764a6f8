/*
 * Stand-in for the GL surface of android.opengl.GLSurfaceView (Robolectric has no EGL, so the real
 * GL thread waits for a surface forever). A Robolectric shadow built on ShadowGLSurfaceView that
 * runs the renderer on the main looper instead of a GL thread:
 * - setRenderer keeps the renderer and starts no thread;
 * - once the view is resumed and laid out, the surface is created: onSurfaceCreated, then
 *   onSurfaceChanged(view width, view height) and a first onDrawFrame; a new size calls
 *   onSurfaceChanged again; onPause loses the surface, so the next resume creates it anew;
 * - requestRender posts one onDrawFrame (drawn when the surface exists); queueEvent posts the
 *   runnable. Robolectric's GLES20 shadow answers the GL calls.
 */
package keepcap.host;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowDeviceGLSurfaceView extends ShadowGLSurfaceView {
    @RealObject private GLSurfaceView view;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private GLSurfaceView.Renderer renderer;
    private boolean resumed;
    private boolean created;
    private boolean drawPosted;
    private int width;
    private int height;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer r) {
        renderer = r;
        view.addOnLayoutChangeListener((v, l, t, r2, b, ol, ot, or, ob) -> updateSurface());
    }

    /**
     * GLSurfaceView's default mode, RENDERMODE_CONTINUOUSLY, redraws without requests; here a
     * renderer that never calls requestRender draws only when the surface is created or resized.
     */
    @Implementation
    protected void setRenderMode(int renderMode) {
        // Frames are drawn on requestRender only.
    }

    @Implementation
    protected void onResume() {
        resumed = true;
        updateSurface();
    }

    @Implementation
    protected void onPause() {
        resumed = false;
        created = false;
        width = 0;
        height = 0;
    }

    @Implementation
    protected void requestRender() {
        if (!drawPosted) {
            drawPosted = true;
            handler.post(this::draw);
        }
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        handler.post(r);
    }

    private void updateSurface() {
        handler.post(() -> {
            if (!resumed || renderer == null || view.getWidth() == 0 || view.getHeight() == 0) {
                return;
            }
            if (!created) {
                created = true;
                // The renderer gets null for GL10 and EGLConfig here, and null GL10 in
                // onSurfaceChanged and onDrawFrame, where GLSurfaceView passes objects from its
                // EGL context.
                renderer.onSurfaceCreated(null, null);
            }
            if (width != view.getWidth() || height != view.getHeight()) {
                width = view.getWidth();
                height = view.getHeight();
                renderer.onSurfaceChanged(null, width, height);
                draw();
            }
        });
    }

    private void draw() {
        drawPosted = false;
        if (created) {
            renderer.onDrawFrame(null);
        }
    }
}
