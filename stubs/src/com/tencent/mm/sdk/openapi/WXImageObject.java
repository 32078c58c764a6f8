/* Stand-in for the WeChat SDK's image object: the path of the picture to hand over. */
package com.tencent.mm.sdk.openapi;

public class WXImageObject {
    public String imagePath;
}
