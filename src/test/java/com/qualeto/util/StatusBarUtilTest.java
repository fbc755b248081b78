/*
 * Checks that StatusBarUtil.setStatusBarTransparent clears the window's status bar colour and
 * gives the passed spacer view a height equal to getStatusBarHeight. This lets content below a
 * transparent status bar start under it.
 */
package com.qualeto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatusBarUtilTest {

    @Test
    public void aTransparentStatusBarLeavesTheTitleSpacerItsHeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout page = new LinearLayout(activity);
        View spacer = new View(activity);
        // The spacer is placed in a LinearLayout with height 0 so it has layout params for the
        // utility to change. The asserted height then can only come from the call.
        page.addView(spacer, new LinearLayout.LayoutParams(10, 0));

        StatusBarUtil.setStatusBarTransparent(activity, false, spacer);
        assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
        // The height must be positive, or the equality check below would pass trivially on the
        // initial 0.
        assertTrue(StatusBarUtil.getStatusBarHeight(activity) > 0);
        assertEquals(StatusBarUtil.getStatusBarHeight(activity), spacer.getLayoutParams().height);
    }
}
