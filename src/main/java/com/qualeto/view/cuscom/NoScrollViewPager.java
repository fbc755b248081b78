/*
 * A ViewPager whose swiping can be switched off. While scrollable is false, both touch callbacks
 * return false before ViewPager handles the event, so the pager neither takes drags from its
 * children nor pages by touch. setScrollable(true) restores normal handling. Page changes through
 * setCurrentItem do not go through touch handling.
 */
package com.qualeto.view.cuscom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {
    //true 可以滑动 false 不可以滑动
    private boolean scrollable = false;
    public NoScrollViewPager(@NonNull Context context) {
        this(context,null);
    }

    public NoScrollViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollable){
            return scrollable;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollable){
            return scrollable;
        }
        return super.onTouchEvent(ev);
    }

    public void setScrollable(boolean canScroll){
        scrollable = canScroll;
    }
}
