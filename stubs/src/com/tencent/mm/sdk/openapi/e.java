/*
 * Stand-in for the WeChat SDK's response to a request from WeChat, under its shipped name:
 * c_3 is the transaction of the request it answers, d the message.
 */
package com.tencent.mm.sdk.openapi;

public class e {
    public String c_3;
    public WXMediaMessage d;
}
