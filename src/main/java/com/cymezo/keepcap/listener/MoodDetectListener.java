package com.cymezo.keepcap.listener;

/**
 * Receives one int per mood: normal, angry, surprised, then neutral.
 */
public interface MoodDetectListener {
    public void onMoodUpdate(int normal, int angry, int surprised, int neutral);
}
