/* Stand-in for the Umeng social SDK's listeners: the post listener that hears how a share went. */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.CallbackConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {
    public interface SnsPostListener extends CallbackConfig.ICallbackListener {
        void onStart();

        // errorCode 200 means the platform confirmed the post.
        void onComplete(SHARE_MEDIA media, int errorCode, SocializeEntity entity);
    }
}
