/*
 * Stand-in for the older Umeng feedback agent under its shipped name: e() opens the same plain
 * feedback dialog as FeedbackAgent.
 */
package com.umeng.fb;

import android.content.Context;

public class c_2 extends FeedbackAgent {
    public c_2(Context context) {
        super(context);
    }

    public void e() {
        startFeedbackActivity();
    }
}
