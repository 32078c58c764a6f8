/*
 * Keeps one photo through an editing session as three same-sized ARGB_8888 bitmaps: an immutable
 * original, a committed workspace image and a scratch preview, each of the last two paired with
 * its own Parameters. setOriginalBitmap copies the input and clears state; preprocess and
 * detectFaceAttributes run face analysis through the YuMeiRenMain engine and fill mood word pools
 * from the face count, age, gender and smile it reports. initializePreview copies the workspace
 * into the preview, updatePreviewBitmap re-renders it, and commitPreview copies it back. Every
 * render ends by painting a mood label panel, and the save methods write JPEGs under the public
 * Pictures folder. A shared instance and a static Context from setContext are read by the drawing
 * and pool lookups, so setContext must run first.
 */
package com.cymezo.keepcap;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.cymezo.keepcap.listener.MoodDetectListener;
import com.cymezo.keepcap.util.MediaScanner;
import com.cymezo.keepcap.util.MoodUtil;
import com.gallenia.YuMeiRenMain;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class Workshop {

    private static final String TAG = "Workshop";

    /**
     * Values written by autoBeautify and compared by isWorkspaceParamNatural; both read the same
     * constants, so changing one changes both what auto beautify applies and what counts as
     * natural.
     */
    private static final int DEFAULT_TONE_TYPE = 1;
    private static final float DEFAULT_LEFT_EYE = 1;
    private static final float DEFAULT_RIGHT_EYE = 1;
    private static final float DEFAULT_FACE = -1;
    private static final float DEFAULT_MOUTH = -1;
    private static final float DEFAULT_NOSE = 2;
    private static final float DEFAULT_SKIN = 1;
    private static final float DEFAULT_SMILE = 0;
    private static final float DEFAULT_TONE_LEVEL = 5;
    /**
     * Minimum mood panel width in unscaled panel units; drawMood multiplies it by the bitmap's
     * scale factor, as it does every other panel size.
     */
    private static final int MIN_PANEL_WIDTH = 338;

    /**
     * Built when the class loads, which runs the constructor and so creates and initialises the
     * engine once for the shared instance.
     */
    private static Workshop sInstance = new Workshop();
    /**
     * Together with sMoodSep and sContext, stays null until setContext runs; drawMood, the
     * attribute-based pool lookups and Parameters.getMood all read them.
     */
    private static NinePatchDrawable sMoodBackground;
    private static String sMoodSep;
    private static Context sContext;

    /**
     * After preProcess or detectMood, its mFaceCount and per-face lists (mAge, mGender,
     * mGenderConf, mSmile) are read directly by the Resources-based pool lookups.
     */
    private YuMeiRenMain mAPI;

    /**
     * Copied as immutable; only the workspace and preview copies are drawn into, so updateBitmap
     * can always restore unedited pixels from here.
     */
    private Bitmap mOriginalBitmap; // Original bitmap.
    private Bitmap mWorkspaceBitmap; // Bitmap after applying nominal parameters.
    private Bitmap mPreviewBitmap; // Bitmap after applying preview parameters.

    /**
     * Created once and reset in place by setOriginalBitmap, so a reference taken from
     * getWorkspaceParameters keeps seeing later changes.
     */
    private Parameters mWorkspaceParams = new Parameters(); // Nominal parameters.
    /**
     * Null until initializePreview runs; updatePreviewBitmap and commitPreview both dereference
     * it.
     */
    private Parameters mPreviewParams; // Preview parameters.

    /**
     * Cleared by setOriginalBitmap; while false, updateBitmap skips the engine and just copies the
     * original pixels.
     */
    private boolean mImagePreprocessed;
    private boolean mHairPreprocessed;

    /**
     * Created on first use by detectRealtimeFaceAttributes and then reused for every later
     * realtime call.
     */
    private YuMeiRenMain.RealtimeContext mRealtimeContext;

    public Workshop() {
        mAPI = new YuMeiRenMain();
        mAPI.Init();
    }

    public static Workshop getInstance() {
        return sInstance;
    }

    /**
     * Also loads the label background and the separator placed between adjective and noun; the
     * drawable must be a nine-patch or the cast throws ClassCastException.
     */
    public static void setContext(Context context) {
        sContext = context;
        sMoodBackground = (NinePatchDrawable) context.getResources().getDrawable(
                R.drawable.mood_label);
        sMoodSep = context.getString(R.string.mood_sep);
    }

    public Bitmap getOriginalBitmap() {
        return mOriginalBitmap;
    }

    public Bitmap getWorkspaceBitmap() {
        return mWorkspaceBitmap;
    }

    public Bitmap getPreviewBitmap() {
        return mPreviewBitmap;
    }

    public Parameters getWorkspaceParameters() {
        return mWorkspaceParams;
    }

    /**
     * Makes three independent ARGB_8888 copies, so later drawing never touches the caller's
     * bitmap; the two mutable ones must keep the original's size because later copies draw at 0,0
     * without scaling. Resetting the parameters and both flags keeps face data from the previous
     * photo from being applied to this one.
     */
    public void setOriginalBitmap(final Bitmap bitmap) {
        mOriginalBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        mWorkspaceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        mPreviewBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        mWorkspaceParams.reset();
        mImagePreprocessed = false;
        mHairPreprocessed = false;
    }

    /**
     * Uses the engine's last detection. Zero faces gives mood_none; one face maps age, gender and
     * gender confidence through MoodUtil to a slot of mood_noun; two faces choose mixed, male or
     * female by whether the genders match, gender 0 counting as male. Three or four faces get a
     * gendered array only when all genders match, else mood_multi stays; for example three faces
     * with genders 0, 0, 1 return mood_multi, as do five or more.
     */
    public int getMoodNounPoolId(Resources res) {
        int poolId = R.array.mood_multi;
        switch (mAPI.mFaceCount) {
            case 0:
                poolId = R.array.mood_none;
                break;
            case 1: {
                int age = mAPI.mAge.get(0);
                int gender = mAPI.mGender.get(0);
                int genderConf = mAPI.mGenderConf.get(0);
                int idx = MoodUtil.getNounSection(age, gender, genderConf);
                // The TypedArray must be recycled after use; getResourceId falls back to 0 if the
                // chosen slot holds no resource.
                TypedArray poolArray = res.obtainTypedArray(R.array.mood_noun);
                poolId = poolArray.getResourceId(idx, 0);
                poolArray.recycle();
                break;
            }
            case 2: {
                int gender0 = mAPI.mGender.get(0);
                int gender1 = mAPI.mGender.get(1);
                if (gender0 != gender1) {
                    poolId = R.array.two_mixed;
                } else {
                    if (gender0 == 0) {
                        poolId = R.array.two_male;
                    } else {
                        poolId = R.array.two_female;
                    }
                }
                break;
            }
            case 3: {
                int gender0 = mAPI.mGender.get(0);
                int gender1 = mAPI.mGender.get(1);
                int gender2 = mAPI.mGender.get(2);
                if (gender0 == gender1 && gender0 == gender2) {
                    if (gender0 == 0) {
                        poolId = R.array.three_male;
                    } else {
                        poolId = R.array.three_female;
                    }
                }
                break;
            }
            case 4: {
                int gender0 = mAPI.mGender.get(0);
                int gender1 = mAPI.mGender.get(1);
                int gender2 = mAPI.mGender.get(2);
                int gender3 = mAPI.mGender.get(3);
                if (gender0 == gender1 && gender0 == gender2 && gender0 == gender3) {
                    if (gender0 == 0) {
                        poolId = R.array.four_male;
                    } else {
                        poolId = R.array.four_female;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        return poolId;
    }

    /**
     * Applies the same face-count and gender rules as the Resources overload, but to the given
     * attributes and through sContext, so setContext must have run.
     */
    public int getMoodNounPoolId(YuMeiRenMain.FaceAttributes[] attributes) {
        Resources res = sContext.getResources();
        int poolId = R.array.mood_multi;
        switch (attributes.length) {
            case 0:
                poolId = R.array.mood_none;
                break;
            case 1: {
                int age = attributes[0].getAge();
                int gender = attributes[0].gender;
                int genderConf = attributes[0].genderConf;
                int idx = MoodUtil.getNounSection(age, gender, genderConf);
                TypedArray poolArray = res.obtainTypedArray(R.array.mood_noun);
                poolId = poolArray.getResourceId(idx, 0);
                poolArray.recycle();
                break;
            }
            case 2: {
                int gender0 = attributes[0].gender;
                int gender1 = attributes[1].gender;
                if (gender0 != gender1) {
                    poolId = R.array.two_mixed;
                } else {
                    if (gender0 == 0) {
                        poolId = R.array.two_male;
                    } else {
                        poolId = R.array.two_female;
                    }
                }
                break;
            }
            case 3: {
                int gender0 = attributes[0].gender;
                int gender1 = attributes[1].gender;
                int gender2 = attributes[2].gender;
                if (gender0 == gender1 && gender0 == gender2) {
                    if (gender0 == 0) {
                        poolId = R.array.three_male;
                    } else {
                        poolId = R.array.three_female;
                    }
                }
                break;
            }
            case 4: {
                int gender0 = attributes[0].gender;
                int gender1 = attributes[1].gender;
                int gender2 = attributes[2].gender;
                int gender3 = attributes[3].gender;
                if (gender0 == gender1 && gender0 == gender2 && gender0 == gender3) {
                    if (gender0 == 0) {
                        poolId = R.array.four_male;
                    } else {
                        poolId = R.array.four_female;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        return poolId;
    }

    /**
     * Only a single face yields a pool, chosen by smile through MoodUtil; any other count returns
     * -1, which getMoodPool turns into a null pool.
     */
    public int getMoodAdjPoolId(Resources res) {
        int poolId = -1;
        switch (mAPI.mFaceCount) {
            case 1: {
                int smile = mAPI.mSmile.get(0);
                int idx = MoodUtil.getAdjSection(smile);
                TypedArray poolArray = res.obtainTypedArray(R.array.mood_adj);
                poolId = poolArray.getResourceId(idx, 0);
                poolArray.recycle();
                break;
            }
            default: {
                break;
            }
        }
        return poolId;
    }

    public int getMoodAdjPoolId(YuMeiRenMain.FaceAttributes[] attributes) {
        Resources res = sContext.getResources();
        int poolId = -1;
        switch (attributes.length) {
            case 1: {
                int smile = attributes[0].smile;
                int idx = MoodUtil.getAdjSection(smile);
                TypedArray poolArray = res.obtainTypedArray(R.array.mood_adj);
                poolId = poolArray.getResourceId(idx, 0);
                poolArray.recycle();
                break;
            }
            default: {
                break;
            }
        }
        return poolId;
    }

    /**
     * No faces returns -1, one face picks a mood_sentence_single slot from its smile score, and
     * two or more faces share mood_sentence_multi.
     */
    public int getMoodSentencePoolId(YuMeiRenMain.FaceAttributes[] attributes) {
        Resources res = sContext.getResources();
        int poolId = -1;
        switch (attributes.length) {
            case 0:
                poolId = -1;
                break;
            case 1: {
                int smile = attributes[0].smile;
                int idx = MoodUtil.getSentenceSection(smile);
                TypedArray poolArray = res.obtainTypedArray(R.array.mood_sentence_single);
                poolId = poolArray.getResourceId(idx, 0);
                poolArray.recycle();
                break;
            }
            default:
                poolId = R.array.mood_sentence_multi;
                break;
        }
        return poolId;
    }

    public int getMoodSentencePoolId(Resources res) {
        int poolId = -1;
        switch (mAPI.mFaceCount) {
            case 0:
                poolId = -1;
                break;
            case 1: {
                int smile = mAPI.mSmile.get(0);
                int idx = MoodUtil.getSentenceSection(smile);
                TypedArray poolArray = res.obtainTypedArray(R.array.mood_sentence_single);
                poolId = poolArray.getResourceId(idx, 0);
                poolArray.recycle();
                break;
            }
            default:
                poolId = R.array.mood_sentence_multi;
                break;
        }
        return poolId;
    }

    /**
     * The -1 sentinel maps to null rather than an empty array; a null pool makes
     * selectMoodFromPool leave that part unselected and getMood treat it as empty.
     */
    public static String[] getMoodPool(Resources res, int poolId) {
        return (poolId != -1) ? res.getStringArray(poolId) : null;
    }

    /**
     * These attribute-based helpers are what Parameters.updateMood calls, reaching them through
     * its enclosing Workshop.
     */
    private String[] getMoodAdjPool(YuMeiRenMain.FaceAttributes[] attribs) {
        Resources res = sContext.getResources();
        return getMoodPool(res, getMoodAdjPoolId(attribs));
    }

    private String[] getMoodNounPool(YuMeiRenMain.FaceAttributes[] attribs) {
        Resources res = sContext.getResources();
        return getMoodPool(res, getMoodNounPoolId(attribs));
    }

    private String[] getMoodSentencePool(YuMeiRenMain.FaceAttributes[] attribs) {
        Resources res = sContext.getResources();
        return getMoodPool(res, getMoodSentencePoolId(attribs));
    }

    /**
     * These Resources-based helpers read the engine's own detection state, so they are only
     * meaningful after preProcess or detectMood.
     */
    private String[] getMoodAdjPool(Resources res) {
        return getMoodPool(res, getMoodAdjPoolId(res));
    }

    private String[] getMoodNounPool(Resources res) {
        return getMoodPool(res, getMoodNounPoolId(res));
    }

    private String[] getMoodSentencePool(Resources res) {
        return getMoodPool(res, getMoodSentencePoolId(res));
    }

    public void detectMoodOnly() {
        // Reads mOriginalBitmap, so setOriginalBitmap must have run first.
        mAPI.detectMoodOnly(mOriginalBitmap);
    }

    /**
     * The engine call must come first because every pool lookup below reads the face data it
     * leaves behind. Age is kept only for exactly one face. The chosen word indices are not
     * touched here; after a reset they stay -1, and getMood returns an empty string until
     * selectMoodFromPool picks from the new pools.
     */
    public void preprocess(Resources res) {
        mAPI.preProcess(mOriginalBitmap);

        mWorkspaceParams.moodAge = (mAPI.mFaceCount == 1) ? mAPI.mAge.get(0) : -1;
        mWorkspaceParams.moodAdjPool = getMoodAdjPool(res);
        mWorkspaceParams.moodNounPool = getMoodNounPool(res);
        mWorkspaceParams.moodSentencePool = getMoodSentencePool(res);
        mImagePreprocessed = true;
    }

    /**
     * With no faces the segmentation call is skipped, yet the flag is still set so the step counts
     * as done.
     */
    public void preprocessHair() {
        if (mAPI.mFaceCount > 0) {
            mAPI.HairSegment();
        }
        mHairPreprocessed = true;
    }

    /**
     * Edits the workspace bitmap in place, then repaints the mood label over the result using the
     * workspace parameters; removeHairArea follows the same order.
     */
    public void addHairArea(int x, int y, int radius) {
        mAPI.HairIncrease(mWorkspaceBitmap, x, y, radius);
        drawMood(mWorkspaceBitmap, mWorkspaceParams.moodAge, mWorkspaceParams.getMood(), mWorkspaceParams.getMoodSentence());
    }

    public void removeHairArea(int x, int y, int radius) {
        mAPI.HairDelete(mWorkspaceBitmap, x, y, radius);
        drawMood(mWorkspaceBitmap, mWorkspaceParams.moodAge, mWorkspaceParams.getMood(), mWorkspaceParams.getMoodSentence());
    }

    public boolean isImagePreprocessed() {
        return mImagePreprocessed;
    }

    public boolean isHairPreprocessed() {
        return mHairPreprocessed;
    }

    /**
     * The copy shares the pool and attribute arrays by reference while primitives are duplicated;
     * the workspace pixels are then copied into the preview so editing starts from the committed
     * image.
     */
    public Parameters initializePreview() {
        mPreviewParams = new Parameters(mWorkspaceParams);

        Canvas canvas = new Canvas(mPreviewBitmap);
        canvas.drawBitmap(mWorkspaceBitmap, 0, 0, null);
        return mPreviewParams;
    }

    /**
     * Runs initializePreview in reverse and needs it to have run first, since mPreviewParams is
     * null until then.
     */
    public void commitPreview() {
        mWorkspaceParams.copyFrom(mPreviewParams);

        Canvas canvas = new Canvas(mWorkspaceBitmap);
        canvas.drawBitmap(mPreviewBitmap, 0, 0, null);
    }

    /**
     * Returns the absolute path on success, or null after showing a toast in each failure case:
     * storage not mounted, the KeepCap folder under public Pictures cannot be created, or the JPEG
     * write fails.
     */
    private String saveImage(Context context, Bitmap bitmap) {
        final String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context, R.string.no_external_storage, Toast.LENGTH_LONG).show();
            return null;
        } else {
            final File picFolder = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
            final File appFolder = new File(picFolder, "KeepCap");
            Log.d(TAG, "Save Directory: " + appFolder.getAbsolutePath());
            if (!appFolder.exists()) {
                Log.v(TAG, "Making directory.");
                boolean suc = appFolder.mkdirs();
                if (!suc) {
                    Toast.makeText(context, R.string.cannot_make_directory, Toast.LENGTH_LONG)
                            .show();
                    return null;
                }
            }
            final File outputFile = new File(
                    appFolder.getPath() + File.separator + generateFilename());
            final String savePath = outputFile.getAbsolutePath();
            Log.d(TAG, "Save Path: " + savePath);
            boolean suc = saveBitmap(bitmap, outputFile);
            if (!suc) {
                Toast.makeText(context, R.string.cannot_save_image, Toast.LENGTH_LONG).show();
                return null;
            }
            // Only runs after a successful write, passing the new file's path to MediaScanner.
            new MediaScanner(context, outputFile.getAbsolutePath());
            return outputFile.getAbsolutePath();
        }
    }

    /**
     * Only a non-null path gets the success toast; failure toasts already come from saveImage.
     */
    public String saveOriginalBitmap(Context context) {
        String path = saveImage(context, mOriginalBitmap);
        if (path != null) {
            Toast.makeText(context, R.string.original_image_saved, Toast.LENGTH_LONG).show();
        }
        return path;
    }

    public String saveWorkspaceBitmap(Context context) {
        String path = saveImage(context, mWorkspaceBitmap);
        if (path != null) {
            Toast.makeText(context, R.string.image_saved, Toast.LENGTH_LONG).show();
        }
        return path;
    }

    /**
     * The timestamp has one-second resolution in the default time zone, so two saves within the
     * same second produce the same file name.
     */
    private static String generateFilename() {
        final String timeStamp = new SimpleDateFormat(
                "yyyyMMdd_HHmmss", Locale.US).format(new Date());
        final String filename = "IMG_" + timeStamp + ".jpg";
        return filename;
    }

    /**
     * The stream is closed in the finally block on every path; a failure to close is only printed
     * and does not change the returned result.
     */
    private static boolean saveBitmap(final Bitmap bitmap, final File outputFile) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outputFile);
            // The image is saved as JPEG at quality 90. A failure to open the file or to write it
            // makes this return false.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                return false;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    // True when the workspace parameters equal the auto-beautify defaults.
    public boolean isWorkspaceParamNatural() {
        // Hair and all mood fields are left out of the comparison; exact float equality holds here
        // because autoBeautify assigns these same constants.
        return mWorkspaceParams.leftEye == DEFAULT_LEFT_EYE &&
                mWorkspaceParams.rightEye == DEFAULT_RIGHT_EYE &&
                mWorkspaceParams.mouth == DEFAULT_MOUTH &&
                mWorkspaceParams.nose == DEFAULT_NOSE &&
                mWorkspaceParams.skin == DEFAULT_SKIN &&
                mWorkspaceParams.toneType == DEFAULT_TONE_TYPE &&
                mWorkspaceParams.toneLevel == DEFAULT_TONE_LEVEL &&
                mWorkspaceParams.smile == DEFAULT_SMILE &&
                mWorkspaceParams.face == DEFAULT_FACE;
    }

    /**
     * Changes parameters only; nothing is redrawn until updateWorkspaceBitmap runs. Hair and mood
     * fields keep their values.
     */
    public void autoBeautify() {
        mWorkspaceParams.leftEye = DEFAULT_LEFT_EYE;
        mWorkspaceParams.rightEye = DEFAULT_RIGHT_EYE;
        mWorkspaceParams.mouth = DEFAULT_MOUTH;
        mWorkspaceParams.nose = DEFAULT_NOSE;
        mWorkspaceParams.skin = DEFAULT_SKIN;
        mWorkspaceParams.toneType = DEFAULT_TONE_TYPE;
        mWorkspaceParams.toneLevel = DEFAULT_TONE_LEVEL;
        mWorkspaceParams.smile = DEFAULT_SMILE;
        mWorkspaceParams.face = DEFAULT_FACE;
    }

    /**
     * Zeroes the same nine fields that autoBeautify sets, leaving hair and mood untouched, unlike
     * Parameters.reset.
     */
    public void resetBeautify() {
        mWorkspaceParams.leftEye = 0;
        mWorkspaceParams.rightEye = 0;
        mWorkspaceParams.mouth = 0;
        mWorkspaceParams.nose = 0;
        mWorkspaceParams.skin = 0;
        mWorkspaceParams.toneType = 0;
        mWorkspaceParams.toneLevel = 0;
        mWorkspaceParams.smile = 0;
        mWorkspaceParams.face = 0;
    }

    // Calls the cosmetology API with the nominal parameters to regenerate the
    // workspace image.
    public void updateWorkspaceBitmap() {
        updateBitmap(mWorkspaceBitmap, mWorkspaceParams);
    }

    // Calls the cosmetology API with the preview parameters to regenerate the
    // preview image.
    public void updatePreviewBitmap() {
        updateBitmap(mPreviewBitmap, mPreviewParams);
    }

    /**
     * The engine branch writes into the bitmap with skin halved and tone type and level packed
     * into one number; with the defaults, skin 1 becomes 0.5 and type 1, level 5 becomes 1 * 11 +
     * 5 = 16. Without preprocessing the original is copied instead. The mood label is painted last
     * in both branches, so it is redrawn on top after each update.
     */
    private void updateBitmap(final Bitmap bitmap, final Parameters params) {
        if (mImagePreprocessed) {
            mAPI.Cosmetology(bitmap,
                    params.leftEye,
                    params.rightEye,
                    params.mouth,
                    params.nose,
                    params.skin / 2.0,
                    params.toneType * 11 + params.toneLevel,
                    params.smile,
                    params.face,
                    params.hair
            );
        } else {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(mOriginalBitmap, 0, 0, null);
        }
        drawMood(bitmap, params.moodAge, params.getMood(), params.getMoodSentence());
    }

    /**
     * Does nothing when the mood text is empty. Otherwise it measures the age, mood and sentence
     * lines, sizes a panel around them, scales it to the bitmap and draws it near the bottom-left
     * corner.
     */
    public static void drawMood(final Bitmap bitmap, int moodAge, String mood, String moodSentence) {
        if (!mood.isEmpty()) {

            String ageString = "";
            // An age of -1 means none, leaving the age line empty so its height and margin
            // collapse.
            if (moodAge != -1) {
                ageString = String.format(
                        sContext.getString(R.string.mood_age_template), moodAge);
            }

            Resources res = sContext.getResources();
            final int MOOD_SIZE = (int) res.getDimension(R.dimen.mood_text_size);
            final int DESC_SIZE = (int) res.getDimension(R.dimen.mood_desc_size);
            // The sentence line reuses the description text size.
            final int SENT_SIZE = DESC_SIZE;

            Canvas canvas = new Canvas(bitmap);
            final Paint paint = new Paint();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);

            Rect moodHull = new Rect();
            paint.setTextSize(MOOD_SIZE);
            paint.getTextBounds(mood, 0, mood.length(), moodHull);
            final int moodHeight = moodHull.bottom - moodHull.top;
            final int moodWidth = moodHull.right - moodHull.left;

            Rect ageHull = new Rect();
            paint.setTextSize(DESC_SIZE);
            paint.getTextBounds(ageString, 0, ageString.length(), ageHull);
            final int ageHeight = ageHull.bottom - ageHull.top;
            final int ageWidth = ageHull.right - ageHull.left;

            Rect sentenceHull = new Rect();
            paint.setTextSize(SENT_SIZE);
            paint.getTextBounds(moodSentence, 0, moodSentence.length(), sentenceHull);
            final int sentenceHeight = sentenceHull.bottom - sentenceHull.top;
            final int sentenceWidth = sentenceHull.right - sentenceHull.left;

            final int yOffset = (int) res.getDimension(R.dimen.mood_panel_y_offset);
            final int margin = (int) res.getDimension(R.dimen.mood_element_margin);
            final int padding = (int) res.getDimension(R.dimen.mood_element_padding);
            final int extraPaddingBottom = (int) res.getDimension(R.dimen.mood_extra_padding_bottom);
            // A margin is only added below a line that has text, so an empty age or sentence takes
            // no vertical space.
            final int ageMargin = (ageString.isEmpty() ? 0 : margin);
            final int sentMargin = (moodSentence.isEmpty() ? 0 : margin);

            // Widest line plus padding on both sides, never below the minimum; with padding 20 a
            // widest line of 300 gives 340, while one of 200 gives 240 and is raised to 338.
            final int panelWidth = Math.max(MIN_PANEL_WIDTH, 2 * padding + Math.max(sentenceWidth, Math.max(ageWidth, moodWidth)));
            final int panelHeight = ageHeight + ageMargin + moodHeight + sentMargin + sentenceHeight + extraPaddingBottom + 2 * padding;
            // Panel units are scaled by the bitmap's longer side over 1080; a 1920 by 1080 image
            // gives about 1.78, and any image whose longer side is 1080 gives 1.
            final float scale = Math.max(bitmap.getWidth(), bitmap.getHeight()) / 1080f;
            // The panel's bottom edge lands at height - margin + yOffset * scale, so a positive
            // offset pushes it down; the x offset is not scaled.
            canvas.translate(margin, bitmap.getHeight() - margin - panelHeight * scale + yOffset * scale);
            canvas.scale(scale, scale);

            // Drawn in unscaled panel units, because the canvas scale set above is already
            // applied.
            Rect frameRect = new Rect(0, 0, panelWidth, panelHeight);
            sMoodBackground.setBounds(frameRect);
            sMoodBackground.draw(canvas);

            paint.setColor(0xFF888888);
            paint.setTextSize(DESC_SIZE);
            // drawText takes a baseline; subtracting the bounds' top, which is negative above the
            // baseline, puts the glyph tops at the padding; a top of -30 with padding 20 gives a
            // baseline at 50.
            canvas.drawText(ageString, padding - ageHull.left, padding - ageHull.top, paint);

            paint.setColor(0xFF666666);
            paint.setTextSize(MOOD_SIZE);
            // The mood line starts below the age line and its margin, which are zero when there is
            // no age.
            canvas.drawText(mood, padding - moodHull.left, padding + ageHeight + ageMargin - moodHull.top, paint);

            paint.setColor(0xFF888888);
            paint.setTextSize(SENT_SIZE);
            canvas.drawText(moodSentence, padding - sentenceHull.left, padding + ageHeight + ageMargin + moodHeight + sentMargin - sentenceHull.top, paint);
        }
    }

    /**
     * Each label is drawn twice: first in translucent black one pixel down and right, then in red
     * at the exact position, so the black shows as a shadow.
     */
    private static void drawDebugText(final Bitmap bitmap, Parameters params) {
        final Paint paint = new Paint();
        paint.setStrokeWidth(20.0f);
        paint.setTextSize(30);
        Canvas canvas = new Canvas(bitmap);

        // Shadow labels, offset by one pixel.
        final int offset = 1;
        paint.setColor(0xAA000000);
        canvas.drawText("Left Eye: " + params.leftEye, 32 + offset, 32 + offset, paint);
        canvas.drawText("Right Eye: " + params.rightEye, 32 + offset, 64 + offset, paint);
        canvas.drawText("Face: " + params.face, 32 + offset, 96 + offset, paint);
        canvas.drawText("Mouth: " + params.mouth, 32 + offset, 128 + offset, paint);
        canvas.drawText("Nose: " + params.nose, 32 + offset, 160 + offset, paint);
        canvas.drawText("Skin: " + params.skin, 32 + offset, 192 + offset, paint);
        canvas.drawText("Smile: " + params.smile, 32 + offset, 224 + offset, paint);
        canvas.drawText("Tone Type: " + params.toneType, 32 + offset, 256 + offset, paint);
        canvas.drawText("Tone Level: " + params.toneLevel, 32 + offset, 288 + offset, paint);
        canvas.drawText("Hair: " + params.hair, 32 + offset, 320 + offset, paint);
        canvas.drawText("Mood: " + params.getMood(), 32 + offset, 352 + offset, paint);

        paint.setColor(0xFFFF0000);
        canvas.drawText("Left Eye: " + params.leftEye, 32, 32, paint);
        canvas.drawText("Right Eye: " + params.rightEye, 32, 64, paint);
        canvas.drawText("Face: " + params.face, 32, 96, paint);
        canvas.drawText("Mouth: " + params.mouth, 32, 128, paint);
        canvas.drawText("Nose: " + params.nose, 32, 160, paint);
        canvas.drawText("Skin: " + params.skin, 32, 192, paint);
        canvas.drawText("Smile: " + params.smile, 32, 224, paint);
        canvas.drawText("Tone Type: " + params.toneType, 32, 256, paint);
        canvas.drawText("Tone Level: " + params.toneLevel, 32, 288, paint);
        canvas.drawText("Hair: " + params.hair, 32, 320, paint);
        canvas.drawText("Mood: " + params.getMood(), 32, 352, paint);
    }

    /**
     * Declared as an inner class so updateMood can call the enclosing Workshop's private pool
     * lookups; each instance is tied to a Workshop.
     */
    public class Parameters {
        public float leftEye;
        public float rightEye;
        public float face;
        public float mouth;
        public float nose;
        public float skin;
        public float smile;
        public int toneType;
        public float toneLevel;
        /**
         * Passed unchanged to the engine as its last argument; reset sets it to 0 and the beautify
         * methods leave it alone.
         */
        public int hair;
        /**
         * These four hold -1 for none; the last three are indices into the matching pools below.
         */
        public int moodAge;
        public int moodAdj;
        public int moodNoun;
        public int moodSentence;
        public String[] moodAdjPool;
        public String[] moodNounPool;
        public String[] moodSentencePool;
        /**
         * Filled by detectFaceAttributes and read by updateMood, which needs it non-null.
         */
        public YuMeiRenMain.FaceAttributes[] faceAttributes;

        public Parameters() {
            reset();
        }

        /**
         * Copies field by field through copyFrom, so the arrays stay shared with the source
         * object.
         */
        public Parameters(Parameters other) {
            copyFrom(other);
        }

        public void copyFrom(Parameters other) {
            leftEye = other.leftEye;
            rightEye = other.rightEye;
            face = other.face;
            mouth = other.mouth;
            nose = other.nose;
            skin = other.skin;
            smile = other.smile;
            toneType = other.toneType;
            toneLevel = other.toneLevel;
            hair = other.hair;
            moodAge = other.moodAge;
            moodAdj = other.moodAdj;
            moodNoun = other.moodNoun;
            moodSentence = other.moodSentence;
            moodAdjPool = other.moodAdjPool;
            moodNounPool = other.moodNounPool;
            moodSentencePool = other.moodSentencePool;
            faceAttributes = other.faceAttributes;
        }

        public void reset() {
            leftEye = 0;
            rightEye = 0;
            face = 0;
            mouth = 0;
            nose = 0;
            skin = 0;
            smile = 0;
            toneType = 0;
            toneLevel = 0;
            hair = 0;
            moodAge = -1;
            moodAdj = -1;
            moodNoun = -1;
            moodSentence = -1;
            moodAdjPool = null;
            moodNounPool = null;
            moodSentencePool = null;
            faceAttributes = null;
        }

        /**
         * With force every non-null pool gets a fresh random index; without it only indices still
         * at -1 are filled, so earlier picks survive. A null pool always sets its index to -1. A
         * non-null pool must be non-empty, since nextInt(0) throws IllegalArgumentException.
         */
        public void selectMoodFromPool(boolean force) {
            if (moodAdjPool != null) {
                if (force || moodAdj == -1) {
                    moodAdj = new Random().nextInt(moodAdjPool.length);
                }
            } else {
                moodAdj = -1;
            }

            if (moodNounPool != null) {
                if (force || moodNoun == -1) {
                    moodNoun = new Random().nextInt(moodNounPool.length);
                }
            } else {
                moodNoun = -1;
            }

            if (moodSentencePool != null) {
                if (force || moodSentence == -1) {
                    moodSentence = new Random().nextInt(moodSentencePool.length);
                }
            } else {
                moodSentence = -1;
            }
        }

        /**
         * An adjective "A" and noun "B" give "A" + separator + "B"; no adjective gives the noun
         * alone; neither gives "", which drawMood takes to mean no label. An adjective without a
         * noun still ends with the separator.
         */
        public String getMood() {
            String adj = "";
            String noun = "";
            if (moodAdj != -1) {
                adj = moodAdjPool[moodAdj];
            }
            if (moodNoun != -1) {
                noun = moodNounPool[moodNoun];
            }
            if (!adj.isEmpty()) {
                noun = adj + sMoodSep + noun;
            }
            return noun;
        }

        public String getMoodSentence() {
            return (moodSentence != -1) ? moodSentencePool[moodSentence] : "";
        }

        /**
         * With faces present, new pools come from the stored attributes, age is kept only for a
         * single face, and all three indices are re-rolled. With none, every mood field is cleared
         * but faceAttributes is kept.
         */
        public void updateMood() {
            if (faceAttributes.length > 0) {
                moodAge = faceAttributes.length == 1 ? faceAttributes[0].getAge() : -1;
                moodAdjPool = getMoodAdjPool(faceAttributes);
                moodNounPool = getMoodNounPool(faceAttributes);
                moodSentencePool = getMoodSentencePool(faceAttributes);
                selectMoodFromPool(true);
            } else {
                moodAge = -1;
                moodAdj = -1;
                moodNoun = -1;
                moodSentence = -1;
                moodAdjPool = null;
                moodNounPool = null;
                moodSentencePool = null;
            }
        }
    }

    public void detectMood(final Bitmap image, final Context context,
            final MoodDetectListener listener) {
        // Detection must run first, since the pool lookups below read the engine state it leaves
        // behind.
        mAPI.detectMood(image);

        Resources res = context.getResources();
        int moodAdj = getMoodAdjPoolId(res);
        int moodNoun = getMoodNounPoolId(res);
        int moodAge = (mAPI.mFaceCount == 1) ? mAPI.mAge.get(0) : -1;
        int moodSentence = getMoodSentencePoolId(res);

        // The listener gets resource array ids rather than chosen words, with -1 where no pool
        // applies, plus the age or -1 unless exactly one face was found.
        listener.onMoodUpdate(moodAge, moodAdj, moodNoun, moodSentence);
    }

    public int getNumberOfFaces() {
        // Reports the count from the engine's most recent detection without running a new one.
        return mAPI.mFaceCount;
    }

    // Calls the overloaded function to detect the number of faces within a pic.
    public int getNumberOfFaces(final Bitmap image) {
        return mAPI.getNumberOfFaces(image);
    }

    /**
     * The realtime context is created on first call through the engine's inner-class syntax and
     * kept for later frames; the attributes found are only written to the log.
     */
    public void detectRealtimeFaceAttributes(final Bitmap image) {
        if (mRealtimeContext == null) {
            mRealtimeContext = mAPI.new RealtimeContext();
        }
        YuMeiRenMain.FaceAttributes[] attribs = mAPI.getRealtimeFaceAttributes(mRealtimeContext,
                image);
        dumpAttributes(attribs);
    }

    /**
     * Results go to the workspace parameters only; a preview picks them up at its next
     * initializePreview.
     */
    public void detectFaceAttributes() {
        mWorkspaceParams.faceAttributes = mAPI.getFaceAttributes(mOriginalBitmap);
        mWorkspaceParams.updateMood();
    }

    /**
     * Logs at verbose level the face count and then each face's age range, derived age,
     * confidences, gender and smile.
     */
    private void dumpAttributes(YuMeiRenMain.FaceAttributes[] attribs) {
        Log.v(TAG, "ATTRIBUTES: " + attribs.length);
        for (YuMeiRenMain.FaceAttributes attrib : attribs) {
            Log.v(TAG, attrib.toString());
            Log.v(TAG, "      ageU: " + attrib.ageUpper);
            Log.v(TAG, "      ageL: " + attrib.ageLower);
            Log.v(TAG, "       age: " + attrib.getAge());
            Log.v(TAG, "   ageConf: " + attrib.ageConf);
            Log.v(TAG, "    gender: " + attrib.gender);
            Log.v(TAG, "genderConf: " + attrib.genderConf);
            Log.v(TAG, "     smile: " + attrib.smile);
        }
    }
}
