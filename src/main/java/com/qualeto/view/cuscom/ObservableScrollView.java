/*
 * A HorizontalScrollView that reports scrolling. After the normal handling of each scroll-position
 * change, it calls onScroll on the set ScrollCallback, passing this view, so the listener reads
 * the position from the view itself.
 */
package com.qualeto.view.cuscom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.qualeto.callback.ScrollCallback;

/**
 * 可以滚动监听的HorizontalScrollView
 */
public class ObservableScrollView extends HorizontalScrollView {

    private ScrollCallback scrollViewListener = null;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScroll(this);
        }
    }

    /**
     * Only one listener is held: a new one replaces the old, and null stops notifications.
     */
    public void setScrollViewListener(ScrollCallback scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }
}
