/*
 * Builds a LoveLayout directly, measures it at 400 by 800 and runs its heart runnable from index
 * 0. It checks that seven heart images appear over six 200 ms steps, first aixin_zan and last
 * liwu_zan, and that all seven are still children a second later.
 */
package com.qualeto.view.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.qualeto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoveLayoutTest {

    @Test
    public void aLikeFloatsUpTheSevenHearts() {
        LoveLayout layout = new LoveLayout(RuntimeEnvironment.getApplication(), null);
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Resets the index so the run begins with the first image.
        layout.heartIndex = 0;
        layout.handler.post(layout.heartRunnable);
        // The first post runs at once and six 200 ms delays follow, giving seven hearts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200 * 6));
        assertEquals(7, layout.getChildCount());
        assertEquals(R.mipmap.aixin_zan, shadowOf(((ImageView) layout.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.liwu_zan, shadowOf(((ImageView) layout.getChildAt(6)).getDrawable()).getCreatedFromResId());
        // A further second adds no child and removes none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(7, layout.getChildCount());
    }
}
