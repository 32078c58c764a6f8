/*
 * Runs mood detection on one camera preview frame off the UI thread. The YUV buffer is turned into
 * a bitmap at the preview size, rotated by the stored orientation and fitted to a long side of
 * 480. Workshop then gets it along with the listener. The same byte array is passed back so
 * onPostExecute can return it to the camera.
 */
package com.cymezo.keepcap.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.AsyncTask;

import com.cymezo.keepcap.Workshop;
import com.cymezo.keepcap.listener.MoodDetectListener;
import com.cymezo.keepcap.util.BitmapUtil;

public class MoodDetectTask extends AsyncTask<byte[], Void, byte[]> {
    private Camera mCamera;
    private Camera.Size mSize;
    private int mOrientation;
    private MoodDetectListener mListener;
    private Context mContext;

    public MoodDetectTask(Context context, MoodDetectListener listener, Camera camera, Camera.Size size, int orientation) {
        mContext = context;
        mCamera = camera;
        mSize = size;
        mListener = listener;
        mOrientation = orientation;
    }

    @Override
    protected byte[] doInBackground(byte[]... args) {
        byte[] frame = args[0];
        Bitmap image = BitmapUtil.bitmapFromYUV(frame, mSize.width, mSize.height);
        // Rotation comes before fitting, so 480 applies to the long side as seen after rotation.
        image = BitmapUtil.fitLongSide(BitmapUtil.rotate(image, mOrientation), 480);
        Workshop.getInstance().detectMood(image, mContext, mListener);
        return frame;
    }

    @Override
    protected void onPostExecute(byte[] frame) {
        super.onPostExecute(frame);
        // Handing the array back lets the camera reuse it for a later preview frame; with a null
        // camera the buffer is simply dropped.
        if (mCamera != null) {
            mCamera.addCallbackBuffer(frame);
        }
    }
}
