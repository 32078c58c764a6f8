/*
 * Scans every external image's bucket name and path, keeps the first path seen per bucket as its
 * cover, and on the main thread appends the albums to activity.albums and shows them through a new
 * ImageAdapter.
 */
package com.cymezo.keepcap.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.cymezo.keepcap.adapter.ImageAdapter;
import com.cymezo.keepcap.entity.AlbumItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Lists the albums (media-store buckets) behind the loading dialog, each with its first photo as
 * the cover, then shows them in the grid.
 */
class GalleryRefreshTask extends AsyncTask<Void, Void, ArrayList> {
    private Context context;
    private GalleryChooseActivity activity;

    GalleryRefreshTask(Context context, GalleryChooseActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.showLoading();
    }

    @Override
    protected ArrayList doInBackground(Void... params) {
        // A LinkedHashMap keeps buckets in the order the query first returns them while dropping
        // repeats.
        LinkedHashMap<String, AlbumItem> albums = new LinkedHashMap<String, AlbumItem>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA },
                null, null, null);
        while (cursor.moveToNext()) {
            // Only the first row of each bucket counts: rows A/1, A/2, B/3 give album A with cover
            // 1 and album B with cover 3.
            if (!albums.containsKey(cursor.getString(0))) {
                albums.put(cursor.getString(0), new AlbumItem(cursor.getString(0), cursor.getString(1)));
            }
        }
        cursor.close();
        return new ArrayList(albums.values());
    }

    @Override
    protected void onPostExecute(ArrayList result) {
        // The result is appended to the screen's own list, which the new adapter then holds by
        // reference.
        activity.albums.addAll(result);
        activity.albumAdapter = new ImageAdapter(activity, activity.albums);
        activity.getGridView().setAdapter(activity.albumAdapter);
        activity.loadingDialog.dismiss();
    }
}
