/*
 * Wraps composeCollage in an AsyncTask: the progress dialog shows on the main thread first,
 * composing runs on a worker, and the dialog is dismissed on the main thread once it returns.
 */
package com.cymezo.keepcap.ui;

import android.os.AsyncTask;

/**
 * Composes and saves the collage behind the progress dialog.
 */
class CollageTask extends AsyncTask<Void, Void, Void> {
    private CollageSaveActivity activity;

    CollageTask(CollageSaveActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.showProgressDialog();
    }

    @Override
    protected Void doInBackground(Void... params) {
        activity.composeCollage();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.progressDialog.dismiss();
    }
}
