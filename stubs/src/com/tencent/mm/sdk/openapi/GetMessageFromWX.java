/*
 * Stand-in for the WeChat SDK's "get message from WeChat" exchange: the request read from the
 * extras WeChat starts the app with, and the response that answers it with a message.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class GetMessageFromWX {
    public static class Req {
        public String transaction;

        public Req(Bundle extras) {
            transaction = extras == null ? null : extras.getString("_wxapi_basereq_transaction");
        }
    }

    public static class Resp {
        // The transaction of the request it answers.
        public String transaction;
        public WXMediaMessage message;
    }
}
