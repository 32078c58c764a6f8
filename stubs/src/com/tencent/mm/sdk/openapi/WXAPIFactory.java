/*
 * Stand-in for the WeChat SDK's factory: every API it makes records into the same lists, so that
 * the registered app ids and the sent responses can be read back.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    public static final List<String> registeredApps = new ArrayList<String>();
    public static final List<GetMessageFromWX.Resp> sentResponses = new ArrayList<GetMessageFromWX.Resp>();

    /**
     * Context, appId and checkSignature are ignored; both methods always return true and never
     * reach WeChat.
     */
    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                registeredApps.add(id);
                return true;
            }

            public boolean sendResp(GetMessageFromWX.Resp response) {
                sentResponses.add(response);
                return true;
            }
        };
    }
}
