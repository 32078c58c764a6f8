/*
 * Runs an android.hardware.Camera for a host activity that implements CameraFragmentListener, and
 * turns its output into preview frames and rotated bitmaps. On attach it lists the cameras and
 * picks a starting id. When onTextureAvailable receives the SurfaceTexture it posts a message to
 * mHandler, which opens the camera and starts the preview. startPreview sets orientation, sizes,
 * focus, flash and a buffered frame callback that feeds a MoodDetectTask. onPause and camera
 * switches stop the preview and release the camera, in that order; captured JPEGs are decoded,
 * rotated, optionally mirrored and handed to the listener.
 */
package com.cymezo.keepcap.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cymezo.keepcap.R;
import com.cymezo.keepcap.listener.CameraFocusListener;
import com.cymezo.keepcap.listener.CameraFragmentListener;
import com.cymezo.keepcap.listener.CameraOrientationListener;
import com.cymezo.keepcap.listener.MoodDetectListener;
import com.cymezo.keepcap.listener.OnTextureAvailableListener;
import com.cymezo.keepcap.task.MoodDetectTask;
import com.cymezo.keepcap.view.CameraPreview;

import java.io.IOException;
import java.util.List;

public class CameraFragment extends Fragment implements Camera.PictureCallback, Camera.ShutterCallback, Camera.AutoFocusCallback, OnTextureAvailableListener {
	private static final String TAG = "CameraFragment";
	
	/**
	 * Marks a facing with no camera; mCameraId also holds it until detectCameras picks one.
	 */
	private static final int CAMERA_ID_NONE = -1;
	
	/**
	 * Upper width bounds given to determineBestSize, so preview frames stay smaller than captured
	 * pictures.
	 */
	private static final int PREVIEW_SIZE_MAX_WIDTH = 800;
	private static final int PICTURE_SIZE_MAX_WIDTH = 1280;
	
	private static final int MESSAGE_TEXTURE_READY = 0;

	// Settings.
	private int mExtraRotationFront = 0;
	/**
	 * Extra degrees per facing: onPictureTaken subtracts them from the picture rotation, while
	 * setupDisplayOrientation adds them to mPreviewRotation.
	 */
	private int mExtraRotationBack = 0;
	
	// Measured.
	private int mCameraId = CAMERA_ID_NONE;
	/**
	 * First index seen for each facing, or CAMERA_ID_NONE when the device has none.
	 */
	private int mFrontCameraId = CAMERA_ID_NONE;
	private int mBackCameraId = CAMERA_ID_NONE;
	/**
	 * Degrees passed to setDisplayOrientation; elsewhere they are only logged.
	 */
	private int mDisplayOrientation;
	/**
	 * Frame rotation handed to each MoodDetectTask; it is not reduced modulo 360, so it can be
	 * negative.
	 */
	private int mPreviewRotation;
	
	// Flags.
	private boolean mShutterSound = true;
	private boolean mFlipFrontCamera = true;
	/**
	 * Allows only one autoFocus request at a time; cleared by onAutoFocus and by a camera switch.
	 */
	private boolean mIsFocusing = false;
	private boolean mIsFlashOn = false;
	
	// Data holders.
	private CameraInfo[] mCameraInfo;
	private Size mPreviewSize;
	private Size mPictureSize;
	private Camera mCamera;
	private CameraFragmentListener mListener;
	private MoodDetectListener mMoodListener;
	private CameraFocusListener mFocusListener;
	private CameraOrientationListener mOrientationListener;
	private CameraPreview mView;
	private MoodDetectTask mDetectTask;
	private SurfaceTexture mSurfaceTexture;
	
	/**
	 * Opening is deferred to this handler so that it happens only after the texture exists, then
	 * the preview starts on the new camera.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_TEXTURE_READY:
				openCamera();
				startPreview();
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	private PreviewCallback mPreviewCallback = new PreviewCallback() {
		// Frames are dropped when no mood listener is set. Otherwise each frame starts a new task,
		// and mDetectTask keeps only the latest so cancelPreviewCallback can wait on it.
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (mMoodListener != null) {
				mDetectTask = new MoodDetectTask(getActivity(), mMoodListener, camera, mPreviewSize, mPreviewRotation);
				mDetectTask.execute(data);
			}
		}
	};
	
	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// mListener must be set before detectCameras, which asks it for the default facing.
		if (activity instanceof CameraFragmentListener) {
			mListener = (CameraFragmentListener) activity;
			mOrientationListener = new CameraOrientationListener(activity);
			detectCameras();
		} else {
			throw new IllegalArgumentException("Activity has to implement CameraFragmentListener interface");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView focusView = new ImageView(getActivity());
		focusView.setImageResource(R.drawable.camera_focus);
		
		// The fragment is passed in as the OnTextureAvailableListener, which is how the texture
		// reaches onTextureAvailable.
		mView = new CameraPreview(getActivity(), this, mListener.onRequestRenderer());
		mView.setCameraFragment(this);
		mView.setFocusIndicator(focusView);
		mFocusListener = mView;
		
		RelativeLayout layout = new RelativeLayout(getActivity());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		layout.addView(mView, params);
		// The focus indicator is added after the preview so it draws on top of it.
		layout.addView(focusView);
		return layout;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mView.onPause();
		// The preview is stopped before the camera is released; nothing reopens it in onResume
		// until a texture message arrives.
		stopPreview();
		releaseCamera();
		mOrientationListener.disable();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mView.onResume();
		mOrientationListener.enable();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reopening the same id reruns setupDisplayOrientation, so the preview follows the new
		// display rotation.
		switchCamera(mCameraId);
	}
	
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		// Device orientation saved in takePicture, not the orientation at callback time.
		int orientation = mOrientationListener.getRememberedOrientation();
		Log.d(TAG, "Display Orientation: " + mDisplayOrientation);
		Log.d(TAG, "Orientation: " + orientation);
		
		CameraInfo info = mCameraInfo[mCameraId];
		int rotation;
		if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
			// Front example: sensor 270 and device 90 give (270-90+360)%360 = 180, then 180 with
			// no extra. Back: sensor 90 and device 90 give 180. Adding 360 before the modulo keeps
			// the result non-negative for extras from 0 to 360.
			rotation = (info.orientation - orientation + 360) % 360;
			rotation = (rotation + 360 - mExtraRotationFront) % 360;
		} else {
			rotation = (info.orientation + orientation) % 360;
			rotation = (rotation + 360 - mExtraRotationBack) % 360;
		}
		
		if (rotation != 0) {
			Bitmap srcBmp = bitmap;
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			bitmap = Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.getWidth(), srcBmp.getHeight(), matrix, false);
			// The source bitmap is freed once the rotated copy exists, so two full pictures are
			// not kept in memory.
			srcBmp.recycle(); // No-longer used.
		}
		
		// Mirroring comes after rotation, so the flip is along the final horizontal axis.
		if (info.facing == CameraInfo.CAMERA_FACING_FRONT && mFlipFrontCamera) {
			Bitmap srcBmp = bitmap;
			Matrix matrix = new Matrix();
			matrix.postScale(-1f, 1f);
			bitmap = Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.getWidth(), srcBmp.getHeight(), matrix, false);
			srcBmp.recycle(); // No-longer used.
		}
		
		mListener.onPictureTaken(bitmap);
	}

	@Override
	public void onShutter() {
		// No-op.
	}
	
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// The success flag is ignored: the indicator ends and new requests are allowed either way.
		mFocusListener.onFocusEnd();
		mIsFocusing = false;
	}
	
	public boolean isFacingFront() {
		// Reports false, not front, when cameras were not detected or none was chosen.
		if (mCameraInfo == null || mCameraId == CAMERA_ID_NONE) {
			Log.w(TAG, "No camera found.");
			return false;
		} else {
			CameraInfo info = mCameraInfo[mCameraId];
			return info.facing == CameraInfo.CAMERA_FACING_FRONT;
		}
	}
	
	public void requestFocus(float x, float y) {
		// Focus runs only in FOCUS_MODE_AUTO, which setupAutoFocus sets when the camera supports
		// it, and only when no request is pending.
		if (mCamera != null && mCamera.getParameters().getFocusMode().equals(Parameters.FOCUS_MODE_AUTO)
				&& !mIsFocusing && mCamera != null) {
			mIsFocusing = true;
			mFocusListener.onFocusBegin(x, y);
			mCamera.autoFocus(this);
		}
	}
	
	public void takePicture() {
		// Orientation is saved first for onPictureTaken. cancelPreviewCallback then blocks until
		// the last detection task ends, so no frame work overlaps the capture.
		mOrientationListener.rememberOrientation();
		cancelPreviewCallback();
		if (mCamera != null) {
			// The fragment is the shutter callback only when mShutterSound is set; the JPEG
			// returns through onPictureTaken.
			mCamera.takePicture(mShutterSound ? this : null, null, this);
		}
	}
	
	public void switchCamera() {
		// Toggles between the two detected ids; canSwitchCamera tells whether both exist.
		if (mCameraId == mFrontCameraId) {
			switchCamera(mBackCameraId);
		} else {
			switchCamera(mFrontCameraId);
		}
	}
	
	public void setShutterSound(boolean value) {
		mShutterSound = value;
	}
	
	public void setFlipFrontCamera(boolean value) {
		mFlipFrontCamera = value;
	}
	
	public void setFlash(boolean value) {
		// XOR is true only when the value differs, so camera parameters are rewritten only on an
		// actual change.
		boolean changed = mIsFlashOn ^ value;
		mIsFlashOn = value;
		if (changed) {
			setupFlash();
		}
	}
	
	public boolean getFlash() {
		return mIsFlashOn;
	}
	
	public boolean canSwitchCamera() {
		return mFrontCameraId != CAMERA_ID_NONE && mBackCameraId != CAMERA_ID_NONE;
	}
	
	public void setMoodListener(MoodDetectListener listener) {
		mMoodListener = listener;
	}
	
	private void switchCamera(int targetId) {
		Log.v(TAG, "switchCamera: " + mCamera);
		stopPreview();
		releaseCamera();
		mCameraId = targetId;
		// Cleared because the released camera will never report its pending focus, which would
		// otherwise block requestFocus.
		mIsFocusing = false;
		openCamera();
		startPreview();
	}
	
	/**
	 * Synchronized with open, start and stop so the camera is not released mid-setup.
	 */
	private synchronized void releaseCamera() {
		Log.v(TAG, "releaseCamera: " + mCamera);
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}
	
	private synchronized void openCamera() {
		Log.v(TAG, "openCamera: " + mCamera);
		try {
			// On failure mCamera stays null after the earlier release, so startPreview does
			// nothing and only the toast is shown.
			mCamera = Camera.open(mCameraId);
		} catch (Exception e) {
			Toast.makeText(getActivity(), R.string.camera_open_error, Toast.LENGTH_LONG).show();
		}
	}
	
	@SuppressWarnings("deprecation")
	private synchronized void startPreview() {
		Log.v(TAG, "startPreview: " + mCamera);
		if (mCamera != null) {
			setupDisplayOrientation();
			// Sizes must be chosen before setupPreviewCallback, which sizes its buffer from
			// mPreviewSize.
			setupCameraSize();
			setupAutoFocus();
			setupFlash();
			setupPreviewCallback();
			mView.setExtraRotation(isFacingFront() ? mExtraRotationFront : mExtraRotationBack);
			
			try {
				// mSurfaceTexture comes from onTextureAvailable.
				mCamera.setPreviewTexture(mSurfaceTexture);
				mCamera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private synchronized void stopPreview() {
		Log.v(TAG, "stopPreview: " + mCamera);
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}
	
	private void detectCameras() {
		int numberOfCameras = Camera.getNumberOfCameras();
        mCameraInfo = new CameraInfo[numberOfCameras];
        for (int i = 0; i < numberOfCameras; i++) {
            mCameraInfo[i] = new CameraInfo();
            Camera.getCameraInfo(i, mCameraInfo[i]);
            Log.v(TAG, "Camera " + i + ": " + mCameraInfo[i].facing);
            // Only the first camera of each facing is recorded.
            if (mFrontCameraId == CAMERA_ID_NONE && mCameraInfo[i].facing == CameraInfo.CAMERA_FACING_FRONT) {
                mFrontCameraId = i;
            } else if (mBackCameraId == CAMERA_ID_NONE && mCameraInfo[i].facing == CameraInfo.CAMERA_FACING_BACK) {
                mBackCameraId = i;
            }
        }

        Log.d(TAG, "Front Camera: " + mFrontCameraId);
        Log.d(TAG, "Back Camera: " + mBackCameraId);

        // kUnknown falls back to getDefaultCameraId; no default branch exists, so other values
        // leave CAMERA_ID_NONE.
        switch (mListener.onGetDefaultFacing()) {
        case kFront:
        	mCameraId = mFrontCameraId;
        	break;
        case kBack:
        	mCameraId = mBackCameraId;
        	break;
        case kUnknown:
        	mCameraId = getDefaultCameraId(mFrontCameraId, mBackCameraId);
        }
	}
	
	private static int getDefaultCameraId(int front, int back) {
		// Prefers the front camera: front 1 and back 0 give 1; front -1 gives back.
		return front != CAMERA_ID_NONE ? front : back;
	}
	@SuppressWarnings("deprecation")
	private void setupCameraSize() {
		Parameters parameters = mCamera.getParameters();
		mPreviewSize = determineBestPreviewSize(parameters);
		mPictureSize = determineBestPictureSize(parameters);
		Log.d(TAG, "Preview Size: " + mPreviewSize.width + "x" + mPreviewSize.height);
		Log.d(TAG, "Picture Size: " + mPictureSize.width + "x" + mPictureSize.height);
		parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
		parameters.setPictureSize(mPictureSize.width, mPictureSize.height);
		mCamera.setParameters(parameters);
		// The listener learns the chosen capture size after the parameters are applied.
		mListener.onUpdatePicture(mPictureSize.width, mPictureSize.height);
	}
	
	@SuppressWarnings("deprecation")
	private Size determineBestPreviewSize(Parameters parameters) {
	    List<Size> sizes = parameters.getSupportedPreviewSizes();
	    return determineBestSize(sizes, PREVIEW_SIZE_MAX_WIDTH);
	}
	
	@SuppressWarnings("deprecation")
	private Size determineBestPictureSize(Parameters parameters) {
	    List<Size> sizes = parameters.getSupportedPictureSizes();
	    return determineBestSize(sizes, PICTURE_SIZE_MAX_WIDTH);
	}
	
	@SuppressWarnings("deprecation")
	private Size determineBestSize(List<Size> sizes, int widthThreshold) {
	    Size bestSize = null;
	    for (Size currentSize : sizes) {
	        // Ratio test uses integer division: 640x480 gives 160 == 160 and passes, 800x480 gives
	        // 200 vs 160 and fails. The widest passing size at or below the threshold wins.
	        boolean isDesiredRatio = (currentSize.width / 4) == (currentSize.height / 3);
	        boolean isBetterSize = (bestSize == null) || currentSize.width > bestSize.width;
	        boolean isInBounds = currentSize.width <= widthThreshold;
	        if (isDesiredRatio && isInBounds && isBetterSize) {
	            bestSize = currentSize;
	        }
	    }
	    if (bestSize == null) {
	        Log.w(TAG, "Cannot get best size.");
	        // With no 4:3 size in bounds, the first supported size is used whatever its ratio or
	        // width.
	        return sizes.get(0);
	    }
	    return bestSize;
	}
	
	@SuppressWarnings("deprecation")
	private void setupDisplayOrientation() {
	    CameraInfo info = mCameraInfo[mCameraId];
	    Activity activity = getActivity();
	    WindowManager windowManager = activity.getWindowManager();
	    Display display = windowManager.getDefaultDisplay();
	    int rotation = display.getRotation();
	    int degrees = 0;
	    switch (rotation) {
	    case Surface.ROTATION_0: degrees = 0; break;
	    case Surface.ROTATION_90: degrees = 90; break;
	    case Surface.ROTATION_180: degrees = 180; break;
	    case Surface.ROTATION_270: degrees = 270; break;
	    default: break;
	}

	    int result;
	    if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
	        // Front cameras mirror, so the sum is inverted: sensor 270 and display 90 give
	        // (360)%360 = 0, then 0.
	        result = (info.orientation + degrees) % 360;
	        result = (360 - result) % 360;
	        mPreviewRotation = (360 - info.orientation) % 360 - degrees + mExtraRotationFront;
	    } else {
	        // Back example: sensor 90 and display 0 give 90; mPreviewRotation then becomes 0 - 90
	        // = -90.
	        result = (info.orientation - degrees + 360) % 360;
	        mPreviewRotation = degrees - info.orientation + mExtraRotationBack;
	    }

	    Log.d(TAG, "Display Rotation: " + degrees);
	    Log.d(TAG, "Camera Orientation: " + info.orientation);
	    Log.d(TAG, "Display Orientation: " + result);
	    Log.d(TAG, "Preview Rotation: " + mPreviewRotation);

	    mDisplayOrientation = result;
	    mCamera.setDisplayOrientation(result);
	}
	
	@SuppressWarnings("deprecation")
	private void setupAutoFocus() {
		if (mCamera != null) {
			Parameters params = mCamera.getParameters();
			List<String> supportedFocusModes = params.getSupportedFocusModes();
			// Only auto mode is set; otherwise the camera keeps its current focus mode.
			if (supportedFocusModes.contains(Parameters.FOCUS_MODE_AUTO)) {
				params.setFocusMode(Parameters.FOCUS_MODE_AUTO);
				mCamera.setParameters(params);
			} else {
				Log.w(TAG, "This camera does not support continuous focus");
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private void setupFlash() {
		if (mCamera != null) {
			Parameters params = mCamera.getParameters();
			List<String> supportedFlashModes = params.getSupportedFlashModes();
			String targetFlashMode = mIsFlashOn ? Parameters.FLASH_MODE_ON : Parameters.FLASH_MODE_OFF;
			// A null mode list is treated like an unsupported mode, and the flash is left as it
			// is.
			if (supportedFlashModes != null && supportedFlashModes.contains(targetFlashMode)) {
				params.setFlashMode(targetFlashMode);
				mCamera.setParameters(params);
			} else {
				Log.w(TAG, "This camera does not support flash mode " + targetFlashMode);
			}
		}
	}
	
	// Size of a YV12 preview frame with 16-aligned strides.
	private int getPreviewBufferSize() {
		int w = mPreviewSize.width;
		int h = mPreviewSize.height;
	    // For 640x480: yStride 640, uvStride ceil(320/16)*16 = 320, Y 307200, each chroma plane
	    // 76800, total 460800 bytes.
	    int yStride   = (int) Math.ceil(w / 16.0) * 16;
	    int uvStride  = (int) Math.ceil((yStride / 2) / 16.0) * 16;
	    int ySize     = yStride * h;
	    int uvSize    = uvStride * h / 2;
	    int totalSize = ySize + uvSize * 2;
		return totalSize;
	}
	
	private void setupPreviewCallback() {
		int size = getPreviewBufferSize();
		byte[] buffer = new byte[size];
		// Exactly one buffer is queued per startPreview.
		mCamera.addCallbackBuffer(buffer);
		mCamera.setPreviewCallbackWithBuffer(mPreviewCallback);
	}
	
	public void cancelPreviewCallback() {
		if (mCamera != null) {
			// The callback is detached before waiting, so no new task starts while get blocks on
			// the last one; task failures are only printed.
			mCamera.setPreviewCallbackWithBuffer(null);
		}
		try {
			if (mDetectTask != null) {
				mDetectTask.get();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setExtraRotationFront(int rotation) {
		mExtraRotationFront = rotation;
		// The view is updated only when the matching facing is active; otherwise the value takes
		// effect in the next startPreview.
		if (mView != null && isFacingFront()) {
			mView.setExtraRotation(rotation);
		}
	}
	
	public void setExtraRotationBack(int rotation) {
		mExtraRotationBack = rotation;
		if (mView != null && !isFacingFront()) {
			mView.setExtraRotation(rotation);
		}
	}
	
	public View getCameraPreview() {
		return mView;
	}

	@Override
	public void onTextureAvailable(SurfaceTexture surfaceTexture) {
		Log.v(TAG, "Texture ready.");
		// The texture is stored before the message is posted, because the handler reads it when
		// starting the preview.
		mSurfaceTexture = surfaceTexture;
		mHandler.sendEmptyMessage(MESSAGE_TEXTURE_READY);
	}
	
}
