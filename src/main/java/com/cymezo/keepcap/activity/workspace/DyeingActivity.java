/*
 * Runs the hair-dyeing workspace. The user picks a hair color from a slide-up panel, chooses brush
 * or rubber, sets the brush radius with a slider and drags on the image to add or remove hair
 * area. The chosen color is stored as a 1-based hair value in the workspace parameters, while each
 * color button's id is its 0-based index in the color arrays. Locked colors show a locked icon and
 * offer sharing when tapped. A share reported with code 200 stores an unlocked flag in private
 * preferences and rebuilds the panel with every color unlocked.
 */
package com.cymezo.keepcap.activity.workspace;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.cymezo.keepcap.R;
import com.cymezo.keepcap.Workshop;
import com.cymezo.keepcap.activity.DoneActivity;
import com.cymezo.keepcap.activity.camera.DyeingCamActivity;
import com.cymezo.keepcap.listener.WorkspaceOnMoveListener;
import com.cymezo.keepcap.util.DialogUtil;
import com.cymezo.keepcap.util.ShareUtil;
import com.cymezo.keepcap.view.IntensityBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.CallbackConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;

public class DyeingActivity extends BaseWorkspaceActivity {

    private static final String TAG = "DyeingActivity";

    private static final int TOOL_BRUSH = 0;
    private static final int TOOL_RUBBER = 1;
    /**
     * 1-based color value, so the button at array index 2 starts checked.
     */
    private static final int DEFAULT_HAIR = 3;

    /**
     * Changed by the tools radio group and read by modifyHairArea on every accepted move.
     */
    private int mTool = TOOL_BRUSH;

    /**
     * Workspace parameters fetched in onCreate; addColorViews reads its hair value to mark the
     * selected button.
     */
    private Workshop.Parameters mParams;
    private IntensityBar mRadiusSeekBar;
    private View mColorsPanelWithHandle;
    
    private CallbackConfig.ICallbackListener mShareListener = new SocializeListeners.SnsPostListener() {      
        @Override
        public void onStart() {
            Log.d("Share", "Start");
        }
        @Override
        public void onComplete(SHARE_MEDIA media, int errorCode,
                SocializeEntity entity) {
            Log.d("Share", "Complete: " + errorCode);
            // Only code 200 unlocks; any other code is just logged.
            if (errorCode==200) {
                SharedPreferences prefs = getSharedPreferences(getString(R.string.key_preference_file),
                        Context.MODE_PRIVATE);
                // The flag is written before populateColors runs, so addColorViews reads it and
                // lists every color as unlocked.
                prefs.edit().putBoolean(getString(R.string.key_color_unlocked), true).commit();
                populateColors();
            }
        }      
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dyeing);

        mParams = Workshop.getInstance().getWorkspaceParameters();
        // Set before populateColors so the default color button is checked when the panel is
        // built.
        mParams.hair = DEFAULT_HAIR;
        mColorsPanelWithHandle = findViewById(R.id.colors_panel_with_handle);

        populateColors();
        final View panel = findViewById(R.id.colors_panel);
        panel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                // Pushes the panel-and-handle wrapper down by only the inner panel's height, so
                // any part of the wrapper beyond that height stays in view.
                mColorsPanelWithHandle.setTranslationY(panel.getHeight());
                final ViewTreeObserver obs = panel.getViewTreeObserver();
                // One-shot: the listener is removed after the first layout so later layouts do not
                // close the panel again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                    obs.removeGlobalOnLayoutListener(this);
                }
            }
        });
        setupLayout();
        // From here on, drags on the image reach mMoveListener.
        setOnMoveListener(mMoveListener);
    }

    /**
     * Add available colors to the color panel.
     */
    private void populateColors() {
        // Each call rebuilds the panel from scratch, including after a successful share. Old
        // buttons are removed, unlocked colors are added first and locked ones after, so locked
        // colors always sit at the end.
        Resources res = getResources();
        TypedArray names = res.obtainTypedArray(R.array.color_names);
        TypedArray icons = res.obtainTypedArray(R.array.color_icon);
        TypedArray locks = res.obtainTypedArray(R.array.color_locked);
        TypedArray iconsLocked = res.obtainTypedArray(R.array.color_icon_locked);
        assert (names.length() == icons.length());
        assert (names.length() == locks.length());
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.colors);
        radioGroup.removeAllViews();
        addColorViews(radioGroup, names, icons, iconsLocked, locks, false);
        addColorViews(radioGroup, names, icons, iconsLocked, locks, true);
        radioGroup.requestLayout();
        // The typed arrays are recycled only after both passes have read them.
        names.recycle();
        icons.recycle();
        locks.recycle();
        iconsLocked.recycle();
    }

    /**
     * Add available colors to the radio group panel.
     *
     * @param radioGroup The radio group to add views.
     * @param names Names of colors.
     * @param icons Icons of unlocked colors.
     * @param iconsLocked Icons of locked colors.
     * @param locks Locking states of the color.
     * @param locked Whether to add the locked or the unlocked colors.
     */
    private void addColorViews(RadioGroup radioGroup, TypedArray names, TypedArray icons, TypedArray iconsLocked,
            TypedArray locks, boolean locked) {
        // Get unlocked status
        SharedPreferences prefs = getSharedPreferences(getString(R.string.key_preference_file),
                Context.MODE_PRIVATE);
        // False until a share succeeds.
        boolean unlocked = prefs.getBoolean(getString(R.string.key_color_unlocked), false);
        // Add color if it's locked/unlocked the same as state.
        for (int i = 0; i < names.length(); ++i) {
            // A missing or non-boolean entry counts as locked.
            boolean colorLocked = locks.getBoolean(i, true);
            // Once the user has unlocked colors, no color counts as locked.
            if (colorLocked && unlocked)
                colorLocked = false;
            // Each call keeps only colors whose effective lock state matches the one requested.
            // For example, with lock flags [false, true] and nothing unlocked, the first call adds
            // index 0 and the second adds index 1.
            if (colorLocked == locked) {
                RadioButton button = (RadioButton) getLayoutInflater().inflate(R.layout.color_button, radioGroup, false);
                // Use the locked icon for locked colors
                button.setCompoundDrawablesWithIntrinsicBounds(null, locked ? iconsLocked.getDrawable(i) : icons
                        .getDrawable(i), null, null);
                button.setText(names.getString(i));
                // The id is the array index, which the color listener turns into hair = index + 1;
                // index 2 thus matches the default hair of 3.
                button.setId(i);
                // Check if it's currently selected color.
                if (i + 1 == mParams.hair)
                    button.setChecked(true);
                // Set lock view
                if (locked) {
                    // Locked buttons get the touch listener that offers sharing instead of
                    // selecting the color.
                    button.setOnTouchListener(mLockOnTouch);
                }
                radioGroup.addView(button);
            }
        }
    }

    private void setupLayout() {
        super.setupLayout(DyeingCamActivity.class, DoneActivity.SOURCE_DYEING, true);
        
        View panelToggle = findViewById(R.id.colors_panel_toggle);
        panelToggle.setOnClickListener(new View.OnClickListener() {
            private static final int TOOLBOX_ANIMATION_DURATION_MS = 256;
            private View mPanel = findViewById(R.id.colors_panel);
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(DyeingActivity.this, "Haircolor");
                int height = mPanel.getHeight();
                // The view's tag holds whether the panel is open; null on the first tap means
                // closed, so the first tap opens it.
                Boolean openState = (Boolean) v.getTag();
                if (openState == null) {
                    openState = false;
                }
                // Closing slides the wrapper down by the panel height; opening slides it to 0, its
                // laid-out position.
                if (openState) {
                    mColorsPanelWithHandle.animate().translationY(height)
                            .setInterpolator(new DecelerateInterpolator())
                            .setDuration(TOOLBOX_ANIMATION_DURATION_MS)
                            .start();
                } else {
                    mColorsPanelWithHandle.animate().translationY(0)
                            .setInterpolator(new DecelerateInterpolator())
                            .setDuration(TOOLBOX_ANIMATION_DURATION_MS)
                            .start();
                }
                v.setTag(!openState);
            }
        });

        RadioGroup colors = (RadioGroup) findViewById(R.id.colors);
        colors.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
               HashMap<String, String> map = new HashMap<String, String>();
               // Analytics records the same 1-based value that is stored as hair.
               map.put("color", String.valueOf(checkedId + 1));
               MobclickAgent.onEvent(DyeingActivity.this, "hairColorSelected", map);
                Log.v(TAG, "Color changed: " + checkedId);
                Workshop.Parameters params = Workshop.getInstance().getWorkspaceParameters();
                // For example, the button with id 4 sets hair to 5, and updateImageView then
                // redraws with that color.
                params.hair = checkedId + 1;
                updateImageView();
            }
        });

        RadioGroup tools = (RadioGroup) findViewById(R.id.tools);
        tools.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
               HashMap<String, String> map = new HashMap<String, String>();
                // An id other than brush or rubber leaves mTool unchanged and reports an empty
                // map.
                switch (checkedId) {
                    case R.id.brush:
                        mTool = TOOL_BRUSH;
                        map.put("tool", "brush");
                        break;
                    case R.id.rubber:
                        map.put("tool", "rubber");
                        mTool = TOOL_RUBBER;
                        break;
                }
               MobclickAgent.onEvent(DyeingActivity.this, "hairTool", map);
            }
        });

        mRadiusSeekBar = (IntensityBar) findViewById(R.id.value_slider);
        mRadiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Do nothing
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The radius is applied only when the thumb is released: progress p gives 2p + 6,
                // so 0 gives 6 and 2 gives 10.
                setBrushRadius(seekBar.getProgress() * 2 + 6);
            }
        });
        mRadiusSeekBar.setSizeOffset(2);
        // Progress 2 and radius 10 agree with the 2p + 6 rule used on release.
        mRadiusSeekBar.setProgress(2);
        setBrushRadius(10);
    }
    
    @Override
    protected boolean needHairPreprocessed() {
        // Unlike the beauty and mood screens, this one asks the base class for hair preprocessing.
        return true;
    }
    
    @Override
    protected void onPrologueDone() {
        super.onPrologueDone();
        DialogUtil.showTips(this, R.layout.overlay_dyeing_tool, getString(R.string.key_ignore_note_dyeing_tool));
    }

    @Override
    protected void onHairPreprocessDone() {
        // Redraws with the current color before the base class finishes its own hair-preprocess
        // handling.
        updateImageView();
        super.onHairPreprocessDone();
    }

    private WorkspaceOnMoveListener mMoveListener = new WorkspaceOnMoveListener() {
        // THRESHOLD is compared with a squared distance, so a move counts only when it is more
        // than 4 px (the square root of 16) from the last painted point.
        private static final float THRESHOLD = 16f;
        private static final float MIN_MOVE_DISTANCE = 4f;
        // Starting at -Float.MAX_VALUE makes the first squared distance overflow to infinity, so
        // the very first move always paints.
        private float mLastX = -Float.MAX_VALUE;
        private float mLastY = -Float.MAX_VALUE;

        @Override
        public void onMove(float x, float y) {
            // Example: with the last point at (100, 100), a move to (103, 102) gives 9 + 4 = 13
            // and is skipped, while (103, 103) gives 18 and paints.
            float distance = mLastX - x;
            distance *= distance;
            float dy = mLastY - y;
            distance += dy * dy;
            if (distance > THRESHOLD) {
                modifyHairArea(x, y);
                // The stored point changes only when painting happens, so small moves add up until
                // they pass the threshold.
                mLastX = x;
                mLastY = y;
            }
        }

        private void modifyHairArea(float x, float y) {
            // Touch coordinates are rounded to whole pixels and passed to the workshop with the
            // current brush radius.
            int posX = Math.round(x);
            int posY = Math.round(y);
            switch (mTool) {
                case TOOL_RUBBER:
                    Workshop.getInstance().removeHairArea(posX, posY, getBrushRadius());
                    break;
                case TOOL_BRUSH:
                    Workshop.getInstance().addHairArea(posX, posY, getBrushRadius());
                    break;
            }
            // The image is refreshed after every painted point.
            refreshImageView();
        }
    };
    
    private View.OnTouchListener mLockOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Only the release opens the share dialog; the press is consumed with no action.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    break;
                case MotionEvent.ACTION_UP:
                    AlertDialog.Builder builder = new AlertDialog.Builder(DyeingActivity.this);
                    builder.setTitle(R.string.app_name);
                    builder.setMessage(R.string.dialog_share_to_unlock);
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            shareToUnlock();
                        }
                    });
                    // No just closes the dialog, and the color stays locked.
                    builder.setNegativeButton(android.R.string.no, null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    break;
                default:
                    return false;
            }
            // Consume press and release so the locked RadioButton is not checked.
            return true;
        }
    };
    
    private void shareToUnlock() {
        // Hands mShareListener to the share helper, whose completion can unlock the colors.
        ShareUtil.shareToUnlock(this, mShareListener);
    }

}
