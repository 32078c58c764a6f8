/*
 * Splits the collage load over threads: showLoading on the main thread, loadBitmaps on a worker,
 * then the adapter and dialog dismissal back on the main thread.
 */
package com.cymezo.keepcap.ui;

import android.os.AsyncTask;

import com.cymezo.keepcap.adapter.CollageAdapter;

/**
 * Decodes the chosen photos behind the loading dialog, then shows them in the drag-sort list.
 */
class CollageLoadTask extends AsyncTask<Void, Void, Void> {
    private ImageCollageActivity activity;

    CollageLoadTask(ImageCollageActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.showLoading();
    }

    @Override
    protected Void doInBackground(Void... params) {
        activity.loadBitmaps();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The adapter is made only after loadBitmaps has filled activity.bitmaps, and holds that
        // list by reference.
        activity.collageAdapter = new CollageAdapter(activity, activity.bitmaps);
        activity.dragListView.setAdapter(activity.collageAdapter);
        activity.loadingDialog.dismiss();
    }
}
