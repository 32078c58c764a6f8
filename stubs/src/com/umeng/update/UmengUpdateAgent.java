/*
 * Stand-in for the Umeng update SDK (not served by any registry here): update(context) would
 * look for a newer version; here it only logs that it was asked.
 */
package com.umeng.update;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UmengUpdateAgent {
    public static void update(Context context) {
        MobclickAgent.onEvent(context, "updateCheck");
    }
}
