/* Stand-in for the Umeng social SDK's share record: the text and the image that were offered. */
package com.umeng.socialize.bean;

import android.net.Uri;

public class SocializeEntity {
    public final String text;
    public final Uri image;

    public SocializeEntity(String text, Uri image) {
        this.text = text;
        this.image = image;
    }
}
