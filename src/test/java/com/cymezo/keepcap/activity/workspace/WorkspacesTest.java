/*
 * Robolectric tests that drive the beauty, beauty-parameter, mood and dyeing activities on a drawn
 * 240 x 320 picture and check what they show, which tips and wait dialogs appear, and what they
 * start or return. Every test first puts the original into the shared Workshop singleton, opens an
 * activity, and then reads the workspace bitmap and parameters back from the same Workshop.
 * Because the workspaces finish their work through posts to the main looper, open and settle keep
 * idling that looper until no ProgressDialog is showing. Synthetic MotionEvents stand in for the
 * user's touches. assertDone checks the save path, and shareToUnlock with UMSocialService's
 * reported code checks how the dyeing colour panel gets unlocked.
 */
package com.cymezo.keepcap.activity.workspace;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cymezo.keepcap.R;
import com.cymezo.keepcap.Workshop;
import com.cymezo.keepcap.activity.BeautyParamActivity;
import com.cymezo.keepcap.activity.DoneActivity;
import com.cymezo.keepcap.activity.camera.BeautyCamActivity;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

/** The beauty, parameter, mood and dyeing workspaces on drawn pictures: a skin-toned oval is a face. */
@RunWith(RobolectricTestRunner.class)
public class WorkspacesTest {
    /**
     * The same singleton is used by every open in a test, so parameters committed in one activity
     * are what the next one reads.
     */
    private final Workshop workshop = Workshop.getInstance();
    /**
     * Built once per test instance with the face drawn, so pixel comparisons against the workspace
     * bitmap refer to the same drawing.
     */
    private final Bitmap original = picture(true);

    @Before
    public void setUp() {
        // Saving goes to the public Pictures folder, which assertDone checks, so external storage
        // must report as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Blue ground, dark hair and, when asked, a face below it. */
    static Bitmap picture(boolean face) {
        // Layout in pixels: the hair fills x 70..170, y 40..90, and the oval spans x 70..170, y
        // 80..220, drawn after the hair so it covers the hair's lower 10 rows. So (120, 150) is
        // the oval's centre, (120, 60) is hair, and (20, 300) is blue ground.
        Bitmap bitmap = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 80, 200));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(20, 15, 10));
        canvas.drawRect(70, 40, 170, 90, paint);
        paint.setColor(Color.rgb(200, 170, 150));
        if (face) canvas.drawOval(new RectF(70, 80, 170, 220), paint);
        return bitmap;
    }

    /** Starts the workspace on the picture and runs the main looper until no wait dialog shows. */
    <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        // setup() takes the activity through create, start and resume before the wait loop begins.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Allows up to 6000 rounds of 10 ms, about a minute, before failing. It returns at once if no
     * ProgressDialog was ever shown, and dialogs that were already dismissed do not count as
     * waiting.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 6000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean waiting = false;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                waiting |= dialog instanceof ProgressDialog && dialog.isShowing();
            }
            if (!waiting) return;
            Thread.sleep(10);
        }
        fail("still waiting");
    }

    static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0 and there is no meta state; x and y are in the
        // view's own coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static Bitmap shown(ImageView view) {
        // Assumes the ImageView holds a BitmapDrawable and throws ClassCastException otherwise.
        // Callers compare the result with assertSame, so object identity matters, not just equal
        // pixels.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    static String tip() {
        // Assumes the tip is the most recently shown dialog and that the first child of its
        // content frame is a TextView.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    static TextView indicator(Activity param) {
        return param.findViewById(R.id.parameter_indicator);
    }

    static String waitMessage(int index) {
        // The shown-dialog list is in show order and keeps growing through a test, so index 0 is
        // the first dialog shown. The cast fails if the dialog at that index is not a
        // ProgressDialog.
        return shadowOf((ProgressDialog) ShadowDialog.getShownDialogs().get(index)).getMessage().toString();
    }

    void assertDone(Activity workspace, int source) {
        // source is what DoneActivity.KEY_SOURCE should carry, with -1 when it is absent. The
        // tests pass 0 for beauty, 1 for mood and 2 for dyeing. The name must look like IMG_
        // followed by 8 digits, an underscore, 6 digits and .jpg, and the file must be non-empty.
        workspace.findViewById(R.id.save).performClick();
        Intent done = shadowOf(workspace).getNextStartedActivity();
        assertEquals(DoneActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(source, done.getIntExtra(DoneActivity.KEY_SOURCE, -1));
        File file = new File(done.getStringExtra(DoneActivity.EXTRA_IMAGE_PATH));
        assertTrue(file.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg") && file.length() > 0);
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "KeepCap"), file.getParentFile());
    }

    @Test
    public void beautyWorkspaceBeautifiesComparesAndSaves() throws Exception {
        workshop.setOriginalBitmap(original);
        BeautyActivity beauty = open(BeautyActivity.class, null);
        // The first dialog shown on opening is the preprocessing wait.
        assertEquals(beauty.getString(R.string.task_preprocessing_wait), waitMessage(0));
        CheckBox natural = beauty.findViewById(R.id.beautify);
        assertTrue(natural.isChecked() && workshop.isWorkspaceParamNatural());
        // Natural beautify starts checked and changes the face centre at (120, 150). Unchecking it
        // restores exactly the original pixel there.
        assertNotEquals(original.getPixel(120, 150), workshop.getWorkspaceBitmap().getPixel(120, 150));
        assertEquals(beauty.getString(R.string.tip_natural_beautify), tip());
        natural.performClick();
        settle();
        assertEquals(original.getPixel(120, 150), workshop.getWorkspaceBitmap().getPixel(120, 150));

        View toolbox = beauty.findViewById(R.id.toolbox);
        // The toolbox starts moved down by its own height. After a click on manual and a second of
        // looper time, it has moved back to 0.
        assertEquals(toolbox.getHeight(), toolbox.getTranslationY(), 0);
        beauty.findViewById(R.id.manual).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, toolbox.getTranslationY(), 0);

        ImageView image = beauty.findViewById(R.id.image);
        View compare = beauty.findViewById(R.id.compare);
        // Holding compare swaps in the very original bitmap object, and releasing it puts back the
        // workspace bitmap object.
        touch(compare, ACTION_DOWN, 1, 1);
        assertSame(workshop.getOriginalBitmap(), shown(image));
        touch(compare, ACTION_UP, 1, 1);
        assertSame(workshop.getWorkspaceBitmap(), shown(image));

        assertDone(beauty, 0);
        beauty.findViewById(R.id.shoot).performClick();
        assertEquals(BeautyCamActivity.class.getName(),
                shadowOf(beauty).getNextStartedActivity().getComponent().getClassName());
        assertTrue(beauty.isFinishing());

        // With no oval drawn, the face and smile tools are disabled, while tone, which needs no
        // face, stays enabled.
        workshop.setOriginalBitmap(picture(false));
        BeautyActivity noFace = open(BeautyActivity.class, null);
        assertEquals(noFace.getString(R.string.tip_no_face_detected), tip());
        assertFalse(noFace.findViewById(R.id.tool_face).isEnabled());
        assertFalse(noFace.findViewById(R.id.tool_smile).isEnabled());
        assertTrue(noFace.findViewById(R.id.tool_tone).isEnabled());
    }

    @Test
    public void beautyParameterPreviewsAndCommitsOnOk() throws Exception {
        workshop.setOriginalBitmap(original);
        BeautyActivity beauty = open(BeautyActivity.class, null);
        // Each tool's position in this array is the param type it sends, so requests[0] is the
        // left eye and requests[7] is the tone.
        int[] tools = {R.id.tool_left_eye, R.id.tool_right_eye, R.id.tool_face, R.id.tool_mouth,
                R.id.tool_nose, R.id.tool_skin, R.id.tool_smile, R.id.tool_tone};
        Intent[] requests = new Intent[tools.length];
        for (int type = 0; type < tools.length; type++) {
            beauty.findViewById(tools[type]).performClick();
            // Reading the next started-for-result intent consumes it, so each click's request is
            // taken before the next click.
            requests[type] = shadowOf(beauty).getNextStartedActivityForResult().intent;
            assertEquals(type, requests[type].getIntExtra(BeautyParamActivity.EXTRA_PARAM_TYPE, -1));
        }

        BeautyParamActivity param = open(BeautyParamActivity.class, requests[0]);
        assertEquals(param.getString(R.string.tip_swipe), tip());
        assertEquals("L eye +1", indicator(param).getText().toString());
        View image = param.findViewById(R.id.image);
        // The drag moves 2 * 32 = 64 px to the right. The test expects one step per 32 px, so the
        // value goes from +1 to +3.
        touch(image, ACTION_DOWN, 10, 50);
        touch(image, ACTION_MOVE, 10 + 2 * 32, 50);
        touch(image, ACTION_UP, 10 + 2 * 32, 50);
        settle();
        assertEquals("L eye +3", indicator(param).getText().toString());
        View slider = param.findViewById(R.id.value_slider);
        // A tap at the slider's right end sets the value to its top, +5.
        touch(slider, ACTION_DOWN, slider.getWidth(), 5);
        touch(slider, ACTION_UP, slider.getWidth(), 5);
        settle();
        assertEquals("L eye +5", indicator(param).getText().toString());
        ((ViewGroup) indicator(param).getParent()).getChildAt(0).performClick(); // cancel
        // Cancel gives RESULT_CANCELED and finishes, and the committed leftEye stays 1 although
        // the preview reached +5.
        assertEquals(RESULT_CANCELED, shadowOf(param).getResultCode());
        assertTrue(param.isFinishing());
        assertEquals(1, workshop.getWorkspaceParameters().leftEye, 0);

        param = open(BeautyParamActivity.class, requests[7]);
        RadioGroup categories = param.findViewById(R.id.categories);
        // The six tone categories start with id 1 checked.
        assertEquals(6, categories.getChildCount());
        assertEquals(1, categories.getCheckedRadioButtonId());
        // The count is taken before the click, so the apply wait dialog that the click shows sits
        // at that index.
        int dialogs = ShadowDialog.getShownDialogs().size();
        categories.getChildAt(3).performClick();
        settle();
        assertEquals(param.getString(R.string.apply_change_wait), waitMessage(dialogs));
        assertEquals("Japan +5", indicator(param).getText().toString());
        param.findViewById(R.id.ok).performClick();
        assertEquals(RESULT_OK, shadowOf(param).getResultCode());
        // Choosing category child 3 and pressing OK commits toneType 3.
        assertEquals(3, workshop.getWorkspaceParameters().toneType);
        // Passing the OK result back to the beauty activity unchecks its beautify box.
        shadowOf(beauty).receiveResult(requests[7], RESULT_OK, null);
        assertFalse(((CheckBox) beauty.findViewById(R.id.beautify)).isChecked());
    }

    @Test
    public void moodWorkspaceDrawsTheCaptionAndPicksAgain() throws Exception {
        workshop.setOriginalBitmap(original);
        MoodActivity mood = open(MoodActivity.class, null);
        Workshop.Parameters params = workshop.getWorkspaceParameters();
        String caption = params.getMood() + params.getMoodSentence();
        assertFalse(params.getMood().isEmpty());
        Bitmap result = workshop.getWorkspaceBitmap();
        // (20, 300) is blue ground, so a change there shows that the caption was drawn over the
        // picture.
        assertNotEquals(original.getPixel(20, 300), result.getPixel(20, 300));
        int[] before = new int[240 * 320];
        int[] after = new int[240 * 320];
        // The same bitmap object is read again later, so the test expects a new pick to redraw in
        // place.
        result.getPixels(before, 0, 240, 0, 0, 240, 320);

        View again = ((ViewGroup) mood.findViewById(R.id.toolbar)).getChildAt(0);
        // The pick can repeat, so again, the toolbar's first child, is clicked up to 40 times
        // until the mood plus sentence differs.
        for (int i = 0; i < 40 && caption.equals(params.getMood() + params.getMoodSentence()); i++) {
            again.performClick();
        }
        assertNotEquals(caption, params.getMood() + params.getMoodSentence());
        result.getPixels(after, 0, 240, 0, 0, 240, 320);
        assertFalse(java.util.Arrays.equals(before, after));
        assertDone(mood, 1);
    }

    @Test
    public void dyeingWorkspaceDyesPaintsAndUnlocksOnAConfirmedShare() throws Exception {
        workshop.setOriginalBitmap(original);
        DyeingActivity dyeing = open(DyeingActivity.class, null);
        // Index 1 is the second dialog shown after opening, the segmentation wait.
        assertEquals(dyeing.getString(R.string.task_segmentation_wait), waitMessage(1));
        assertEquals(dyeing.getString(R.string.tip_dyeing_tool), tip());
        RadioGroup colors = dyeing.findViewById(R.id.colors);
        // Buttons are listed by colour index in child order, and only the first six are unlocked.
        assertPanel(colors, new int[] {0, 1, 2, 3, 6, 8, 4, 5, 7, 9, 10, 11}, 6);
        assertEquals(2, colors.getCheckedRadioButtonId());
        Bitmap result = workshop.getWorkspaceBitmap();
        // (120, 60) is hair, so it is dyed on open. Choosing colour 0 then redyes that pixel in
        // place.
        int dyed = result.getPixel(120, 60);
        assertNotEquals(original.getPixel(120, 60), dyed);
        colors.getChildAt(0).performClick();
        assertNotEquals(dyed, result.getPixel(120, 60));

        ImageView image = dyeing.findViewById(R.id.image);
        View magnifier = dyeing.findViewById(R.id.magnifier);
        // Each point is 10% of the view's width and height. The test expects this to map to the
        // same fraction of the 240 x 320 bitmap, which gives (24, 32), and (48, 32) for twice x.
        float x = image.getWidth() * 0.1f, y = image.getHeight() * 0.1f;
        touch(image, ACTION_DOWN, x, y);
        touch(image, ACTION_MOVE, 2 * x, y);
        // The magnifier shows while dragging, moves to a positive X within a second of looper
        // time, and hides on release.
        assertEquals(View.VISIBLE, magnifier.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(magnifier.getTranslationX() > 0);
        touch(image, ACTION_UP, 2 * x, y);
        assertEquals(View.INVISIBLE, magnifier.getVisibility());
        assertNotEquals(original.getPixel(24, 32), result.getPixel(24, 32));
        assertNotEquals(original.getPixel(48, 32), result.getPixel(48, 32));
        // A single tap with the rubber restores the original pixel at (24, 32).
        dyeing.findViewById(R.id.rubber).performClick();
        touch(image, ACTION_DOWN, x, y);
        touch(image, ACTION_UP, x, y);
        assertEquals(original.getPixel(24, 32), result.getPixel(24, 32));

        View slider = dyeing.findViewById(R.id.value_slider);
        // While the slider is held the radius reads 10, and it becomes 16 only when the slider is
        // released.
        touch(slider, ACTION_DOWN, slider.getWidth(), 5);
        assertEquals(10, dyeing.getBrushRadius());
        touch(slider, ACTION_UP, slider.getWidth(), 5);
        assertEquals(16, dyeing.getBrushRadius());

        // Without a confirmed share, the panel stays the same: six unlocked buttons in the same
        // order.
        shareToUnlock(dyeing, colors.getChildAt(6));
        assertPanel(colors, new int[] {0, 1, 2, 3, 6, 8, 4, 5, 7, 9, 10, 11}, 6);
        // The finally block resets the code to NOT_CONFIRMED so that a confirmed share does not
        // leak into later tests.
        UMSocialService.reportCode(200);
        try {
            shareToUnlock(dyeing, colors.getChildAt(6));
        } finally {
            UMSocialService.reportCode(UMSocialService.NOT_CONFIRMED);
        }
        // After a confirmed share, all twelve buttons are unlocked and the panel is in plain index
        // order 0 to 11.
        assertPanel(colors, new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11}, 12);
        assertDone(dyeing, 2);

        // Dialogs shown up to here are skipped, so only those from the reopened dyeing workspace
        // are checked; none of them is a wait dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        open(DyeingActivity.class, null);
        for (int i = shown; i < ShadowDialog.getShownDialogs().size(); i++) {
            assertFalse(ShadowDialog.getShownDialogs().get(i) instanceof ProgressDialog);
        }
    }

    /** Runs the main looper, then again once a worker has posted to it (or a second has passed). */
    static void awaitWorker() throws InterruptedException {
        // Polls up to 100 times, 10 ms apart, while the looper is idle, which ends when a worker
        // posts or after about a second. The last idle then runs what was posted.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void leavingWhileAWorkerRunsClosesItsDialogAndShowsNoOther() throws Exception {
        // The dyeing workspace is left while it preprocesses, before its hair segmentation.
        workshop.setOriginalBitmap(original);
        // Only create() runs, so the latest dialog is the wait dialog shown during creation.
        ActivityController<DyeingActivity> dyeing = Robolectric.buildActivity(DyeingActivity.class).create();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        dyeing.destroy();
        assertFalse(wait.isShowing());
        awaitWorker();
        // After the worker finishes, no newer dialog has been shown, so the finished worker opened
        // nothing after the destroy.
        assertSame(wait, ShadowDialog.getLatestDialog());

        // The beauty workspace, with auto-beautify off, is left while its natural beautify
        // preprocesses.
        workshop.setOriginalBitmap(original);
        // With auto-beautify off, natural beautify does not run on opening. The click on the box
        // is what starts it and shows its wait dialog.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.key_auto_beautify), false).commit();
        ActivityController<BeautyActivity> beauty = Robolectric.buildActivity(BeautyActivity.class).setup();
        beauty.get().findViewById(R.id.beautify).performClick();
        Dialog natural = ShadowDialog.getLatestDialog();
        assertTrue(natural.isShowing());
        beauty.destroy();
        assertFalse(natural.isShowing());
        awaitWorker();
        assertSame(natural, ShadowDialog.getLatestDialog());
    }

    /** The buttons' colour indices in order; from unlockedCount on they show the locked icon. */
    static void assertPanel(RadioGroup colors, int[] order, int unlockedCount) {
        // Reads each button's id and its top compound drawable, index 1. An unlocked icon has a
        // transparent corner, while a locked icon is opaque at (0, 0).
        int[] ids = new int[colors.getChildCount()];
        for (int i = 0; i < ids.length; i++) {
            RadioButton button = (RadioButton) colors.getChildAt(i);
            ids[i] = button.getId();
            Bitmap icon = ((BitmapDrawable) button.getCompoundDrawables()[1]).getBitmap();
            // The locked icons are square, so their corner is not clear.
            assertEquals(i >= unlockedCount, Color.alpha(icon.getPixel(0, 0)) != 0);
        }
        assertArrayEquals(order, ids);
    }

    static void shareToUnlock(Activity dyeing, View locked) {
        // A locked button is touched rather than clicked. The share-to-unlock question is expected
        // next, and its positive button should start a chooser.
        touch(locked, ACTION_DOWN, 1, 1);
        touch(locked, ACTION_UP, 1, 1);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dyeing.getString(R.string.dialog_share_to_unlock), shadowOf(ask).getMessage());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(dyeing).getNextStartedActivity().getAction());
    }
}
