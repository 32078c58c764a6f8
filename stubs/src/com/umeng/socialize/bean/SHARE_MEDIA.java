/* Stand-in for the Umeng social SDK's share platforms; GENERIC is Android's own share chooser. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    GENERIC
}
