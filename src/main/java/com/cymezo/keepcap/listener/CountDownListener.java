/*
 * Single callback signalling that a countdown has run out.
 */
package com.cymezo.keepcap.listener;

public interface CountDownListener {
    public void onCountDownFinished();
}
