/*
 * Checks that the collage screen lists the photo paths it is given, lets a drag reorder the rows,
 * and passes the new order on when saving. Three 360×120 solid photos (red, green, blue) go in
 * through the "bitmapList" extra. Loading only starts after a window-focus change. The drag is a
 * long press, ten moves and a release, each followed by advancing the main looper so the list's
 * handlers run in order.
 */
package com.cymezo.keepcap.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.cymezo.keepcap.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The chosen photos show in order, a drag reorders them and save goes on with that order. */
@RunWith(RobolectricTestRunner.class)
public class ImageCollageActivityTest {

    @Before
    public void setUp() {
        TestPhotos.setUp();
    }

    /**
     * Vertical centre of a row in list coordinates, used as the touch y so each event lands inside
     * that row; a row spanning 0..120 gives 60.
     */
    private static float middle(View row) {
        return (row.getTop() + row.getBottom()) / 2f;
    }

    @Test
    public void aDragReordersThePhotosAndSaveKeepsTheOrder() throws Exception {
        File dir = TestPhotos.dcim("Camera");
        String red = TestPhotos.write(new File(dir, "r.jpg"), 360, 120, Color.RED);
        String green = TestPhotos.write(new File(dir, "g.jpg"), 360, 120, Color.GREEN);
        String blue = TestPhotos.write(new File(dir, "b.jpg"), 360, 120, Color.BLUE);
        Intent intent = new Intent().putStringArrayListExtra("bitmapList",
                new ArrayList<String>(Arrays.asList(red, green, blue)));
        ActivityController<ImageCollageActivity> controller =
                Robolectric.buildActivity(ImageCollageActivity.class, intent).setup();
        // Loading starts when the window first gets focus.
        controller.windowFocusChanged(true);
        ImageCollageActivity activity = controller.get();
        ListView list = (ListView)activity.findViewById(R.id.imagesListView);
        int[] colors = { Color.RED, Color.GREEN, Color.BLUE };
        // Each row bitmap comes back 320 px wide from a 360 px photo, so the screen rescales rows;
        // (160, 50) lies inside the colour fill either way.
        for (int i = 0; i < 3; i++) {
            Bitmap row = (Bitmap)list.getAdapter().getItem(i);
            assertEquals(320, row.getWidth());
            TestPhotos.assertColor(colors[i], row.getPixel(160, 50));
        }

        // A long press on the first row, dragged to the last.
        float from = middle(list.getChildAt(0)), to = middle(list.getChildAt(2));
        // All events of one gesture share this down time, which MotionEvent uses to tie the moves
        // and the release to the press.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, from, 0));
        // Waiting past the long-press timeout is what turns the press into a drag; without it the
        // moves below would only scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        for (int step = 1; step <= 10; step++) {
            long now = SystemClock.uptimeMillis();
            // Step 10 lands exactly on the target row's centre; from 60 to 300, step 5 gives 180.
            list.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, 100, from + (to - from) * step / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        long up = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, 100, to, 0));
        // The drop animates frame by frame, each frame posting the next: the clock moves between them.
        for (int frame = 0; frame < 60; frame++) {
            // Advancing the clock by one frame before each task lets every posted animation frame
            // see time pass, so the 60 frames cover about 960 ms.
            SystemClock.sleep(16);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Red moved from row 0 to row 2, so green shifts up to row 0 and blue to row 1.
        TestPhotos.assertColor(Color.GREEN, ((Bitmap)list.getAdapter().getItem(0)).getPixel(160, 50));
        TestPhotos.assertColor(Color.RED, ((Bitmap)list.getAdapter().getItem(2)).getPixel(160, 50));

        activity.findViewById(R.id.savecollage).performClick();
        Intent save = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollageSaveActivity.class.getName(), save.getComponent().getClassName());
        // The save intent carries the original path strings in the reordered sequence, not the
        // bitmaps.
        assertEquals(Arrays.asList(green, blue, red), save.getStringArrayListExtra("bitmapList"));
    }
}
