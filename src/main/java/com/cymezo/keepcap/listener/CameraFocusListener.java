/*
 * Callback pair for a focus operation: begin at a point, then end.
 */
package com.cymezo.keepcap.listener;

public interface CameraFocusListener {
    public void onFocusBegin(float x, float y);
    
    public void onFocusEnd();
}
