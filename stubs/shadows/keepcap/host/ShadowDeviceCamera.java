/*
 * Stand-in for the device's cameras behind android.hardware.Camera (Robolectric's ShadowCamera has
 * no cameras and hands empty pictures). A Robolectric shadow built on ShadowCamera:
 * - two cameras unless a test registered its own: back (id 0, orientation 90) and front (id 1,
 *   orientation 270); setDisplayOrientation leaves the sensor's orientation as it is;
 * - what the sensor sees is the picture file named by the system property keepcap.camera.picture,
 *   or a plain grey frame when it is unset;
 * - takePicture stops the preview and hands the file's JPEG bytes (the grey frame at the picture
 *   size as JPEG) to the shutter and jpeg callbacks, posted on the main looper;
 * - after startPreview, every 100 ms until the preview stops, the picture scaled to the preview size
 *   in NV21 reaches the preview callback (with setPreviewCallbackWithBuffer only while a queued
 *   buffer is large enough; one-shot callbacks once) and the preview texture reports a new frame.
 */
package keepcap.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;

@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {
    public static final String PICTURE_PROPERTY = "keepcap.camera.picture";
    /**
     * Frames come every 100 ms whatever preview fps range the parameters ask for, while
     * android.hardware.Camera follows that range.
     */
    private static final int FRAME_DELAY_MS = 100;

    @RealObject private Camera realDevice;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<byte[]> buffers = new ArrayDeque<>();
    private final Runnable frameTick = this::deliverFrame;
    private String lastFrameKey;
    private byte[] lastFrame;
    private Camera.PreviewCallback callback;
    private boolean withBuffer;
    private boolean oneShot;
    private SurfaceTexture texture;
    private int cameraId;

    private static void installCameras() {
        if (ShadowCamera.getNumberOfCameras() == 0) {
            for (int id = 0; id < 2; id++) {
                CameraInfo info = new CameraInfo();
                info.facing = id == 0 ? CameraInfo.CAMERA_FACING_BACK : CameraInfo.CAMERA_FACING_FRONT;
                info.orientation = id == 0 ? 90 : 270;
                addCameraInfo(id, info);
            }
        }
    }

    @Implementation
    protected static int getNumberOfCameras() {
        installCameras();
        return ShadowCamera.getNumberOfCameras();
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, CameraInfo info) {
        installCameras();
        ShadowCamera.getCameraInfo(cameraId, info);
    }

    @Implementation
    protected static Camera open(int cameraId) {
        installCameras();
        Camera camera = ShadowCamera.open(cameraId);
        ((ShadowDeviceCamera) Shadow.extract(camera)).cameraId = cameraId;
        return camera;
    }

    @Implementation
    protected void setDisplayOrientation(int degrees) {
        // ShadowCamera also writes the degrees into the camera's CameraInfo: the sensor keeps its own.
        CameraInfo sensor = new CameraInfo();
        ShadowCamera.getCameraInfo(cameraId, sensor);
        super.setDisplayOrientation(degrees);
        addCameraInfo(cameraId, sensor);
    }

    @Implementation
    protected void setPreviewTexture(SurfaceTexture surfaceTexture) {
        texture = surfaceTexture;
    }

    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback cb) {
        setCallback(cb, false, false);
    }

    @Implementation
    protected void setOneShotPreviewCallback(Camera.PreviewCallback cb) {
        setCallback(cb, false, true);
    }

    @Implementation
    protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) {
        setCallback(cb, true, false);
    }

    private void setCallback(Camera.PreviewCallback cb, boolean buffered, boolean once) {
        super.setPreviewCallback(cb);
        callback = cb;
        withBuffer = buffered;
        oneShot = once;
    }

    @Implementation
    protected void addCallbackBuffer(byte[] buffer) {
        super.addCallbackBuffer(buffer);
        buffers.add(buffer);
    }

    @Implementation
    protected void startPreview() {
        super.startPreview();
        handler.removeCallbacks(frameTick);
        handler.postDelayed(frameTick, FRAME_DELAY_MS);
    }

    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
            final Camera.PictureCallback jpeg) {
        stopPreview();
        final byte[] data = pictureJpeg();
        handler.post(() -> {
            if (shutter != null) shutter.onShutter();
            if (raw != null) raw.onPictureTaken(null, realDevice);
            if (jpeg != null) jpeg.onPictureTaken(data, realDevice);
        });
    }

    private void deliverFrame() {
        if (!isPreviewing() || isReleased()) {
            return;
        }
        Camera.PreviewCallback cb = callback;
        byte[] buffer = cb != null && withBuffer ? buffers.poll() : null;
        if (cb != null && (!withBuffer || buffer != null)) {
            Camera.Size size = getParameters().getPreviewSize();
            // Frames are always NV21; a format set with setPreviewFormat is not applied, whereas
            // android.hardware.Camera delivers preview frames in that format.
            byte[] frame = previewFrame(size.width, size.height);
            if (oneShot) {
                setCallback(null, false, false);
            }
            if (buffer == null) {
                cb.onPreviewFrame(frame.clone(), realDevice);
            } else if (buffer.length >= frame.length) { // a buffer too small is dropped
                System.arraycopy(frame, 0, buffer, 0, frame.length);
                cb.onPreviewFrame(buffer, realDevice);
            }
        }
        if (texture != null) {
            ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                    ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
        }
        handler.postDelayed(frameTick, FRAME_DELAY_MS);
    }

    /**
     * The NV21 frame of the picture at the preview size, made again only when the setting, the
     * file or the size changes, so that each tick does not decode the file anew.
     */
    private byte[] previewFrame(int width, int height) {
        String path = System.getProperty(PICTURE_PROPERTY);
        File file = path == null ? null : new File(path);
        String key = path == null ? "" : path + ":" + file.lastModified() + ":" + file.length();
        key += ":" + width + "x" + height;
        if (!key.equals(lastFrameKey)) {
            lastFrame = nv21(picture(width, height));
            lastFrameKey = key;
        }
        return lastFrame;
    }

    /** The picture file scaled to the given size, or a grey frame of that size. */
    private static Bitmap picture(int width, int height) {
        byte[] file = pictureFile();
        Bitmap bitmap = file == null ? null : BitmapFactory.decodeByteArray(file, 0, file.length);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.GRAY);
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    private static byte[] pictureFile() {
        String path = System.getProperty(PICTURE_PROPERTY);
        try {
            return path == null ? null : Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private byte[] pictureJpeg() {
        byte[] file = pictureFile();
        if (file != null) {
            // With the property set, the file's bytes go out unchanged, whatever picture size,
            // JPEG quality or rotation the parameters set; android.hardware.Camera returns a JPEG
            // made to those settings.
            return file;
        }
        Camera.Size size = getParameters().getPictureSize();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture(size.width, size.height).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** NV21: the full-size Y plane, then interleaved V and U for each 2x2 block (BT.601). */
    private static byte[] nv21(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] out = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = pixels[y * width + x];
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                out[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0) {
                    int uv = width * height + (y / 2) * width + x;
                    out[uv] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    out[uv + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return out;
    }
}
