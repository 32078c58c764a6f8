/*
 * Stand-in for DragSortListView's drop listener (not served by any registry here), under its
 * shipped name: a_(from, to) hears that the row at from was dropped at to.
 */
package com.mobeta.android.dslv;

public interface o {
    void a_(int from, int to);
}
