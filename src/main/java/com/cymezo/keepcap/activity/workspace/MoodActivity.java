/*
 * Runs the mood workspace. When started with EXTRA_MOOD_ONLY true, it runs only mood detection and
 * posts PREPROCESS_DONE itself; otherwise the base onCreateDone runs. After the prologue a mood is
 * picked from the pool with false, onDetectAgain picks again with true, and each pick is followed
 * by a redraw.
 */
package com.cymezo.keepcap.activity.workspace;

import android.os.Bundle;
import android.view.View;

import com.cymezo.keepcap.R;
import com.cymezo.keepcap.Workshop;
import com.cymezo.keepcap.activity.DoneActivity;
import com.cymezo.keepcap.activity.camera.MoodCamActivity;
import com.umeng.analytics.MobclickAgent;

public class MoodActivity extends BaseWorkspaceActivity {

    public static final String TAG = "MoodActivity";
    /**
     * Read with a default of false, so an intent without it takes the normal path.
     */
    public static final String EXTRA_MOOD_ONLY = "com.cymezo.keepcap.EXTRA_MOOD_ONLY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mood);
        setupLayout(MoodCamActivity.class, DoneActivity.SOURCE_MOOD, false);
    }

    @Override
    protected void onCreateDone() {
        // In mood-only mode the base onCreateDone is bypassed: detection runs here and
        // PREPROCESS_DONE goes straight to the base handler.
        if (getIntent().getBooleanExtra(EXTRA_MOOD_ONLY, false)) {
            Workshop.getInstance().detectMoodOnly();
            mHandler.sendEmptyMessage(PREPROCESS_DONE);
        } else {
            super.onCreateDone();
        }
    }

    /**
     * The view argument is unused; the method logs an analytics event, picks a new mood from the
     * pool and redraws.
     */
    public void onDetectAgain(View sender) {
        MobclickAgent.onEvent(this, "onceagain");
        Workshop.getInstance().getWorkspaceParameters().selectMoodFromPool(true);
        updateImageView();
    }

    @Override
    protected boolean needHairPreprocessed() {
        return false;
    }
    
    @Override
    protected void onPrologueDone() {
        super.onPrologueDone();
        // Mood detection
        Workshop.getInstance().getWorkspaceParameters().selectMoodFromPool(false);
        updateImageView();
    }

}
