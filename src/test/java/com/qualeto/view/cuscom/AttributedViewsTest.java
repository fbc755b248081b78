package com.qualeto.view.cuscom;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.qualeto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttributedViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aProgressBarKeepsItsProgressWithinTheMax() {
        ProgressbarView bar = new ProgressbarView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.max, "50").addAttribute(R.attr.progress, "20").build());
        assertEquals(20, bar.getProgress());
        bar.setProgress(60);
        assertEquals(20, bar.getProgress());
        bar.setProgress(50);
        assertEquals(50, bar.getProgress());
    }

    @Test
    public void aTaskButtonTakesTheSelectedTextColourOnceDone() {
        ArrowTextView button = new ArrowTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.textColor, "#FFFFFF").addAttribute(R.attr.selectedTextColor, "#999999").build());
        button.layout(0, 0, 200, 60);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888));
        button.draw(canvas);
        assertEquals(Color.WHITE, button.getCurrentTextColor());

        button.setSelectedState(true, false);
        button.draw(canvas);
        assertEquals(0xFF999999, button.getCurrentTextColor());
    }
}
