/*
 * Checks two parts of the WeChat hookup under Robolectric. First, a broadcast of WeChat's refresh
 * action leaves exactly one app id in WXAPIFactory.registeredApps once the main looper has run the
 * receiver. Second, WXEntryActivity is exported in the manifest and is not finishing after setup.
 */
package com.cymezo.keepcap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.cymezo.keepcap.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** WeChat's refresh broadcast registers the app; WeChat's callback screen opens. */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest {

    @Test
    public void refreshBroadcastRegistersTheApp() {
        // registeredApps is static and outlives each test, so it is emptied first; otherwise an
        // earlier registration would make the list longer than one.
        WXAPIFactory.registeredApps.clear();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // sendBroadcast only queues delivery on the main looper; idling it runs the receiver
        // before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        // Comparing against a one-element list means a second registration from the same broadcast
        // also fails the test.
        assertEquals(Arrays.asList("YOUR_WECHAT_APP_ID"), WXAPIFactory.registeredApps);
    }

    @Test
    public void entryActivityIsExportedForWeChatAndOpens() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                new ComponentName(RuntimeEnvironment.getApplication(), WXEntryActivity.class), 0).exported);
        // setup() drives create, start, post-create, resume and visible, so a finish call in any
        // of these steps would show here.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        assertFalse(activity.isFinishing());
    }
}
