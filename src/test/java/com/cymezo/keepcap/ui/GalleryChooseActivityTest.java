/*
 * Robolectric tests of GalleryChooseActivity over photos that setUp writes into two DCIM albums.
 * With the selection panel closed, one tap returns that photo's path and finishes the activity.
 * With the panel open, taps collect photos into the selected container across albums: a 4:1 photo
 * is refused, fewer than two are refused on next, and at most six are kept. Closing the panel
 * again clears every pick, including the ones made in other albums.
 */
package com.cymezo.keepcap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.cymezo.keepcap.R;
import com.cymezo.keepcap.entity.AlbumItem;
import com.cymezo.keepcap.entity.PhotoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Albums and photos come from the media store; one photo is returned or 2 to 6 go on. */
@RunWith(RobolectricTestRunner.class)
public class GalleryChooseActivityTest {
    /**
     * Holds the paths of p1 to p7 in order. The test expects a_wide to be first in the grid, so
     * grid position n (n >= 1) is photos.get(n - 1).
     */
    private final List<String> photos = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        TestPhotos.setUp();
        // Camera: a photo 4:1 wide (refused), then seven of 4:3.
        TestPhotos.write(new File(TestPhotos.dcim("Camera"), "a_wide.jpg"), 400, 100, Color.RED);
        for (int i = 1; i <= 7; i++) {
            photos.add(TestPhotos.write(new File(TestPhotos.dcim("Camera"), "p" + i + ".jpg"), 200, 150, Color.GRAY));
        }
        TestPhotos.write(new File(TestPhotos.dcim("Trips"), "t.jpg"), 150, 200, Color.BLUE);
    }

    private static void tap(GridView grid, int position) {
        // The item view comes from the adapter, and the click passes the position as the id too.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void oneTapReturnsThePhoto() {
        GalleryChooseActivity activity = Robolectric.buildActivity(GalleryChooseActivity.class).setup().get();
        GridView grid = activity.getGridView();
        // 8 items: the one wide photo plus the seven 4:3 ones, with Trips kept out of the Camera
        // grid.
        assertEquals(8, grid.getAdapter().getCount());

        tap(grid, 3);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Position 3 is p3, which is photos.get(2), returned in the "pic" extra.
        assertEquals(photos.get(2), shadowOf(activity).getResultIntent().getStringExtra("pic"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withThePanelOpenTwoToSixValidPhotosGoToTheCollage() {
        GalleryChooseActivity activity = Robolectric.buildActivity(GalleryChooseActivity.class).setup().get();
        GridView grid = activity.getGridView();
        LinearLayout selected = (LinearLayout)activity.findViewById(R.id.selectedContainer);
        activity.findViewById(R.id.toggleImage).performClick();

        // Position 0 is the 400 x 100 photo, which brings the select_small toast and is not added.
        tap(grid, 0);
        assertEquals(activity.getString(R.string.select_small), ShadowToast.getTextOfLatestToast());
        tap(grid, 1);
        activity.findViewById(R.id.nextUpload).performClick();
        // With only one photo picked, next is refused with the toast.
        assertEquals(activity.getString(R.string.upload_at_least_2_photos), ShadowToast.getTextOfLatestToast());
        for (int i = 2; i <= 7; i++) {
            tap(grid, i);
        }
        // Positions 2 to 7 are six more tries. Only the first five are kept, so six photos are
        // picked in all, and the last try brings the select_max_5 toast.
        assertEquals(activity.getString(R.string.select_max_5), ShadowToast.getTextOfLatestToast());
        assertEquals(6, selected.getChildCount());

        activity.findViewById(R.id.nextUpload).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageCollageActivity.class.getName(), next.getComponent().getClassName());
        // Positions 1 to 6 are photos p1 to p6, passed on to ImageCollageActivity in pick order.
        assertEquals(photos.subList(0, 6), next.getStringArrayListExtra("bitmapList"));

        activity.findViewById(R.id.albumsBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The albums button turns the grid into a list of albums, Camera first and then Trips.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Camera", ((AlbumItem)grid.getAdapter().getItem(0)).getName());
        assertEquals("Trips", ((AlbumItem)grid.getAdapter().getItem(1)).getName());
    }

    @Test
    public void closingThePanelClearsWhatWasPickedInEveryAlbum() {
        GalleryChooseActivity activity = Robolectric.buildActivity(GalleryChooseActivity.class).setup().get();
        GridView grid = activity.getGridView();
        activity.findViewById(R.id.toggleImage).performClick();
        for (int i = 1; i <= 3; i++) {
            tap(grid, i);
        }
        activity.findViewById(R.id.albumsBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening Trips at album position 1 shows its one photo, and picking it makes four picks
        // across two albums.
        tap(grid, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grid.getAdapter().getCount());
        tap(grid, 0);
        assertEquals(4, activity.getSelectedContainer().getChildCount());

        // Closing the panel empties the container and unmarks the Trips photo. After cameraBtn,
        // the grid again holds eight items, and none of them is still selected.
        activity.findViewById(R.id.toggleImage).performClick();
        assertEquals(0, activity.getSelectedContainer().getChildCount());
        assertFalse(((PhotoItem)grid.getAdapter().getItem(0)).isSelected());
        activity.findViewById(R.id.cameraBtn).performClick();
        for (int i = 0; i < 8; i++) {
            assertFalse(((PhotoItem)grid.getAdapter().getItem(i)).isSelected());
        }
    }
}
