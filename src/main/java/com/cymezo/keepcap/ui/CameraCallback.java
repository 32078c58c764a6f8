/*
 * Runs when the JPEG arrives: decodes and rotates it into originalBitmap, crops it to the template
 * flow's size and the preview scale, scales it down into previewBitmap, caches it and switches to
 * mood mode.
 */
package com.cymezo.keepcap.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import com.cymezo.keepcap.util.BitmapUtil;
import com.cymezo.keepcap.util.ImageUtils;

/**
 * Takes the camera's picture: turns it upright for the camera, cuts the part that the template
 * frame shows, and shows it in mood mode, with its mood when the mood panel is on.
 */
class CameraCallback implements Camera.PictureCallback {

	private final TakePhotoActivity activity;

	CameraCallback(TakePhotoActivity activity) {
		this.activity = activity;
	}

	public void onPictureTaken(byte[] data, Camera camera) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(activity.cameraController.getCameraId(), info);
		activity.originalBitmap = BitmapUtil.rotate(
				BitmapFactory.decodeByteArray(data, 0, data.length), -info.orientation);
		Bitmap photo = ImageUtils.cropToFit(activity.originalBitmap,
				activity.getTemplateFlow().getWidth(), activity.getTemplateFlow().getHeight(),
				activity.getPreviewScaleRatio());
		activity.previewBitmap = ImageUtils.scaleDown(photo, 360);
		// Cached with false; PhotoHandler later caches the processed picture with true.
		activity.app.setCachedBitmap(activity.previewBitmap, false);
		activity.switchMode(activity.modeMood);
		// With the mood panel off no processing starts and pendingSave keeps its value.
		if (activity.moodPanelVisible) {
			// Set before the thread starts so PhotoHandler, on MOOD_DETECTED, saves the preview
			// once the mood is shown.
			activity.pendingSave = true;
			new Thread(new ProcessTask(activity, activity.previewBitmap)).start();
		}
	}
}
