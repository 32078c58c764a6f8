/*
 * Runs on the main looper, so every case may touch views. Preview frames become bitmaps fed to the
 * face engine for mood only while idle with the mood panel on; MOOD_DETECTED shows the mood and
 * saves the preview once if a save is pending; PHOTO_PROCESSED stores the beauty result and its
 * portrait flag. showMood reads the engine's first face and maps smile, age and gender through
 * MoodUtil to sections of the mood arrays, which firstOf resolves to strings.
 */
package com.cymezo.keepcap.ui;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.cymezo.keepcap.R;
import com.cymezo.keepcap.camera.CameraController;
import com.cymezo.keepcap.util.BitmapUtil;
import com.cymezo.keepcap.util.MoodUtil;
import com.gallenia.YuMeiRenMain;

/**
 * The ID-photo camera's main-thread work: the mood of the preview frames while the mood panel is
 * on in idle mode, the mood of a photo (kept for the share screen when a save waits for it) and
 * the end of the beauty processing.
 */
class PhotoHandler extends Handler {

	/**
	 * These codes share the switch with CameraController.MSG_PREVIEW_FRAME, 100, so they must stay
	 * different from it.
	 */
	static final int MOOD_DETECTED = 1, PHOTO_PROCESSED = 2;

	private final TakePhotoActivity activity;

	PhotoHandler(TakePhotoActivity activity) {
		// Bound to the main looper whatever thread creates the handler.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case CameraController.MSG_PREVIEW_FRAME:
			// Frames in other modes or with the panel hidden are dropped, though the camera still
			// delivers them while mood frames are on.
			if (activity.captureMode == activity.modeIdle && activity.moodPanelVisible) {
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(activity.cameraController.getCameraId(), info);
				// The raw bytes are decoded with width arg1 and height arg2, then rotated by the
				// negated sensor orientation, as CameraCallback rotates the photo.
				activity.faceEngine.detectMoodOnly(BitmapUtil.rotate(
						BitmapUtil.bitmapFromYUV((byte[]) msg.obj, msg.arg1, msg.arg2), -info.orientation));
				showMood();
			}
			break;
		case MOOD_DETECTED:
			showMood();
			if (activity.pendingSave) {
				// Saving after showMood means the mood labels are set before the preview is saved;
				// the flag is cleared so a later detection doesn't save again.
				activity.saveCurrentPreview();
				activity.pendingSave = false;
			}
			break;
		case PHOTO_PROCESSED:
			// arg1 1 means true; any other value means false.
			activity.hasPortraitData = msg.arg1 == 1;
			activity.processedBitmap = (Bitmap) msg.obj;
			activity.getPhotoView().setImageBitmap(activity.processedBitmap);
			activity.getResultLayout().setVisibility(View.INVISIBLE);
			activity.app.setCachedBitmap(activity.processedBitmap, true);
			break;
		}
	}

	/**
	 * The mood panel: the age of the first face, then an adjective and a noun for it (the first of
	 * their pools); without a face, the first of mood_none.
	 */
	private void showMood() {
		YuMeiRenMain engine = activity.faceEngine;
		Resources res = activity.getResources();
		// The engine's lists are read only at index 0; an empty age list means no face was found.
		if (engine.mAge.isEmpty()) {
			activity.getBottomLabelLeft().setText(null);
			activity.getBottomLabelRight().setText(res.getStringArray(R.array.mood_none)[0]);
			return;
		}
		// mSmile, mGender and mGenderConf are read at index 0 as well, so they must hold an entry
		// whenever mAge does.
		int age = engine.mAge.get(0), smile = engine.mSmile.get(0);
		activity.getBottomLabelLeft().setText(
				String.format(res.getString(R.string.mood_age_template), age));
		activity.getBottomLabelRight().setText(
				firstOf(res, R.array.mood_adj, MoodUtil.getAdjSection(smile))
						+ res.getString(R.string.mood_sep)
						+ firstOf(res, R.array.mood_noun, MoodUtil.getNounSection(age,
								engine.mGender.get(0), engine.mGenderConf.get(0))));
	}

	private static String firstOf(Resources res, int sectionsId, int section) {
		TypedArray sections = res.obtainTypedArray(sectionsId);
		// sectionsId names an array of array references and section picks one of them, so section
		// 2 of mood_adj gives the third pool; the id is read before recycle, which the TypedArray
		// needs.
		String[] pool = res.getStringArray(sections.getResourceId(section, 0));
		sections.recycle();
		// Only the first string of a pool is used, so the rest of each pool never shows.
		return pool[0];
	}
}
