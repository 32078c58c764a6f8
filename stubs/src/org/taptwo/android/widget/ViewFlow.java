/*
 * Stand-in for the ViewFlow pager library (not served by any registry here): shows one page of
 * its adapter at a time; a horizontal swipe goes to the next or previous page, tells the
 * ViewSwitchListener and redraws the CircleFlowIndicator.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class ViewFlow extends FrameLayout {
    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    private Adapter adapter;
    private int position;
    private CircleFlowIndicator indicator;
    private ViewSwitchListener listener;
    private float downX;
    private final int touchSlop;

    public ViewFlow(Context context) {
        this(context, (AttributeSet) null);
    }

    public ViewFlow(Context context, int viewPaddingWidth) {
        // The int argument is ignored, unlike the library, which takes it as the number of pages
        // kept loaded on each side.
        this(context, (AttributeSet) null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        setAdapter(adapter, 0);
    }

    /** Sets the adapter and shows the page at initialPosition. */
    public void setAdapter(Adapter adapter, int initialPosition) {
        this.adapter = adapter;
        show(initialPosition);
    }

    Adapter getAdapter() {
        return adapter;
    }

    public int getCurrentPosition() {
        return position;
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        this.indicator = indicator;
        indicator.viewFlow = this;
        indicator.invalidate();
    }

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        this.listener = listener;
    }

    private void show(int newPosition) {
        position = newPosition;
        removeAllViews();
        addView(adapter.getView(position, null, this));
        if (indicator != null) indicator.invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) downX = ev.getX();
        return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) downX = ev.getX();
        if (ev.getAction() == MotionEvent.ACTION_UP && adapter != null) {
            float dx = ev.getX() - downX;
            int next = dx < -touchSlop ? position + 1 : dx > touchSlop ? position - 1 : position;
            if (next != position && next >= 0 && next < adapter.getCount()) {
                // The page is swapped at once when the finger lifts, with none of the library's
                // sliding animation.
                show(next);
                if (listener != null) listener.onSwitched(getChildAt(0), position);
            }
        }
        return true;
    }
}
