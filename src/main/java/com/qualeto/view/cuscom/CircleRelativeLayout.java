/*
 * A RelativeLayout that paints a filled circle behind its children, using a colour and alpha from
 * XML attributes or setters. The colour is split into RGB bytes whenever it changes, and onDraw
 * pairs them with the separate alpha value, so the alpha byte inside the colour is ignored.
 */
package com.qualeto.view.cuscom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.qualeto.R;

public class CircleRelativeLayout extends RelativeLayout {
    private int color;
    private int alpha;
    /**
     * Red, green and blue bytes of color, each 0–255.
     */
    private int[] rgb;

    public CircleRelativeLayout(Context context) {
        super(context);
        // The attribute defaults: no colour yet, opacity 100.
        alpha = 100;
        updateRgb();
        // ViewGroups skip onDraw by default; this turns drawing on.
        setWillNotDraw(false);
    }

    public CircleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleRelativeLayoutLayout);
        color = a.getColor(R.styleable.CircleRelativeLayoutLayout_circleColor, 0);
        alpha = a.getInteger(R.styleable.CircleRelativeLayoutLayout_circleAlpha, 100);
        updateRgb();
        a.recycle();
        setWillNotDraw(false);
    }

    /**
     * Masks and shifts each byte, e.g. 0x80112233 gives {0x11, 0x22, 0x33}.
     */
    private void updateRgb() {
        this.rgb = new int[]{(this.color & 0xff0000) >> 16, (this.color & 0xff00) >> 8,
                (this.color & 0xff)};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        Paint paint = new Paint();
        paint.setARGB(this.alpha, this.rgb[0], this.rgb[1], this.rgb[2]);
        paint.setAntiAlias(true);
        int centerX = width / 2;
        // The circle is centred at (width/2, width/2) with radius width/2, so it touches the top
        // and both sides; e.g. width 120 gives centre (60, 60) and radius 60.
        canvas.drawCircle(centerX, centerX, centerX, paint);
        super.onDraw(canvas);
    }

    /**
     * The value goes straight to setARGB, so 0–255 is the usable range.
     */
    public void setAlhpa(int alpha) {
        this.alpha = alpha;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        updateRgb();
        invalidate();
    }
}
