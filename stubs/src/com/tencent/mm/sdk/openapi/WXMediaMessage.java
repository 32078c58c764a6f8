/* Stand-in for the WeChat SDK's media message: the fields the app sets. */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public Object mediaObject;
    public String description;
}
