/*
 * Checks that JudgeNestedScrollView intercepts a drag only when it is more vertical than sideways.
 * After a down at (100, 100), a move to (140, 110) is 40 across and 10 down, so it is left to the
 * children. The move to (145, 160) is mostly downward, whether measured from the down or from the
 * previous move, so the view takes it.
 */
package com.qualeto.view.cuscom;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JudgeNestedScrollViewTest {

    private static MotionEvent event(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void takesVerticalDragsAndLeavesSidewaysOnesToItsChildren() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JudgeNestedScrollView view = new JudgeNestedScrollView(activity, Robolectric.buildAttributeSet().build());
        view.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        assertFalse(view.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 140, 110)));
        assertTrue(view.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 145, 160)));
    }
}
