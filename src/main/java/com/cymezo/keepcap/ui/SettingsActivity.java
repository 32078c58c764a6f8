/*
 * Settings screen with two switches stored as the booleans "save_src" and "photo_sound" in the
 * shared MyApplication.settingsPrefs, both defaulting to true. Each switch change is written at
 * once, and the remaining buttons close the screen, open the FeedbackAgent feedback screen, or
 * open AboutActivity.
 */
package com.cymezo.keepcap.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.cymezo.keepcap.R;
import com.cymezo.keepcap.app.MyApplication;
import com.cymezo.keepcap.widget.OnChangedListener;
import com.cymezo.keepcap.widget.Switch_Bustton;
import com.umeng.fb.FeedbackAgent;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, OnChangedListener {
    
    private SharedPreferences prefs;
    
    private Switch_Bustton getSaveSrcSwitch() {
        return (Switch_Bustton)findViewById(R.id.saveSrcBt);
    }
    
    private Switch_Bustton getPhotoSoundSwitch() {
        return (Switch_Bustton)findViewById(R.id.photoSoundBt);
    }
    
    private ImageButton getBackButton() {
        return (ImageButton)findViewById(R.id.back_btn);
    }
    
    private Button getFeedbackButton() {
        return (Button)findViewById(R.id.feedback_button);
    }
    
    private Button getAboutButton() {
        return (Button)findViewById(R.id.about_button);
    }
    
    /**
     * Maps the switch's view id to its preference key; commit writes the value synchronously
     * before returning.
     */
    @Override
    public void onSwitchChanged(boolean checkState, View switchView) {
        SharedPreferences.Editor edit = prefs.edit();
        
        switch (switchView.getId()) {
            case R.id.saveSrcBt:
                edit.putBoolean("save_src", checkState);
                edit.commit();
                break;
            case R.id.photoSoundBt:
                edit.putBoolean("photo_sound", checkState);
                edit.commit();
                break;
            default:
                break;
        }
        
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.feedback_button:
                FeedbackAgent fbAgent = new FeedbackAgent(this);
                fbAgent.startFeedbackActivity();
                break;
            case R.id.about_button:
                Intent intent = new Intent(SettingsActivity.this, AboutActivity.class);
                // The about screen is started with mode 1.
                intent.putExtra("mode", 1);
                startActivity(intent);
                break;
            default:
                break;
                
        }
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.settings);
        
        // prefs must be set before the switches read their initial states below.
        prefs = MyApplication.settingsPrefs;
        
        getBackButton().setOnClickListener(this);
        
        getSaveSrcSwitch().setNowState(prefs.getBoolean("save_src", true));
        getPhotoSoundSwitch().setNowState(prefs.getBoolean("photo_sound", true));
        
        // Listeners are attached only after the stored states have been applied to both switches.
        getSaveSrcSwitch().setOnChanged(this);
        getPhotoSoundSwitch().setOnChanged(this);
        
        getAboutButton().setOnClickListener(this);
        getFeedbackButton().setOnClickListener(this);
        
    }
}
