/*
 * Queries external images for the file paths whose bucket display name equals the album read in
 * onPreExecute, wraps each in an unselected PhotoItem, and on the main thread stores the list as
 * activity.photos and gives a new GalleryAdapter to the grid.
 */
package com.cymezo.keepcap.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.cymezo.keepcap.adapter.GalleryAdapter;
import com.cymezo.keepcap.entity.PhotoItem;

import java.util.LinkedList;

/**
 * Loads the photos of the picker's current album from the media store behind the loading dialog,
 * then shows them in the grid.
 */
class GalleryLoadTask extends AsyncTask<Void, Void, LinkedList> {
    private Context context;
    private GalleryChooseActivity activity;
    private String album;

    GalleryLoadTask(Context context, GalleryChooseActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        // Read on the main thread before the worker starts, so a later change to currentAlbum
        // doesn't affect this query.
        album = activity.currentAlbum;
        activity.showLoading();
    }

    @Override
    protected LinkedList doInBackground(Void... params) {
        LinkedList result = new LinkedList();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DATA },
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?", new String[] { album }, null);
        while (cursor.moveToNext()) {
            // Column 0 is DATA, the file path, the only column asked for.
            result.add(new PhotoItem(cursor.getString(0)));
        }
        cursor.close();
        return result;
    }

    @Override
    protected void onPostExecute(LinkedList result) {
        activity.photos = result;
        // The adapter copies the list, so clearing the grid later leaves activity.photos filled.
        activity.gridAdapter = new GalleryAdapter(activity, result, activity.getGridView());
        activity.getGridView().setAdapter(activity.gridAdapter);
        activity.loadingDialog.dismiss();
    }
}
