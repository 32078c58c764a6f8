/*
 * Runs the face-beautify workspace. It reads whether automatic natural beautify is on, then lets
 * the user toggle that natural look, slide open a manual toolbox, or open BeautyParamActivity for
 * one facial feature at a time. Slow image work runs on a new thread behind a progress dialog:
 * preprocessing, or auto beautify or reset followed by a workspace bitmap update. Each worker ends
 * by posting UPDATE_DONE or NATURAL_UPDATE_DONE to mHandler, which dismisses the dialog and
 * refreshes the view on the main thread. mDialog is shared by all these tasks: each start replaces
 * it, and the handler dismisses whichever one is current.
 */
package com.cymezo.keepcap.activity.workspace;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.cymezo.keepcap.R;
import com.cymezo.keepcap.Workshop;
import com.cymezo.keepcap.activity.BeautyParamActivity;
import com.cymezo.keepcap.activity.DoneActivity;
import com.cymezo.keepcap.activity.camera.BeautyCamActivity;
import com.cymezo.keepcap.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

public class BeautyActivity extends BaseWorkspaceActivity implements View.OnClickListener {
    private static final String TAG = "BeautyActivity";
    /**
     * Message codes for mHandler. UPDATE_DONE follows any finished image change.
     * NATURAL_UPDATE_DONE follows preprocessing started from the natural checkbox and chains into
     * turning natural beautify on.
     */
    private static final int NATURAL_UPDATE_DONE = 1;
    private static final int UPDATE_DONE = 0;
    private static final int TOOLBOX_ANIMATION_DURATION_MS = 256;
    /**
     * Preference value read in onCreate. It chooses the onCreateDone path, decides whether natural
     * beautify starts on after the prologue, and decides whether the natural-beautify tip appears.
     */
    private boolean mAutoNatural;
    /**
     * Holds the dialog of the most recent background task. It is assigned only when a task starts,
     * so it stays null until then, which onDestroy checks.
     */
    private ProgressDialog mDialog;
    private CheckBox mNaturalBeauty;
    /**
     * Created with the activity, so its callback runs on the main thread and may touch views;
     * worker threads report back only through this handler.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A worker that ends after the screen is gone has nothing left to show.
            if (mDestroyed) {
                return true;
            }
            switch (msg.what) {
                // Refresh the image first, then drop the dialog. The tip appears only when at
                // least one face was found and auto-beautify is on.
                case UPDATE_DONE:
                    refreshImageView();
                    mDialog.dismiss();
                    if (Workshop.getInstance().getNumberOfFaces() > 0 && mAutoNatural) {
                        DialogUtil.showTips(BeautyActivity.this, R.layout.overlay_natural_beautify, getString(R.string.key_ignore_note_natural_beautify));
                    }
                    return true;
                // Preprocessing requested from the natural checkbox has finished, so the box is
                // forced on and a second worker applies natural beautify. That worker ends with
                // UPDATE_DONE, which dismisses its own dialog.
                case NATURAL_UPDATE_DONE:
                    mDialog.dismiss();
                    mNaturalBeauty.setChecked(true);
                    toggleNaturalBeautify(true);
                    return true;
            }
            // Returning false lets the Handler fall back to its own handleMessage for unknown
            // codes.
            return false;
        }
    });
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String keyAutoBeautify = this.getString(R.string.key_auto_beautify);
        // Defaults to true when the preference was never saved, and is set before super.onCreate
        // runs.
        mAutoNatural = prefs.getBoolean(keyAutoBeautify, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beauty);
        final View toolbox = findViewById(R.id.toolbox);
        toolbox.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {            
            @SuppressWarnings("deprecation")
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                // Once its size is known, the toolbox starts pushed down by its own height, out of
                // view; the manual checkbox later slides it back to 0.
                toolbox.setTranslationY(toolbox.getHeight());
                final ViewTreeObserver obs = toolbox.getViewTreeObserver();
                // The listener removes itself after one pass so later layouts do not hide the
                // toolbox again; before Jelly Bean only the older method name exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                    obs.removeGlobalOnLayoutListener(this);
                }
            }
        });
        setupLayout();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that may still be showing from an unfinished worker before the
        // activity goes away.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }
    
    @Override
    protected void onCreateDone() {
        // With auto-beautify off, the base onCreateDone is bypassed and PREPROCESS_DONE is
        // posted straight to the base class's handler.
        if (mAutoNatural) {
            super.onCreateDone();
        } else {
            super.mHandler.sendEmptyMessage(PREPROCESS_DONE);
        }
    }
    
    @Override
    protected void onPrologueDone() {
        super.onPrologueDone();
        // Disable the buttons if no face detected
        if (Workshop.getInstance().getNumberOfFaces(Workshop.getInstance().getOriginalBitmap()) < 1) {
            DialogUtil.showTips(this, R.layout.overlay_no_face_detected);
            // Tone is left out of this list, so it stays usable on a photo with no face, while the
            // seven face-bound tools are disabled.
            final int toolIds[] = {
                    R.id.tool_left_eye,
                    R.id.tool_right_eye,
                    R.id.tool_face,
                    R.id.tool_mouth,
                    R.id.tool_nose,
                    R.id.tool_skin,
                    R.id.tool_smile
            };
            for (int id : toolIds) {
                findViewById(id).setEnabled(false);
            }
            // Returning here skips automatic natural beautify even when the preference is on.
            return;
        }
        // Checking the box from code does not fire its click listener, so the beautify work is
        // started directly.
        if (mAutoNatural) {
            mNaturalBeauty.setChecked(true);
            toggleNaturalBeautify(true);
        }
    }
    
    private void setupLayout() {
        super.setupLayout(BeautyCamActivity.class, DoneActivity.SOURCE_BEAUTY, false);
        // Setup tool buttons
        int toolIds[] = {
                R.id.tool_left_eye,
                R.id.tool_right_eye,
                R.id.tool_face,
                R.id.tool_mouth,
                R.id.tool_nose,
                R.id.tool_skin,
                R.id.tool_tone,
                R.id.tool_smile
        };
        // All eight tool buttons route to onClick, which maps the view id to a parameter type.
        for (int id : toolIds) {
            findViewById(id).setOnClickListener(this);
        }
        // Setup manual checkbox
        CheckBox manual = (CheckBox) findViewById(R.id.manual);
        manual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            private View mToolBox = findViewById(R.id.toolbox);
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                MobclickAgent.onEvent(BeautyActivity.this, "Manual");
                int height = mToolBox.getHeight();
                // Checked slides the toolbox up to its laid-out spot (0); unchecked pushes it down
                // by its current height, e.g. a 180 px toolbox gets translationY 180.
                int translationY = (isChecked ? 0 : height);
                mToolBox.animate().translationY(translationY)
                        .setInterpolator(new DecelerateInterpolator())
                        .setDuration(TOOLBOX_ANIMATION_DURATION_MS)
                        .start();
                // Toggling the toolbox starts preprocessing only while the image is not yet
                // preprocessed; afterwards the toggle only animates.
                if (!Workshop.getInstance().isImagePreprocessed()) {
                    mDialog = ProgressDialog.show(BeautyActivity.this, "",
                            getString(R.string.task_preprocessing_wait));
                    mDialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Workshop.getInstance().preprocess(getResources());
                            // UPDATE_DONE refreshes the image and dismisses this dialog on the
                            // main thread.
                            mHandler.sendEmptyMessage(UPDATE_DONE);
                        }
                    }).start();
                }
            }
        });
        // Setup natural beautify checkbox
        mNaturalBeauty = (CheckBox) findViewById(R.id.beautify);
        // A click listener, not a checked-change listener, so setChecked calls from the handler,
        // onPrologueDone and onActivityResult do not re-enter here.
        mNaturalBeauty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without preprocessing, the state the user tapped to is not used:
                // NATURAL_UPDATE_DONE later forces the box on whether it was being checked or
                // unchecked.
                if (!Workshop.getInstance().isImagePreprocessed()) {
                    mDialog = ProgressDialog.show(BeautyActivity.this, "",
                            getString(R.string.task_preprocessing_wait));
                    mDialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Workshop.getInstance().preprocess(getResources());
                            mHandler.sendEmptyMessage(NATURAL_UPDATE_DONE);
                        }
                    }).start();
                } else {
                    // By the time onClick runs the checkbox has already flipped, so isChecked is
                    // the state the user asked for.
                    CheckBox beautify = (CheckBox) v;
                    toggleNaturalBeautify(beautify.isChecked());
                }
            }
        });
    }
    
    /**
     * Shows a dialog and runs the change on a new thread. isOn true applies automatic beautify and
     * false resets it; both update the workspace bitmap before UPDATE_DONE refreshes the view.
     */
    private void toggleNaturalBeautify(final boolean isOn) {
        if (!isOn) {
            MobclickAgent.onEvent(BeautyActivity.this, "Cancelnatural");
        }
        mDialog = ProgressDialog.show(BeautyActivity.this, "",
                getString(R.string.apply_change_wait));
        mDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isOn) {
                    Workshop.getInstance().autoBeautify();
                } else {
                    Workshop.getInstance().resetBeautify();
                }
                Workshop.getInstance().updateWorkspaceBitmap();
                mHandler.sendEmptyMessage(UPDATE_DONE);
            }
        }).start();
    }
    
    
    @Override
    public void onClick(View v) {
        // Every tool opens the same BeautyParamActivity. The parameter type goes into both the
        // extra and the request code, e.g. tool_nose sends PARAM_TYPE_NOSE in both places.
        Intent intent = new Intent(this, BeautyParamActivity.class);
        int parameterType;
        switch (v.getId()) {
            case R.id.tool_left_eye:
                MobclickAgent.onEvent(this, "leye");
                Log.v(TAG, "Tool: Left Eye");
                parameterType = BeautyParamActivity.PARAM_TYPE_LEFT_EYE;
                break;
            case R.id.tool_right_eye:
                MobclickAgent.onEvent(this, "reye");
                Log.v(TAG, "Tool: Right Eye");
                parameterType = BeautyParamActivity.PARAM_TYPE_RIGHT_EYE;
                break;
            case R.id.tool_face:
                MobclickAgent.onEvent(this, "Face");
                Log.v(TAG, "Tool: Face");
                parameterType = BeautyParamActivity.PARAM_TYPE_FACE;
                break;
            case R.id.tool_mouth:
                MobclickAgent.onEvent(this, "Mouth");
                Log.v(TAG, "Tool: Mouth");
                parameterType = BeautyParamActivity.PARAM_TYPE_MOUTH;
                break;
            case R.id.tool_nose:
                MobclickAgent.onEvent(this, "nose");
                Log.v(TAG, "Tool: Nose");
                parameterType = BeautyParamActivity.PARAM_TYPE_NOSE;
                break;
            case R.id.tool_skin:
                MobclickAgent.onEvent(this, "Skin");
                Log.v(TAG, "Tool: Skin");
                parameterType = BeautyParamActivity.PARAM_TYPE_SKIN;
                break;
            case R.id.tool_smile:
                MobclickAgent.onEvent(this, "Smile");
                Log.v(TAG, "Tool: Smile");
                parameterType = BeautyParamActivity.PARAM_TYPE_SMILE;
                break;
            case R.id.tool_tone:
                MobclickAgent.onEvent(this, "Tone");
                Log.v(TAG, "Tool: Tone");
                parameterType = BeautyParamActivity.PARAM_TYPE_TONE;
                break;
            // An unknown id is only logged, and no activity starts.
            default:
                Log.w(TAG, "Unknown view " + v.getId() + " clicked.");
                return;
        }
        intent.putExtra(BeautyParamActivity.EXTRA_PARAM_TYPE, parameterType);
        startActivityForResult(intent, parameterType);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit leaves the image and the natural checkbox untouched.
        if (resultCode == RESULT_OK) {
            // If user changed parameters when auto-beautify is on,
            // deselect the checkbox of auto-beautifying.
            if (!Workshop.getInstance().isWorkspaceParamNatural()) {
                // setChecked does not fire the click listener, so unchecking here changes only the
                // box and does not reset the beautification.
                mNaturalBeauty.setChecked(false);
            }
            refreshImageView();
        }
    }
    
    @Override
    protected boolean needHairPreprocessed() {
        // Unlike the dyeing screen, face beautify tells the base class it needs no hair
        // preprocessing.
        return false;
    }
}
