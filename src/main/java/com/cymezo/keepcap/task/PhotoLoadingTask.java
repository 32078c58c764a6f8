/*
 * Loads a chosen image Uri into a bitmap in the background while a progress dialog is shown.
 * onPreExecute opens the dialog. doInBackground decodes the image through MediaStore, reads its
 * orientation from a second stream on the same Uri and returns the bitmap passed through
 * rotateExif. onPostExecute shows a toast on null, or else hands the bitmap to the weakly held
 * listener, and then dismisses the dialog. A static helper reads the MediaStore DATA column for a
 * content Uri.
 */
package com.cymezo.keepcap.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.cymezo.keepcap.R;
import com.cymezo.keepcap.listener.CameraFragmentListener;
import com.cymezo.keepcap.listener.PhotoLoadingListener;
import com.cymezo.keepcap.util.BitmapUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class PhotoLoadingTask extends AsyncTask<Uri, Void, Bitmap> {
    private static final String TAG = "PhotoLoadingTask";
    /**
     * Held weakly so a pending task does not keep the activity alive; it may be cleared by the
     * time onPostExecute runs.
     */
    private final WeakReference<PhotoLoadingListener> mListener;
    private Context mContext;
    /**
     * Set in onPreExecute, which AsyncTask runs before doInBackground and onPostExecute, so it is
     * non-null when dismissed.
     */
    private ProgressDialog mDialog;

    /**
     * The activity is both the context and the listener. It must implement CameraFragmentListener,
     * or IllegalArgumentException is thrown, and the cast below also needs PhotoLoadingListener,
     * or ClassCastException is thrown.
     */
    public PhotoLoadingTask(Activity activity) {
        if (!(activity instanceof CameraFragmentListener)) {
            throw new IllegalArgumentException("Activity has to implement CameraFragmentListener interface");
        }
        mListener = new WeakReference<PhotoLoadingListener>((PhotoLoadingListener) activity);
        mContext = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        String message = mContext.getString(R.string.task_photoloading_loading);
        // Empty title and indeterminate progress; it stays up until onPostExecute dismisses it.
        mDialog = ProgressDialog.show(mContext, "", message, true);
    }

    @Override
    protected Bitmap doInBackground(Uri... args) {
        // Only the first Uri is used; any others are ignored.
        Uri selectedPhoto = args[0];
        try {
            Bitmap original = MediaStore.Images.Media.getBitmap(
                    mContext.getContentResolver(), selectedPhoto);
            // Stays 0 if opening or reading the stream fails, and 0 is then what rotateExif
            // receives.
            int orientation = 0;
            InputStream is = null;
            try {
                is = mContext.
                		getContentResolver()
                		.openInputStream(selectedPhoto);
                orientation = BitmapUtil.getOrientation(is);
                Log.i(TAG, "Orientation: " + orientation);
            } catch (Exception e) {
                Log.w(TAG, e.getMessage());
            } finally {
                if (is != null) {
                    // An IOException from close reaches the outer catch, and the whole result
                    // becomes null.
                    is.close();
                }
            }
            return BitmapUtil.rotateExif(original, orientation);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        if (result == null) {
            Toast.makeText(mContext, R.string.task_photoloading_fail, Toast.LENGTH_SHORT).show();
        } else if (mListener != null) {
            PhotoLoadingListener listener = mListener.get();
            // The listener may have been collected while the photo was loading
            if (listener != null) {
                listener.onPhotoLoaded(result);
            }
        }
        // Reached on every path, after either the toast or the listener call.
        mDialog.dismiss();
    }
     
	/**
	 * Queries only the DATA column for uri with the given selection and returns the first row's
	 * value. It returns null when the cursor is null or empty. The finally block closes the cursor
	 * even if getColumnIndexOrThrow throws.
	 */
	public static String getDataColumn(Context context, Uri uri, String selection, 
    		String[] selectionArgs) {
        Cursor cursor = null;
        final String column = MediaStore.MediaColumns.DATA;
        final String[] projection = {
                column
        };
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }
}
