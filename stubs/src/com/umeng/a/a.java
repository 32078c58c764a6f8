/*
 * Stand-in for the Umeng analytics session calls under their shipped names: a(context) when a
 * screen pauses, b(context) when it resumes, c(context) when it is created. Logged only.
 */
package com.umeng.a;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class a {
    public static void a(Context context) {
        MobclickAgent.onPageEnd(context);
    }

    public static void b(Context context) {
        MobclickAgent.onPageStart(context);
    }

    public static void c(Context context) {
        MobclickAgent.onEvent(context, "create " + context.getClass().getSimpleName());
    }
}
