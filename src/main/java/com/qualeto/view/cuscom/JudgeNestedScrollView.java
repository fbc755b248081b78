/*
 * A NestedScrollView that intercepts only vertical drags. On each move it compares the x and y
 * change since the previous event and takes the gesture when the vertical change is larger,
 * leaving horizontal drags to its children.
 */
package com.qualeto.view.cuscom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/**
 * @description: NestedScrollView滑动事件传递，根据手势判断是否拦截。
 */

public class JudgeNestedScrollView extends NestedScrollView {
    private int lastX;
    private int lastY;
    private boolean needScroll;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int deltaX = x - lastX;
                int deltaY = y - lastY;
                // For example, dx 3 and dy 10 give 3 − 10 < 0, so the gesture is intercepted;
                // equal distances are left to children.
                if (Math.abs(deltaX) - Math.abs(deltaY) < 0) {
                    //竖向滑动，拦截
                    result = true;
                } else {
                    //横向滑动，交给内部view处理
                    result = false;
                }
                break;
        }
        // Updated on every action, so ACTION_DOWN sets the baseline for the first move.
        lastX = x;
        lastY = y;
        // super still runs so NestedScrollView can track the gesture, but its result is discarded.
        super.onInterceptTouchEvent(ev);
        return result;
    }

    public void setNeedScroll(boolean needScroll) {
        this.needScroll = needScroll;
    }

    public JudgeNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
