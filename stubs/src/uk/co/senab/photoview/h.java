/*
 * Stand-in for the PhotoView library's photo-tap listener (not served by any registry here),
 * under its shipped name: a(view, x, y) hears a tap at (x, y) in the view.
 */
package uk.co.senab.photoview;

import android.view.View;

public interface h {
    void a(View view, float x, float y);
}
