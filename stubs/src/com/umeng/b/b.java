/*
 * Stand-in for the Umeng update check under its shipped name: a(context) would look for a newer
 * version; here it only logs that it was asked.
 */
package com.umeng.b;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class b {
    public static void a(Context context) {
        MobclickAgent.onEvent(context, "updateCheck");
    }
}
