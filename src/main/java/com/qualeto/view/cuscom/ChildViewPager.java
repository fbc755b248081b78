/*
 * A ViewPager for use inside a scrolling parent: it claims the gesture on touch down and hands it
 * back to the parent only when the user drags outward past the first or last page.
 */
package com.qualeto.view.cuscom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class ChildViewPager extends ViewPager {

    /**
     * X of the last ACTION_DOWN, in this view's coordinates.
     */
    private float downX;

    public ChildViewPager(@NonNull Context context) {
        super(context);
    }

    public ChildViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX();
                int currentItem = getCurrentItem();
                // On item 0 a rightward drag of more than 50 px, or on the last item a leftward
                // drag of more than 50 px, releases the parent; e.g. downX 100 and moveX 170 on
                // page 0 give 70 > 50. Any other move keeps the gesture.
                if (currentItem == 0 ? moveX - downX > 50f : currentItem == getAdapter().getCount() - 1 && downX - moveX > 50f) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
