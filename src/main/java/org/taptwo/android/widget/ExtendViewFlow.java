/*
 * Wraps ViewFlow with a flag that can switch off its touch-driven swiping and leaves everything
 * else to ViewFlow.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 扩展一个可控的ViewFlow
 */
public class ExtendViewFlow extends ViewFlow
{

    /**
     * Starts true, so the view acts like a plain ViewFlow until setFlowable(false) is called.
     */
    private boolean flowable = true;

    public ExtendViewFlow(Context context, int viewPaddingWidth)
    {
        super(context, viewPaddingWidth);
    }

    public ExtendViewFlow(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ExtendViewFlow(Context context)
    {
        super(context);
    }

    /**
     * 对输入的Touch事件进行了一次过滤
     * 用于控制ViewFlow的滑动
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (flowable)
        {
            return super.onTouchEvent(ev);
        }
        // Returning false skips ViewFlow's swipe handling and reports the event as unhandled.
        return false;
    }

    /**
     * 调节是否可滑动
     *
     * @param flowable 设置是否可滑动的标记
     */
    public void setFlowable(boolean flowable)
    {
        this.flowable = flowable;
    }
}
