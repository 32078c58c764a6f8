/*
 * Inherits all WeChat callback handling unchanged from the Umeng social library's
 * WXCallbackActivity.
 */
package com.cymezo.keepcap.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
