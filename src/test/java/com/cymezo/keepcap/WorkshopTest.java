/*
 * Robolectric tests of the Workshop singleton on pictures built by picture(). Each test sets an
 * original bitmap and runs preprocess with the app resources, then reads the workspace parameters
 * or renders the workspace bitmap. Mood pools are compared with string arrays from the same
 * resources, and beauty and hair results are probed at fixed pixels of the face, hair and ground.
 * Saving is driven by Robolectric's external storage state and by symbolic links to /dev/full.
 */
package com.cymezo.keepcap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Workshop as the cameras and workspaces call it, on pictures with skin-toned ovals as faces. */
@RunWith(RobolectricTestRunner.class)
public class WorkshopTest {
    static final int MALE = Color.rgb(200, 170, 150);   // R-G 30: male, confident; age 39 - 2
    static final int FEMALE = Color.rgb(230, 160, 140); // R-G 70: female, confident

    /**
     * One instance serves all tests, so whatever a test leaves in it carries over; each test
     * therefore starts by setting a new original.
     */
    private final Workshop workshop = Workshop.getInstance();
    private Resources res;

    @Before
    public void setUp() {
        res = RuntimeEnvironment.getApplication().getResources();
    }

    /** A dark picture with a face oval of each given colour side by side, and dark hair over each. */
    static Bitmap picture(int... faces) {
        Bitmap bitmap = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Blue exceeds red in the ground, while both face colours have red well above green and
        // blue, so face pixels always differ from the ground.
        canvas.drawColor(Color.rgb(120, 160, 200));
        Paint paint = new Paint();
        // Without anti-aliasing the oval and hair edges stay pure colours, with no blended pixels
        // between them and the ground.
        paint.setAntiAlias(false);
        for (int i = 0; i < faces.length; i++) {
            // Centres the row of faces on x = 125: one face gives left 100 (100 to 150), two give
            // 65 and 135, and three give 30, 100 and 170, which still fit the 240-pixel width.
            float left = 100 + 70 * i - 35 * (faces.length - 1);
            paint.setColor(Color.rgb(20, 15, 10));
            // The hair band runs from y 5 to 30 and is drawn first, so the oval starting at y 25
            // covers the 5-pixel overlap.
            canvas.drawRect(left, 5, left + 50, 30, paint);
            paint.setColor(faces[i]);
            // A single face spans x 100 to 150 and y 25 to 95 and is centred on (125, 60), the
            // point the beauty checks probe.
            canvas.drawOval(new RectF(left, 25, left + 50, 95), paint);
        }
        return bitmap;
    }

    @Test
    public void preprocessPicksTheMoodPoolsOfTheFaces() {
        workshop.setOriginalBitmap(picture(MALE));
        workshop.preprocess(res);
        Workshop.Parameters params = workshop.getWorkspaceParameters();
        assertEquals(37, params.moodAge);
        assertArrayEquals(res.getStringArray(R.array.noun_section_1_5), params.moodNounPool);
        assertArrayEquals(res.getStringArray(R.array.adj_section_1), params.moodAdjPool);
        assertArrayEquals(res.getStringArray(R.array.mood_sentence_single_section_1), params.moodSentencePool);

        // params is not fetched again, so these checks expect preprocess to refill the same
        // Parameters object.
        workshop.setOriginalBitmap(picture(FEMALE));
        workshop.preprocess(res);
        assertArrayEquals(res.getStringArray(R.array.noun_section_3_4), params.moodNounPool);

        // With no faces the age is -1, the nouns come from mood_none and there are no adjective or
        // sentence pools.
        workshop.setOriginalBitmap(picture());
        workshop.preprocess(res);
        assertEquals(-1, params.moodAge);
        assertArrayEquals(res.getStringArray(R.array.mood_none), params.moodNounPool);
        assertNull(params.moodAdjPool);
        assertNull(params.moodSentencePool);

        // Two faces also give age -1, with a noun pool for the pair and the multi-face sentence
        // pool.
        workshop.setOriginalBitmap(picture(FEMALE, FEMALE));
        workshop.preprocess(res);
        assertEquals(-1, params.moodAge);
        assertArrayEquals(res.getStringArray(R.array.two_female), params.moodNounPool);
        assertArrayEquals(res.getStringArray(R.array.mood_sentence_multi), params.moodSentencePool);

        workshop.setOriginalBitmap(picture(MALE, FEMALE));
        workshop.preprocess(res);
        assertArrayEquals(res.getStringArray(R.array.two_mixed), params.moodNounPool);
    }

    @Test
    public void beautifyChangesTheFaceAndResetGivesTheOriginalBack() {
        Bitmap original = picture(MALE);
        workshop.setOriginalBitmap(original);
        workshop.preprocess(res);
        // Picks a mood from the pools that preprocess just filled, before autoBeautify and the
        // render.
        workshop.getWorkspaceParameters().selectMoodFromPool(true);

        workshop.autoBeautify();
        assertTrue(workshop.isWorkspaceParamNatural());
        workshop.updateWorkspaceBitmap();
        Bitmap result = workshop.getWorkspaceBitmap();
        // (125, 60) is the face centre, so the render must have changed the skin there.
        assertNotEquals(original.getPixel(100 + 25, 60), result.getPixel(100 + 25, 60));
        assertNotEquals(original.getPixel(15, 150), result.getPixel(20, 140)); // the mood panel

        workshop.resetBeautify();
        workshop.updateWorkspaceBitmap();
        // Both checks read result, the bitmap fetched before the reset, so they expect
        // updateWorkspaceBitmap to redraw into that same object; (230, 10) is ground to the right
        // of the hair.
        assertEquals(original.getPixel(100 + 25, 60), result.getPixel(100 + 25, 60));
        assertEquals(original.getPixel(230, 10), result.getPixel(230, 10));
    }

    @Test
    public void saveWritesAJpegInPicturesOnlyWhenStorageIsMountedAndTheWriteSucceeds() throws Exception {
        workshop.setOriginalBitmap(picture(MALE));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With storage mounted the save returns the written file's path; a save that fails or is
        // refused returns null.
        String path = workshop.saveWorkspaceBitmap(RuntimeEnvironment.getApplication());
        File file = new File(path);
        assertTrue(file.length() > 0);
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "KeepCap"), file.getParentFile());
        assertTrue(file.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));

        // A full card: each name that the next saves can take leads to /dev/full.
        for (int second = 0; second < 5; second++) {
            // The names cover this second and the next four, in the pattern checked above and with
            // Locale.US so the digits are ASCII. Whichever second the next save stamps, its target
            // is then a link to /dev/full, where writes fail for lack of space.
            File link = new File(file.getParentFile(), new SimpleDateFormat("'IMG_'yyyyMMdd_HHmmss'.jpg'", Locale.US)
                    .format(new Date(System.currentTimeMillis() + 1000 * second)));
            // The first save may already own one of these names, and createSymbolicLink throws if
            // the path exists.
            link.delete();
            Files.createSymbolicLink(link.toPath(), Paths.get("/dev/full"));
        }
        assertNull(workshop.saveWorkspaceBitmap(RuntimeEnvironment.getApplication()));
        assertEquals(res.getString(R.string.cannot_save_image), ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Unmounted storage also gives null.
        assertNull(workshop.saveWorkspaceBitmap(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void hairToolsAddAndRemoveDyedHair() {
        Bitmap original = picture(FEMALE);
        workshop.setOriginalBitmap(original);
        workshop.preprocess(res);
        // preprocessHair runs after preprocess, on the same original.
        workshop.preprocessHair();
        // hair is set directly on the parameters; only updateWorkspaceBitmap applies it.
        workshop.getWorkspaceParameters().hair = 3;
        workshop.updateWorkspaceBitmap();
        Bitmap result = workshop.getWorkspaceBitmap();
        // (125, 10) lies inside the hair band above the face.
        assertNotEquals(original.getPixel(125, 10), result.getPixel(125, 10)); // dyed hair
        // (220, 100) is ground, right of the face and below the hair.
        assertEquals(original.getPixel(220, 100), result.getPixel(220, 100));

        // No update call follows, so these checks expect the hair tools to redraw result
        // themselves. Adding a radius-6 area at (220, 100) colours the ground there, and removing
        // the same area restores it.
        workshop.addHairArea(220, 100, 6);
        assertNotEquals(original.getPixel(220, 100), result.getPixel(220, 100));
        workshop.removeHairArea(220, 100, 6);
        assertEquals(original.getPixel(220, 100), result.getPixel(220, 100));
        // Removing at the dyed point with radius 4 brings back the original hair colour.
        workshop.removeHairArea(125, 10, 4);
        assertEquals(original.getPixel(125, 10), result.getPixel(125, 10));
    }
}
