package com.cymezo.keepcap.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens other apps, or their page in the app market.
 */
public class PackageUtil {

    /**
     * Starts the app of the given package, or opens its market page when it is not installed.
     */
    public static void openAppOrMarket(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // A null launch intent means the package is not installed or has no launcher activity.
        if (intent == null) {
            openMarket(context, packageName);
        } else {
            context.startActivity(intent);
        }
    }

    public static void openMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLog.log("PackageUtil", "No market for " + packageName);
        }
    }
}
