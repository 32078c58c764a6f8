/*
 * Stand-in for the older Umeng analytics calls under their shipped names: a(context, id, label)
 * logs an event, c(context) asks for the online settings (nothing to fetch here). Logged only.
 */
package com.umeng.a;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class a_2 {
    public static void a(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }

    public static void c(Context context) {
        MobclickAgent.onEvent(context, "updateOnlineConfig");
    }
}
