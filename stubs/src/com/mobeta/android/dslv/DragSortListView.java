/*
 * Stand-in for the DragSortListView library's list (not served by any registry here): a ListView
 * whose rows can be dragged to another place when drag is enabled. Its controller (a) follows
 * the touches; a drop is handed to the drop listener (o), which reorders the data.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class DragSortListView extends ListView {
    a floatViewManager;
    boolean dragEnabled;
    private o dropListener;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFloatViewManager(a manager) {
        floatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setDropListener(o listener) {
        dropListener = listener;
    }

    void drop(int from, int to) {
        if (dropListener != null) {
            dropListener.a_(from, to);
        }
    }
}
