/*
 * Checks Banner's paging, indicators, taps and autoplay. show attaches a banner to the activity,
 * gives it three pictures and starts it. It then idles the main looper so the first layout and
 * setup have run. Tests move the looper's virtual clock forward to drive autoplay, with 3000 ms
 * per step, and read the inner ViewPager and indicator views by id.
 */
package com.qualeto.view.cuscom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.qualeto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Integer> pictures = Arrays.asList(R.mipmap.logo, R.mipmap.love, R.mipmap.tuijian);

    private Banner show(Banner banner) {
        activity.setContentView(banner);
        banner.setData(pictures).start();
        shadowOf(Looper.getMainLooper()).idle();
        return banner;
    }

    @Test
    public void pagesThroughItsItemsEveryThreeSecondsAndReportsTapsByItem() {
        Banner banner = show(new Banner(activity));
        ViewPager pager = banner.findViewById(R.id.viewpager);
        LinearLayout dots = banner.findViewById(R.id.layout_dot);
        // One dot per picture.
        assertEquals(3, dots.getChildCount());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // Stopped before reading, so no later step moves the page.
        banner.stopAutoPlay();
        shadowOf(Looper.getMainLooper()).idle();
        // The pager position is taken modulo 3 to map it onto the three pictures; one 3000 ms step
        // lands on 1.
        int item = pager.getCurrentItem() % 3;
        assertEquals(1, item);
        // The dot of the current picture shows the shape_selected drawable.
        assertEquals(R.drawable.shape_selected, shadowOf(((ImageView) dots.getChildAt(item)).getDrawable()).getCreatedFromResId());

        List<Integer> taps = new ArrayList<>();
        banner.setBannerClicklistener(taps::add);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Only the child laid out at the current page's offset, current item times width, is
            // tapped.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                pager.getChildAt(i).performClick();
            }
        }
        // The listener gets the picture index, not the pager position.
        assertEquals(Arrays.asList(item), taps);
    }

    @Test
    public void aNumberIndicatorCountsThePages() {
        Banner banner = show(new Banner(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.isNumberIndicator, "true")
                .addAttribute(R.attr.autoPlay, "false")
                .build()));
        TextView number = banner.findViewById(R.id.layout_num_tv);
        assertEquals("1/3", number.getText().toString());

        ((ViewPager) banner.findViewById(R.id.viewpager)).setCurrentItem(2);
        // The number is the position plus one over the count.
        assertEquals("3/3", number.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // With autoPlay false the page stays put after 3000 ms.
        assertEquals("3/3", number.getText().toString());
    }

    @Test
    public void autoplayResumesAfterACancelledTouchAndWithTheWindowAndAnEmptyListShowsNothing() {
        Banner banner = show(new Banner(activity));
        long now = SystemClock.uptimeMillis();
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 10, 10, 0)); // a parent took the scroll
        // A cancel ends the touch like a lift, so autoplay runs again.
        assertTrue(banner.getIsRun());
        activity.setContentView(new View(activity));
        // Detaching the banner stops autoplay and attaching it again restarts it.
        assertFalse(banner.getIsRun());
        activity.setContentView(banner);
        assertTrue(banner.getIsRun());

        ViewPager pager = banner.findViewById(R.id.viewpager);
        banner.setData(new ArrayList<>()).start();
        pager.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        // With an empty list the pager has no child even after two 3000 ms periods.
        assertEquals(0, pager.getChildCount());
    }
}
