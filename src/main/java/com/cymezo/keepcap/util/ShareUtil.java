/*
 * Every share goes through one private helper, which builds a share service, sets its text and
 * image, and opens the share panel with the share string as title. The three public entry points
 * differ only in text, image and callback.
 */
package com.cymezo.keepcap.util;

import android.app.Activity;
import android.graphics.Bitmap;

import com.cymezo.keepcap.R;
import com.umeng.socialize.bean.CallbackConfig;
import com.umeng.socialize.controller.UMSocialService;

/**
 * Shares through the social SDK: a picture, the unlock post, and the recommendation of the app.
 */
public class ShareUtil {

    private static void share(Activity activity, String text, Bitmap image,
            CallbackConfig.ICallbackListener listener) {
        // A new service per call, so content from one share never carries into the next.
        UMSocialService service = new UMSocialService();
        service.setShareContent(text);
        service.setShareImage(image);
        service.openShare(activity, activity.getString(R.string.share), listener);
    }

    public static void doShare(Activity activity, String text, Bitmap image) {
        // With a null listener, the caller is never told whether the share went through.
        share(activity, text, image, null);
    }

    /**
     * The listener hears whether the post was made; DyeingActivity unlocks its colours on a
     * confirmed one.
     */
    public static void shareToUnlock(Activity activity, CallbackConfig.ICallbackListener listener) {
        // No image is attached; only the unlock text is shared, and the listener hears the
        // outcome.
        share(activity, activity.getString(R.string.share_to_unlock_content), null, listener);
    }

    public static void doRecommendToFriends(Activity activity) {
        share(activity, activity.getString(R.string.recommend_share_content), null, null);
    }
}
