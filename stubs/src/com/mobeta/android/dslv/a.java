/*
 * Stand-in for DragSortListView's drag controller (not served by any registry here), under its
 * shipped name. As the list's touch listener it drags the row pressed to the row where the touch
 * ends and drops it there. a(mode) sets when a drag may start: 2 after a long press, any other
 * mode at once.
 */
package com.mobeta.android.dslv;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

public class a implements View.OnTouchListener {
    private final DragSortListView list;
    private int dragInitMode;
    private int from = AdapterView.INVALID_POSITION;

    public a(DragSortListView list) {
        this.list = list;
    }

    public void a(int mode) {
        dragInitMode = mode;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int position = list.pointToPosition((int)event.getX(), (int)event.getY());
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            from = position;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            boolean held = event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout();
            if (list.dragEnabled && list.floatViewManager == this && (dragInitMode != 2 || held)
                    && from != AdapterView.INVALID_POSITION && position != AdapterView.INVALID_POSITION
                    && position != from) {
                list.drop(from, position);
                return true;
            }
        }
        return false;
    }
}
