/*
 * Edits one beauty parameter of the image held by Workshop and shows the result live. onCreate
 * takes a Parameters object from Workshop.initializePreview, reads the parameter type from the
 * intent, and uses that type as an index into resource arrays for its name, value range and
 * optional tone categories. Dragging the seek bar or swiping across the image moves a 0–10 slider.
 * On release the slider is turned into a value, written into the shared Parameters, and the
 * preview is re-rendered on a background thread. The OK button commits the preview into Workshop;
 * onCancel leaves without committing.
 */
package com.cymezo.keepcap.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cymezo.keepcap.R;
import com.cymezo.keepcap.Workshop;
import com.cymezo.keepcap.util.DialogUtil;
import com.cymezo.keepcap.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Locale;

public class BeautyParamActivity extends BaseActivity {
    public static final String TAG = "BeautyParamActivity";

    public static final String EXTRA_PARAM_CATEGORY = "com.cymezo.keepcap.EXTRA_PARAM_CATEGORY";
    public static final String EXTRA_PARAM_TYPE = "com.cymezo.keepcap.EXTRA_PARAMETER_TYPE";
    public static final String EXTRA_PARAM_VALUE = "com.cymezo.keepcap.EXTRA_PARAMTER_VALUE";

    public static final int PARAM_TYPE_UNKNOWN = -1;
    public static final int PARAM_TYPE_LEFT_EYE = 0;
    public static final int PARAM_TYPE_RIGHT_EYE = 1;
    public static final int PARAM_TYPE_FACE = 2;
    public static final int PARAM_TYPE_MOUTH = 3;
    public static final int PARAM_TYPE_NOSE = 4;
    public static final int PARAM_TYPE_SKIN = 5;
    public static final int PARAM_TYPE_SMILE = 6;
    public static final int PARAM_TYPE_TONE = 7;
    public static final int PARAM_TYPE_FRAME = 8;

    public static final int UPDATE_DONE = 0;

    private Workshop.Parameters mParameters;
    private int mParameterType;
    private String mParameterTypeName;
    private String[] mCategoryNames;
    private int mRangeMin;
    private int mRangeMax;

    private ImageView mImageView;
    private TextView mParameterIndicator;
    private RadioGroup mCategories;
    private SeekBar mSeekBar;
    
    private ProgressDialog mDialog;
    
    /**
     * Created with the activity on the main thread, so UPDATE_DONE from the render thread is
     * handled there. It redraws the image view, which still holds the preview bitmap set in
     * onCreate, and closes the wait dialog opened by the most recent asyncUpdateBitmap.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_DONE:
                    mImageView.invalidate();
                    mDialog.dismiss();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mParameters = Workshop.getInstance().initializePreview();

        setContentView(R.layout.activity_beauty_parameter);

        mImageView = (ImageView) findViewById(R.id.image);
        mImageView.setImageBitmap(Workshop.getInstance().getPreviewBitmap());
        
        mParameterIndicator = (TextView) findViewById(R.id.parameter_indicator);

        mCategories = (RadioGroup) findViewById(R.id.categories);
        mSeekBar = (SeekBar) findViewById(R.id.value_slider);

        Intent intent = getIntent();
        int type = intent.getIntExtra(EXTRA_PARAM_TYPE, PARAM_TYPE_UNKNOWN);
        setParameterType(type);
        
        updateParameterIndicator();
        
        setupListeners();
        
        DialogUtil.showTips(this, R.layout.overlay_swipe,
                getString(R.string.key_ignore_note_swipe));
    }
    
    /**
     * Shows the slider step, not the stored float. Ranges that start below zero are centred on the
     * middle step. For example, with -5..5 and progress 7 the label is "+2". With 0..5 there is no
     * offset, so progress 4 reads "+4".
     */
    private void updateParameterIndicator() {
        int offset = mRangeMin < 0 ? mSeekBar.getMax() / 2 : 0;
        String name = mParameterTypeName;
        // mCategoryNames stays null for types without a category array, so only those types use
        // the plain parameter name.
        if (mCategoryNames != null) {
            name = mCategoryNames[getCategoryValue()];
        }
        String note = String.format(Locale.getDefault(), "%s %+d", name, mSeekBar.getProgress() - offset);
        mParameterIndicator.setText(note);
    }
    
    /**
     * type must be a valid index into every parameter_* resource array; otherwise names[type]
     * throws. Ranges default to -5 and 5 when an entry is missing.
     */
    private void setParameterType(int type) {
        mParameterType = type;
        
        Resources res = getResources();
        String[] names = res.getStringArray(R.array.parameter_names);
        TypedArray minRanges = res.obtainTypedArray(R.array.parameter_range_min);
        TypedArray maxRanges = res.obtainTypedArray(R.array.parameter_range_max);
        TypedArray categories = res.obtainTypedArray(R.array.parameter_category_array);
        
        mParameterTypeName = names[type];
        mRangeMin = minRanges.getInteger(type, -5);
        mRangeMax = maxRanges.getInteger(type, 5);
        // The ten steps must match the constant 10 used in setProgressByValue and
        // getValueFromProgress. The progress is set only after mRangeMin and mRangeMax are known,
        // because the conversion needs them.
        mSeekBar.setMax(10);
        setProgressByValue(getParameterValue());

        int catArrayId = categories.getResourceId(type, 0);
        // A resource id of 0 means this type has no category array, so the category panel is
        // hidden.
        if (catArrayId == 0) {
            findViewById(R.id.category_panel).setVisibility(View.GONE);
        }
        else {
            mCategoryNames = res.getStringArray(catArrayId);
            populateCategories(mCategoryNames);
        }
        
        // TypedArrays must be recycled after use; the values needed were already copied into
        // fields.
        minRanges.recycle();
        maxRanges.recycle();
        categories.recycle();
    }
    
    /**
     * Each button's id is its index, so the checkedId that the group listener receives is the
     * category index passed to setCategoryValue. The initial check happens before setupListeners
     * runs, so it does not start a re-render.
     */
    private void populateCategories(String[] names) {
        mCategories.removeAllViews();
        
        int selected = getCategoryValue();
        
        for (int i = 0; i < names.length; ++i) {
            RadioButton view = (RadioButton) getLayoutInflater().inflate(R.layout.category_button, mCategories, false);
            view.setText(names[i]);
            view.setId(i);
            if (i == selected) {
                view.setChecked(true);
            }
            mCategories.addView(view);
        }
    }
    
    /**
     * Only the tone type keeps a category, in toneType; every other type reports category 0.
     */
    private int getCategoryValue() {
        if (mParameterType == PARAM_TYPE_TONE) {
            return mParameters.toneType;
        }
        else {
            return 0;
        }
    }
    
    /**
     * Does nothing when the category is unchanged, so re-checking the same button neither
     * re-renders nor logs an event. Indices 0–5 get an analytics label; any other index sends the
     * event with an empty map.
     */
    private void setCategoryValue(int value) {
        if (getCategoryValue() != value) {
            if (mParameterType == PARAM_TYPE_TONE) {
                mParameters.toneType = value;
            }
            asyncUpdateBitmap();

            HashMap<String, String> map = new HashMap<String, String>();
            switch (value) {
                case 0:
                    map.put("category", "bronze");
                    break;
                case 1:
                    map.put("category", "nature");
                    break;
                case 2:
                    map.put("category", "light");
                    break;
                case 3:
                    map.put("category", "japan");
                    break;
                case 4:
                    map.put("category", "whiten");
                    break;
                case 5:
                    map.put("category", "fresh");
                    break;
            }

            MobclickAgent.onEvent(this, "toneCategory", map);
        }
    }

    /**
     * Returns 0 for the frame type and for unknown types, which have no field here.
     */
    private float getParameterValue() {
        switch (mParameterType) {
            case PARAM_TYPE_LEFT_EYE:
                return mParameters.leftEye;
            case PARAM_TYPE_RIGHT_EYE:
                return mParameters.rightEye;
            case PARAM_TYPE_FACE:
                return mParameters.face;
            case PARAM_TYPE_MOUTH:
                return mParameters.mouth;
            case PARAM_TYPE_NOSE:
                return mParameters.nose;
            case PARAM_TYPE_SKIN:
                return mParameters.skin;
            case PARAM_TYPE_SMILE:
                return mParameters.smile;
            case PARAM_TYPE_TONE:
                return mParameters.toneLevel;
            default:
                return 0;
        }
    }
    
    /**
     * The bitmap is rebuilt only when the value actually changes. Releasing the slider on the step
     * it started from therefore costs no render.
     */
    private void setParameterValue(float value) {
        if (getParameterValue() != value) {
            switch (mParameterType) {
                case PARAM_TYPE_LEFT_EYE:
                    mParameters.leftEye = value;
                    break;
                case PARAM_TYPE_RIGHT_EYE:
                    mParameters.rightEye = value;
                    break;
                case PARAM_TYPE_FACE:
                    mParameters.face = value;
                    break;
                case PARAM_TYPE_MOUTH:
                    mParameters.mouth = value;
                    break;
                case PARAM_TYPE_NOSE:
                    mParameters.nose = value;
                    break;
                case PARAM_TYPE_SKIN:
                    mParameters.skin = value;
                    break;
                case PARAM_TYPE_SMILE:
                    mParameters.smile = value;
                    break;
                case PARAM_TYPE_TONE:
                    mParameters.toneLevel = value;
                    break;
            }
            asyncUpdateBitmap();
        }
    }

    /**
     * Shows a wait dialog and runs updatePreviewBitmap on a new thread so the UI thread stays
     * free. Completion is reported through mHandler, which closes the dialog stored in mDialog.
     * Each call replaces that field.
     */
    private void asyncUpdateBitmap() {
        mDialog = ProgressDialog.show(this, "", getString(R.string.apply_change_wait));
        mDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                Workshop.getInstance().updatePreviewBitmap();
                mHandler.sendEmptyMessage(UPDATE_DONE);
            }
        }).start();
    }
    
    private void setupListeners() {
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this path copies the preview into Workshop. Finishing any other way leaves
                // the edits in the preview alone.
                Workshop.getInstance().commitPreview();
                setResult(RESULT_OK);
                finish();
            }
        });

        // Holding the compare button shows the original bitmap, and lifting the finger restores
        // the preview. Other actions are reported as unhandled.
        findViewById(R.id.compare).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mImageView.setImageBitmap(Workshop.getInstance().getOriginalBitmap());
                        break;
                    case MotionEvent.ACTION_UP:
                        mImageView.setImageBitmap(Workshop.getInstance().getPreviewBitmap());
                        break;
                    default:
                        handled = false;
                }
                return handled;
            }
        });
        
        mCategories.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.v(TAG, "Category changed: " + checkedId);
                setCategoryValue(checkedId);
                updateParameterIndicator();
            }
        });

        // Only the end of a drag applies the value, so intermediate positions never start a
        // render.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                update(seekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
            
            private void update(SeekBar bar) {
                setParameterValue(getValueFromProgress());
                updateParameterIndicator();
            }
        });
        
        // A horizontal swipe on the image acts like the slider. The value is applied only on
        // ACTION_UP, as with the seek bar.
        mImageView.setOnTouchListener(new View.OnTouchListener() {
            private float mLastX;
            private int mInitialProgress;
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    {
                        mLastX = event.getX();
                        mInitialProgress = mSeekBar.getProgress();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                    {
                        // Every 32 px of drag is one step, measured from the progress at
                        // ACTION_DOWN and clamped to 0..max. The int cast truncates toward zero.
                        // For example, starting at 5 and moving dx = -40 gives 5 - 1.25 = 3.75, so
                        // progress 3.
                        float dx = event.getX() - mLastX;
                        int progress = (int) Math.max(0,
                                Math.min(mInitialProgress + dx / 32.0f, mSeekBar.getMax()));
                        mSeekBar.setProgress(progress);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        setParameterValue(getValueFromProgress());
                        updateParameterIndicator();
                        break;
                    }
                    default:
                    {
                        handled = false;
                        break;
                    }
                }
                return handled;
            }
        });
    }

    /**
     * Leaves without calling commitPreview, so the edited parameters are not committed.
     */
    public void onCancel(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }
    
    /**
     * Maps a value linearly onto 0–10 and truncates. For example, range -5..5 and value 2 give
     * (7/10)*10 = 7.
     */
    private void setProgressByValue(float value) {
        mSeekBar.setProgress((int) ((value - mRangeMin) / (mRangeMax - mRangeMin) * 10));            
    }
    
    /**
     * The inverse of setProgressByValue. For example, progress 7 with range -5..5 gives -5 +
     * 0.7*10 = 2.0.
     */
    private float getValueFromProgress() {
        return mRangeMin + mSeekBar.getProgress() / 10.0f * (mRangeMax - mRangeMin);
    }
}
