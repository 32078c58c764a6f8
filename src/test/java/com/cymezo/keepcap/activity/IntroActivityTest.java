/*
 * Robolectric tests of the intro and note pagers. Each page is an ImageView whose top-left pixel
 * colour tells which page is showing, swipes are faked with touch events, and a tap finishes the
 * intro only on its last page.
 */
package com.cymezo.keepcap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.cymezo.keepcap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    static ImageView page(Activity activity) {
        // Idles the main looper first, so fragment changes from the last swipe are committed
        // before the lookup.
        ShadowLooper.idleMainLooper();
        return (ImageView) activity.getFragmentManager().findFragmentById(R.id.pages).getView();
    }

    static int colour(ImageView page) {
        return ((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(0, 0);
    }

    static void swipeLeft(Activity activity) {
        long t = SystemClock.uptimeMillis();
        // A 300-pixel leftward drag from x 400 to 100 at y 300, within 20 ms.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 250, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    @Test
    public void introPagesTurnBySwipeAndATapOnTheLastCloses() {
        IntroActivity intro = Robolectric.setupActivity(IntroActivity.class);
        assertEquals(0xffe57373, colour(page(intro)));
        // A tap on the first page leaves the intro open.
        page(intro).performClick();
        assertFalse(intro.isFinishing());

        swipeLeft(intro);
        assertEquals(0xff81c784, colour(page(intro)));
        swipeLeft(intro);
        assertEquals(0xff64b5f6, colour(page(intro)));
        swipeLeft(intro); // no page after the last
        assertEquals(0xff64b5f6, colour(page(intro)));
        page(intro).performClick();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void noteShowsTheNoteScreenPages() {
        NoteActivity note = Robolectric.setupActivity(NoteActivity.class);
        assertEquals(0xffffb74d, colour(page(note)));
        // The note screen turns its pages the same way.
        swipeLeft(note);
        assertEquals(0xffba68c8, colour(page(note)));
    }
}
