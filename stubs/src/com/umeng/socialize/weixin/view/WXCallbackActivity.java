/*
 * Stand-in for Umeng social's WeChat callback screen, which WeChat opens after a share: a plain
 * activity, since no WeChat answer reaches the app here.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
