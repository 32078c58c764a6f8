/*
 * Stand-in for the WeChat SDK's request read from the extras WeChat starts the app with, under
 * its shipped name: a is the request's transaction.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class d {
    public String a;

    public d(Bundle extras) {
        a = extras == null ? null : extras.getString("_wxapi_basereq_transaction");
    }
}
