/*
 * Hosts SettingsFragment as the whole content of the window, replacing whatever
 * android.R.id.content holds, with no layout of its own.
 */
package com.cymezo.keepcap.activity;

import android.os.Bundle;

import com.cymezo.keepcap.fragment.SettingsFragment;
import com.cymezo.keepcap.ui.BaseActivity;

/**
 * Shows the settings of SettingsFragment.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment()).commit();
    }
}
