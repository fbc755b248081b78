/*
 * An ImageSpan that centres its drawable on the text's glyphs instead of resting it on the
 * baseline. draw takes the midpoint between ascent and descent around baseline y and shifts the
 * drawable up by half its height.
 */
package com.qualeto.view.cuscom;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

/**
 * 与文本垂直居中的自定义ImageSpan
 */
public final class VerticalCenterImageSpan extends ImageSpan {

    public VerticalCenterImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text,  int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
        // Example: baseline 100, ascent -40 and descent 10 give (110 + 60) / 2 = 85; subtracting
        // half of a 30-high drawable gives 70.
        int transY = (y + metricsInt.descent + y + metricsInt.ascent)/2 - drawable.getBounds().bottom/2;
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

}
