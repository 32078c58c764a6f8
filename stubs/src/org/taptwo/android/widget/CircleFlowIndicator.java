/*
 * Stand-in for the ViewFlow library's indicator: one dot per page of the ViewFlow it is set on,
 * the current page's dot filled white, the others grey.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleFlowIndicator extends View {
    ViewFlow viewFlow;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // XML attributes are not read, unlike the library's indicator: the radius is always 4dp
        // and the colours fixed.
        radius = 4 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), (int) (4 * radius));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewFlow == null || viewFlow.getAdapter() == null) return;
        int count = viewFlow.getAdapter().getCount();
        float x = getWidth() / 2f - (count - 1) * 1.5f * radius;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == viewFlow.getCurrentPosition() ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x + i * 3 * radius, getHeight() / 2f, radius, paint);
        }
    }
}
