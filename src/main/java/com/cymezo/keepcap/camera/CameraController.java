/*
 * Wraps one android.hardware.Camera at a time. open acquires it, reset stops the preview and
 * reapplies the display orientation, flash and frame callback, and startPreview attaches it to the
 * SurfaceView holder. The holder callbacks also start and stop the preview with the surface, so
 * the preview begins whichever of camera and surface is ready last. flashOn and moodEnabled
 * outlive the Camera object and are reapplied on each open, so they survive switchCamera. Every
 * method that touches the camera checks it for null first.
 */
package com.cymezo.keepcap.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cymezo.keepcap.app.MyApplication;
import com.cymezo.keepcap.util.AppLog;

import java.util.List;

/**
 * The ID-photo camera's device: opens a camera by id (back 0, front 1), previews it on the
 * SurfaceView, takes the picture for the picture callback with the shutter sound that the
 * "photo_sound" setting asks for, switches the flash of the back camera, and while mood is on
 * hands each preview frame to the handler (MSG_PREVIEW_FRAME, arg1 width, arg2 height, obj NV21).
 */
public class CameraController implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Message code shared with PhotoHandler's switch; it must stay different from that handler's
	 * own codes, 1 and 2.
	 */
	public static final int MSG_PREVIEW_FRAME = 100;

	private final Camera.PictureCallback pictureCallback;
	private final Activity activity;
	private final SurfaceHolder holder;
	private final Handler handler;
	private Camera camera;
	/**
	 * open sets this even when opening fails, so getCameraId then reports the id that failed.
	 */
	private int cameraId = 0;
	/**
	 * Kept here rather than only in Camera.Parameters so reset can reapply them to a newly opened
	 * camera.
	 */
	private boolean flashOn, moodEnabled;

	public CameraController(Camera.PictureCallback pictureCallback, Activity activity,
			SurfaceView surfaceView, Handler handler) {
		this.pictureCallback = pictureCallback;
		this.activity = activity;
		this.handler = handler;
		holder = surfaceView.getHolder();
		holder.addCallback(this);
	}

	/**
	 * On failure the camera stays closed.
	 */
	public void open(int id) {
		cameraId = id;
		try {
			// Camera.open throws RuntimeException if the camera is missing or busy; the field is
			// then left as it was, null after release.
			camera = Camera.open(id);
		} catch (RuntimeException e) {
			AppLog.log("CameraController", "cannot open camera " + id);
			return;
		}
		reset();
		startPreview();
	}

	public void release() {
		if (camera != null) {
			// The frame callback is removed before release so no frame is delivered for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Stops the preview and sets the display orientation, the flash and the mood frames again.
	 */
	public void reset() {
		if (camera == null) {
			return;
		}
		camera.stopPreview();
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		// getRotation returns 0 to 3, so degrees is 0, 90, 180 or 270.
		int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Front cameras are mirrored, so the sum is negated: orientation 270 with the display
			// at 90 gives (360 - 0) % 360 = 0.
			camera.setDisplayOrientation((360 - (info.orientation + degrees) % 360) % 360);
		} else {
			// Back camera: orientation 90 with the display at 0 gives (90 - 0 + 360) % 360 = 90.
			camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
		}
		applyFlash();
		// Mood frames resume after a reset only if setMoodEnabled turned them on.
		camera.setPreviewCallback(moodEnabled ? this : null);
	}

	public void startPreview() {
		if (camera == null) {
			return;
		}
		try {
			// setPreviewDisplay throws IOException and startPreview RuntimeException; both are
			// caught together.
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			// Before the surface exists; surfaceCreated starts the preview again.
			AppLog.log("CameraController", "preview not started: " + e);
		}
	}

	public void stopPreview() {
		if (camera != null) {
			camera.stopPreview();
		}
	}

	public void restartPreview() {
		stopPreview();
		startPreview();
	}

	/**
	 * Focuses for the coming shot.
	 */
	public void prepareCapture() {
		if (camera != null) {
			camera.autoFocus(null);
		}
	}

	public void takePicture() {
		if (camera != null) {
			// The setting is read on every shot, with the sound on when it was never stored.
			camera.enableShutterSound(MyApplication.settingsPrefs.getBoolean("photo_sound", true));
			// Only the JPEG callback is given; shutter and raw callbacks are null.
			camera.takePicture(null, null, pictureCallback);
		}
	}

	/**
	 * Goes on to the next camera, keeping the preview running.
	 */
	public void switchCamera() {
		release();
		// Wraps around: with two cameras, id 1 goes to (1 + 1) % 2 = 0.
		open((cameraId + 1) % Camera.getNumberOfCameras());
	}

	public int getCameraId() {
		return cameraId;
	}

	public boolean isOpened() {
		return camera != null;
	}

	public boolean hasFlash() {
		if (camera == null) {
			return false;
		}
		List<String> modes = camera.getParameters().getSupportedFlashModes();
		// getSupportedFlashModes returns null on cameras without flash modes, hence the null
		// check.
		return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_ON);
	}

	public boolean isFlashOn() {
		return flashOn;
	}

	/**
	 * Called after each press of the flash button: the flash goes on or off, except on camera 1,
	 * which uses that button for its timer and keeps the flash off.
	 */
	public void applyFlashMode() {
		// On camera 1 flashOn is left untouched, so the stored choice comes back on switching to
		// another camera.
		if (cameraId != 1) {
			flashOn = !flashOn;
		}
		applyFlash();
	}

	private void applyFlash() {
		if (hasFlash()) {
			Camera.Parameters parameters = camera.getParameters();
			// cameraId 1 forces FLASH_MODE_OFF even if flashOn is still true from another camera.
			parameters.setFlashMode(flashOn && cameraId != 1 ? Camera.Parameters.FLASH_MODE_ON
					: Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
		}
	}

	public void setMoodEnabled(boolean enabled) {
		moodEnabled = enabled;
		if (camera != null) {
			// Takes effect at once if a camera is open; otherwise reset applies it on the next
			// open.
			camera.setPreviewCallback(enabled ? this : null);
		}
	}

	/**
	 * A frame waits until the handler has taken the one before it.
	 */
	public void onPreviewFrame(byte[] data, Camera camera) {
		// hasMessages sees only messages still queued, so at most one frame waits; frames arriving
		// meanwhile are dropped.
		if (!handler.hasMessages(MSG_PREVIEW_FRAME)) {
			Camera.Size size = camera.getParameters().getPreviewSize();
			handler.obtainMessage(MSG_PREVIEW_FRAME, size.width, size.height, data).sendToTarget();
		}
	}

	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		startPreview();
	}

	/**
	 * Size changes need no action; the display orientation is set only in reset.
	 */
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		stopPreview();
	}
}
