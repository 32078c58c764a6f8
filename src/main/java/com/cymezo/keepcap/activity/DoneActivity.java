/*
 * Closing screen after an image is saved. KEY_SOURCE says which feature led here, and that
 * feature's button is hidden. EXTRA_IMAGE_PATH names the saved file. The buttons open that file in
 * an image viewer, share Workshop's workspace bitmap, or move to the home screen or another
 * feature. Each feature jump is logged as an analytics event and uses FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.cymezo.keepcap.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.cymezo.keepcap.R;
import com.cymezo.keepcap.Workshop;
import com.cymezo.keepcap.activity.workspace.BeautyActivity;
import com.cymezo.keepcap.activity.workspace.DyeingActivity;
import com.cymezo.keepcap.activity.workspace.MoodActivity;
import com.cymezo.keepcap.util.ShareUtil;
import com.cymezo.keepcap.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class DoneActivity extends BaseActivity {
    private static final String TAG = "DoneActivity";

    public static final int SOURCE_UNKNOWN = -1;
    public static final int SOURCE_BEAUTY = 0;
    public static final int SOURCE_MOOD = 1;
    public static final int SOURCE_DYEING = 2;

    public static final String KEY_SOURCE = "com.cymezo.keepcap.KEY_SOURCE";
    public static final String EXTRA_IMAGE_PATH = "com.cymezo.keepcap.EXTRA_IMAGE_PATH";
    
    private String mImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_done);

        Intent intent = getIntent();
        int source = intent.getIntExtra(KEY_SOURCE, SOURCE_UNKNOWN);

        // An unknown or missing source hides nothing and only logs a warning.
        switch (source) {
            case SOURCE_BEAUTY:
                findViewById(R.id.beautify).setVisibility(View.GONE);
                break;
            case SOURCE_MOOD:
                findViewById(R.id.show_mood).setVisibility(View.GONE);
                break;
            case SOURCE_DYEING:
                findViewById(R.id.dye_hair).setVisibility(View.GONE);
                break;
            default:
                Log.w(TAG, "Unknown source.");
                break;
        }
        
        mImagePath = intent.getStringExtra(EXTRA_IMAGE_PATH);
    }

    /**
     * Requires EXTRA_IMAGE_PATH to have been supplied, because a null path makes new File throw.
     * The file URI is typed image/jpeg so that an image viewer can handle ACTION_VIEW.
     */
    public void onSavedButtonClicked(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(mImagePath)), "image/jpeg");
        startActivity(intent);
    }
    
    public void onBackClicked(View view) {
        finish();
    }

    public void onHomeClicked(View view) {
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP finishes the activities above an existing HomeActivity instead of stacking a
        // new one on top. The three feature buttons below use the same flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void onGoBeautyCamClicked(View view) {
        MobclickAgent.onEvent(this, "Gotobeauty");
        Intent intent = new Intent(this, BeautyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void onGoMoodReflectClicked(View view) {
        MobclickAgent.onEvent(this, "Gomoodportrayal");
        Intent intent = new Intent(this, MoodActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void onGoHairDyeingClicked(View view) {
        MobclickAgent.onEvent(this, "Tohair");
        Intent intent = new Intent(this, DyeingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    
    /**
     * Shares the in-memory workspace bitmap from Workshop, not the file at mImagePath.
     */
    public void onShareClicked(View view) {
        ShareUtil.doShare(this, getString(R.string.share_content),
                Workshop.getInstance().getWorkspaceBitmap());
    }
}
