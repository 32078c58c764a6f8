/*
 * Single callback reporting a movement as x and y deltas.
 */
package com.cymezo.keepcap.listener;

public interface WorkspaceOnMoveListener {
    void onMove(float dx, float dy);
}
