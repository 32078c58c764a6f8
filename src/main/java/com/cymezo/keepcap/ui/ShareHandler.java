/*
 * Every message gets the same handling, whatever its what or arg values. The activity's
 * backPressed flag is read only here, so a back press during saving takes effect once saving
 * reports in.
 */
package com.cymezo.keepcap.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cymezo.keepcap.R;

/**
 * Told by the layout capture when the picture is saved: hides the progress bar, offers the
 * preview in the status text, and closes the screen if back was pressed meanwhile.
 */
class ShareHandler extends Handler {
    private ShareImageActivity activity;

    ShareHandler(ShareImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.getProgressBar().setVisibility(View.GONE);
        activity.getStatusView().setText(R.string.btn_preview);
        if (activity.backPressed) {
            activity.finish();
        }
    }
}
