package com.cymezo.keepcap.listener;

/**
 * Receives the age, then the array ids of the adjective, noun and sentence pools.
 */
public interface MoodDetectListener {
    public void onMoodUpdate(int age, int adj, int noun, int sentence);
}
