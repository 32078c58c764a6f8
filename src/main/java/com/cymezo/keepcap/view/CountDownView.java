/*
 * A TextView that counts down by posting one Runnable to itself each second, so ticks run on the
 * UI thread through the view's own queue. startCountDown resets the count and shows the first
 * number at once. Each later tick lowers the count until zero hides the view and notifies the
 * listener.
 */
package com.cymezo.keepcap.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.cymezo.keepcap.R;
import com.cymezo.keepcap.listener.CountDownListener;

/**
 * Shows the seconds left before the shot, one a second, with a short beep each when asked, and
 * calls its listener when the count reaches zero.
 */
public class CountDownView extends TextView {
    private static final long ONE_SECOND = 1000;

    private CountDownListener mListener;
    private ToneGenerator mTone;
    private boolean mPlaySound;
    private int mRemaining;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCountDownFinishedListener(CountDownListener listener) {
        mListener = listener;
    }

    public void startCountDown(int seconds, boolean playSound) {
        // Drops any pending tick, so that a restart never leaves two chains running.
        removeCallbacks(mTick);
        mRemaining = seconds;
        mPlaySound = playSound;
        setVisibility(View.VISIBLE);
        // The first number shows at once; for example, seconds 3 shows 3 now, 2 after one second
        // and 1 after two, then finishes after three.
        tick();
    }

    private void tick() {
        // Zero or fewer seconds finishes on the first tick without showing a number.
        if (mRemaining <= 0) {
            setVisibility(View.INVISIBLE);
            if (mListener != null) {
                mListener.onCountDownFinished();
            }
            return;
        }
        setText(String.valueOf(mRemaining));
        // The exit animation restarts for each new number.
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.count_down_exit));
        if (mPlaySound) {
            if (mTone == null) {
                // Created on the first beep and reused by later counts.
                mTone = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
            }
            // The last second beeps twice.
            mTone.startTone(mRemaining == 1 ? ToneGenerator.TONE_PROP_BEEP2 : ToneGenerator.TONE_PROP_BEEP);
        }
        mRemaining--;
        postDelayed(mTick, ONE_SECOND);
    }
}
