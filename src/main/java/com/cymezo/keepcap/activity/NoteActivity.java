/*
 * Reuses IntroActivity's paging, swipe and tap handling unchanged, replacing only the array of
 * page images that getScreens returns.
 */
package com.cymezo.keepcap.activity;

import com.cymezo.keepcap.R;

/**
 * The note screen: the pages of R.array.note_screen, shown as the intro screen shows its own.
 */
public class NoteActivity extends IntroActivity {

    @Override
    protected int getScreens() {
        return R.array.note_screen;
    }
}
