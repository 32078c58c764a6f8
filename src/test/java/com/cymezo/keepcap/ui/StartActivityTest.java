/*
 * Checks the launcher screen. On a launch where "version" in settingsPrefs is not yet "2.3.0", it
 * stores that value and shows the three-page intro flow. Reaching the last page and tapping it
 * starts HomeActivity flagged as coming from the splash. Later launches show the splash image and
 * start home after a one-second delay. With the "mode" extra 1, the pager shows regardless of the
 * stored version, and its last page just closes the screen.
 */
package com.cymezo.keepcap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cymezo.keepcap.activity.HomeActivity;
import com.cymezo.keepcap.app.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** The launcher shows the intro pager on the first launch of 2.3.0, later the splash. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * A 280 px leftward movement within 20 ms, fast and long enough for the flow to step one page
     * forward.
     */
    static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 20, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 20, 100, 0));
    }

    /** Swipes to the last intro page and taps it. */
    static void finishPager(StartActivity activity) {
        // Two swipes move the flow from page 0 to page 2, the last.
        swipeLeft(activity.getViewFlow());
        swipeLeft(activity.getViewFlow());
        assertEquals(2, activity.getViewFlow().getCurrentPosition());
        // Clicking the flow's child at index 0 is what ends the pager in both tests below.
        activity.getViewFlow().getChildAt(0).performClick();
    }

    static void assertStartsHome(StartActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(HomeActivity.EXTRA_FROM_SPLASH, false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunchShowsThePagerAndLaterLaunchesTheSplash() {
        StartActivity first = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The first launch stores the version, so the second build in this test sees it and shows
        // the splash instead.
        assertEquals("2.3.0", MyApplication.settingsPrefs.getString("version", ""));
        assertTrue(first.getViewFlow().isShown());
        assertFalse(first.getSplashImage().isShown());
        finishPager(first);
        assertStartsHome(first);

        StartActivity later = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertFalse(later.getViewFlow().isShown());
        assertTrue(later.getSplashImage().isShown());
        ShadowActivity shadow = shadowOf(later);
        // The splash waits exactly 1000 ms: nothing has started at 990 ms, and home starts 10 ms
        // later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(990));
        assertNull(shadow.getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertStartsHome(later);
    }

    @Test
    public void modeOneShowsThePagerWithoutTheVersionCheckAndItsLastPageCloses() {
        // The stored version would normally mean the splash, so a pager here shows that mode 1
        // skips the check.
        MyApplication.settingsPrefs.edit().putString("version", "2.3.0").commit();
        Intent intent = new Intent().putExtra("mode", 1);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        assertTrue(activity.getViewFlow().isShown());
        assertFalse(activity.getSplashImage().isShown());
        finishPager(activity);
        // In mode 1 the last page closes the screen without starting home.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
