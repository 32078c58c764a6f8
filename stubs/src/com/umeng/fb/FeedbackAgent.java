/*
 * Stand-in for the Umeng feedback SDK: a plain dialog with a text field; the text sent is
 * written to the log, since no feedback server can be reached here.
 */
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

public class FeedbackAgent {
    private final Context mContext;

    public FeedbackAgent(Context context) {
        mContext = context;
    }

    public void startFeedbackActivity() {
        final EditText text = new EditText(mContext);
        new AlertDialog.Builder(mContext)
                .setTitle("Feedback")
                .setView(text)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("FeedbackAgent", "feedback: " + text.getText());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
