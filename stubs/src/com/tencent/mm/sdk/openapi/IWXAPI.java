/*
 * Stand-in for the WeChat SDK (not served by any registry here): the API records the app
 * registration and the responses it is sent; nothing reaches WeChat.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    // Sends a response to WeChat's request; true when handed on.
    boolean sendResp(GetMessageFromWX.Resp response);
}
