/*
 * Draws a rounded-rectangle background with a drop shadow and installs it on a view.
 * setShadowBackground fills a ShadowConfig, builds the drawable from it, puts the view on a
 * software layer and sets the drawable as the background. setBounds derives two rectangles from
 * the bounds, the shadow radius and the offsets. draw then paints the shadow paint on one
 * rectangle and the solid or gradient fill on the other, so it depends on setBounds having run
 * first.
 */
package com.qualeto.view.cuscom;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

public final class ShadowDrawable extends android.graphics.drawable.Drawable {
    private int radius;// 内容圆角半径
    private int shadowRadius;// 阴影半径（宽度）
    private int shadowDx;// 阴影水平偏移
    private int shadowDy;// 阴影垂直偏移

    private int shape;// 背景形状
    private int[] colors;// 背景色
    private Paint shadowPaint;// 阴影画笔
    private Paint fillPaint;// 填充画笔
    /**
     * Both rectangles are rebuilt on every setBounds call; they differ only in shadowRect's
     * bottom, which reaches 10 pixels lower.
     */
    private android.graphics.RectF contentRect;
    private android.graphics.RectF shadowRect;

    private ShadowDrawable(int shape, int[] colors, int radius, int shadowColor,
            int shadowRadius, int shadowDx, int shadowDy) {
        this.shape = shape;
        this.colors = colors;
        this.radius = radius;
        this.shadowRadius = shadowRadius;
        this.shadowDx = shadowDx;
        this.shadowDy = shadowDy;

        // 初始化阴影画笔
        shadowPaint = new Paint();
        shadowPaint.setColor(Color.WHITE);
        shadowPaint.setAntiAlias(true);
        // 设置阴影 参数：阴影半径(宽度)，水平偏移，垂直偏移，阴影颜色
        shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

        // 初始化填充画笔
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true); // 设置抗锯齿
    }

    public static void setShadowBackground(View view, int[] colors, int mShadowColor) {
        ShadowConfig shadowConfig = new ShadowConfig();
        shadowConfig.colors = colors;
        // shape keeps the ShadowConfig default of 1, which is the only shape draw paints.
        shadowConfig.radius = 10;
        shadowConfig.shadowColor = mShadowColor;
        shadowConfig.shadowRadius = 10;
        shadowConfig.shadowDx = 5;
        shadowConfig.shadowDy = 0;
        ShadowDrawable shadowDrawable = new ShadowDrawable(shadowConfig.shape, shadowConfig.colors,
                shadowConfig.radius, shadowConfig.shadowColor, shadowConfig.shadowRadius,
                shadowConfig.shadowDx, shadowConfig.shadowDy);

        // The view is switched to a software layer so that the shadow layer set on shadowPaint is
        // rendered for the round rectangle.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, shadowDrawable);
    }

    @Override
    public final void draw(@NonNull Canvas canvas) {
        // A null colors array leaves fillPaint as it was. One color gives a solid fill, and more
        // colors give a gradient with evenly spaced stops, because the positions are null.
        if (colors != null) {
            if (colors.length == 1) {
                fillPaint.setColor(colors[0]);
            } else {
                // 有多种背景色时 改为渐变
                float w = contentRect.width();
                // Start and end share the same x, so the gradient runs straight down from the top
                // of contentRect to its bottom.
                LinearGradient linearGradient = new LinearGradient(w / 2, contentRect.top, w / 2,
                        contentRect.bottom, colors, null, Shader.TileMode.CLAMP);
                fillPaint.setShader(linearGradient);
            }
        }

        // 圆角矩形：先画阴影，再画填充
        if (shape == 1) {
            canvas.drawRoundRect(contentRect, radius, radius, shadowPaint);
            canvas.drawRoundRect(shadowRect, radius, radius, fillPaint);
        }

    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setAlpha(int alpha) {
        // Alpha and the color filter reach shadowPaint only; fillPaint is left unchanged.
        shadowPaint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(@Nullable ColorFilter cf) {
        shadowPaint.setColorFilter(cf);
    }

    @Override
    public final void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        // Example: bounds 0,0,200,100 with shadowRadius 10, shadowDx 5 and shadowDy 0 give
        // contentRect 5,10,185,90 and shadowRect 5,10,185,100, so subtracting the offsets moves
        // the shape left and up.
        contentRect = new android.graphics.RectF(left + shadowRadius - shadowDx,
                top + shadowRadius - shadowDy, right - shadowRadius - shadowDx,
                bottom - shadowRadius - shadowDy);
        shadowRect = new android.graphics.RectF(left + shadowRadius - shadowDx,
                top + shadowRadius - shadowDy, right - shadowRadius - shadowDx,
                bottom - shadowRadius - shadowDy + 10);
    }

    public static final class ShadowConfig {
        int shadowDx = 0;
        int shadowDy = 0;
        int shape = 1;
        int radius = 12;
        int shadowColor = Color.parseColor("#4d000000");
        int shadowRadius = 18;
        int[] colors = new int[1];

        /**
         * The constructor repeats the zero offsets from the initializers and sets the single
         * default color to 0.
         */
        public ShadowConfig() {
            this.shadowDx = 0;
            this.shadowDy = 0;
            this.colors[0] = 0;
        }
    }
}
