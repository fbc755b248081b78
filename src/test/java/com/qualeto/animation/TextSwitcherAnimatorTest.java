/*
 * Drives TextSwitcherAnimator and TextSwitcherState with the main looper's fake clock. What the
 * switcher last showed is read through a text watcher on each view its factory makes. The first
 * test checks the rotation timing, that stopScrolling halts it and that an empty list changes
 * nothing; the second checks how the hot words are grouped.
 */
package com.qualeto.animation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.qualeto.R;
import com.qualeto.model.TextSwitcherItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TextSwitcherAnimatorTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final TextSwitcher switcher = new TextSwitcher(activity);
    /**
     * Both child views write here on every text change; it is empty until the first setText.
     */
    private String shown = "";

    {
        // The text last handed to the switcher (Robolectric's shadow does not track the shown child).
        switcher.setFactory(() -> {
            TextView view = new TextView(activity);
            view.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                public void onTextChanged(CharSequence s, int start, int before, int count) { }

                public void afterTextChanged(Editable s) {
                    shown = s.toString();
                }
            });
            return view;
        });
    }

    private String shown() {
        return shown;
    }

    /**
     * Advances the paused main looper's clock by millis and runs what falls due; wait(0) runs only
     * what is already due.
     */
    private void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void rotatesTheNewsAfterTwoSecondsThenEveryFour() {
        TextSwitcherAnimator animator = new TextSwitcherAnimator(activity, switcher, Arrays.asList(
                new TextSwitcherItem("小王 领了红包", R.mipmap.logo),
                new TextSwitcherItem("小李 买了手机", R.mipmap.love),
                new TextSwitcherItem("小张 提现成功", R.mipmap.tuijian)));
        animator.setupAnimations();
        assertEquals("小王 领了红包", shown());

        wait(2000);
        assertEquals("小李 买了手机", shown());
        // The 2 s first step plus 3999 ms is one millisecond short of the 4 s interval, so the
        // text must not have changed yet; the next millisecond triggers it.
        wait(3999);
        assertEquals("小李 买了手机", shown());
        wait(1);
        assertEquals("小张 提现成功", shown());
        wait(4000);
        // After the third item the rotation wraps back to the first.
        assertEquals("小王 领了红包", shown());

        animator.stopScrolling();
        wait(8000);
        assertEquals("小王 领了红包", shown());

        // A new animator with an empty list must neither throw nor change the text on screen.
        new TextSwitcherAnimator(activity, switcher, new ArrayList<>()).setupAnimations(); // no news yet
        wait(8000);
        assertEquals("小王 领了红包", shown());
    }

    @Test
    public void hotWordsMoveOnThreeAtATime() {
        TextSwitcherState state = new TextSwitcherState(switcher, Arrays.asList("a", "b", "c", "d", "e"));
        state.handler.post(state.scrollTask);
        wait(0);
        // The groups of three wrap past the end of the list.
        assertEquals("d | e | a", shown());
        wait(state.interval * 2);
        assertEquals("b | c | d", shown());
    }
}
