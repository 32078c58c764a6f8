/*
 * Stand-in for the PhotoView library's attacher (not served by any registry here), under its
 * shipped name: it watches the touches on an ImageView and reports a tap (a touch that ends
 * within the touch slop of where it began) to the listener set with a(listener).
 */
package uk.co.senab.photoview;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

public class b_2 implements View.OnTouchListener {
    private final int touchSlop;
    private h listener;
    private float downX, downY;

    public b_2(ImageView imageView) {
        touchSlop = ViewConfiguration.get(imageView.getContext()).getScaledTouchSlop();
        imageView.setOnTouchListener(this);
    }

    public void a(h listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null
                && Math.hypot(event.getX() - downX, event.getY() - downY) <= touchSlop) {
            listener.a(view, event.getX(), event.getY());
        }
        return true;
    }
}
