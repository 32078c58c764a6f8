package com.cymezo.keepcap.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Registers the app with WeChat by its app id when the broadcast is received.
 * 
 */
public class AppRegister extends BroadcastReceiver {
  /**
   * Registration runs on every broadcast received and keeps no state between calls.
   */
  public void onReceive(Context context, Intent intent) {
    WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true).registerApp("YOUR_WECHAT_APP_ID");
  }
}
