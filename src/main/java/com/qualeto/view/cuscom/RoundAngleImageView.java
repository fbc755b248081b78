/*
 * Draws the ImageView's normal content into an offscreen bitmap, erases the area outside a
 * quarter-ellipse at each of the four corners, and then paints the result onto the real canvas.
 * The corner radii come from XML attributes as pixel sizes, or from the default of 5 scaled by
 * screen density when there are no attributes.
 */
package com.qualeto.view.cuscom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.qualeto.R;

public class RoundAngleImageView extends ImageView {

    /**
     * These are corner radii in pixels. The 5 is treated as dp only when no attributes are passed;
     * otherwise it is the pixel fallback for a missing attribute.
     */
    private int radiusX = 5;
    private int radiusY = 5;

    private Paint cornerPaint;

    private Paint bitmapPaint;

    public RoundAngleImageView(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context,AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.RoundAngleImageView);
            radiusX = typedArray.getDimensionPixelSize(R.styleable.RoundAngleImageView_radiusX,radiusX);
            radiusY = typedArray.getDimensionPixelSize(R.styleable.RoundAngleImageView_radiusY,radiusY);
        } else {
            // Default radii are given in dp
            float density = context.getResources().getDisplayMetrics().density;
            // At density 2.0 each default becomes 10 px. The cast truncates, so at density 1.5 the
            // result is 7 rather than 7.5.
            radiusX = (int) (radiusX * density);
            radiusY = (int) (radiusY * density);
        }

        // Erases the drawn content where it paints
        cornerPaint = new Paint();
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setAntiAlias(true);
        // DST_OUT keeps each existing pixel scaled by one minus the paint's alpha, so this opaque
        // paint clears to transparent whatever its color.
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        bitmapPaint = new Paint();
        bitmapPaint.setXfermode(null);
    }

    @Override
    public void draw(Canvas canvas) {

        // Erasing inside a fresh offscreen bitmap cuts only this view's pixels and not the parent
        // content already on the shared canvas. A new bitmap is made on every draw.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(),getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(bitmap);
        super.draw(canvas2);

        // Cut away the area outside each rounded corner
        Path leftTopPath = new Path();
        leftTopPath.moveTo(0,radiusY);
        leftTopPath.lineTo(0,0);
        leftTopPath.lineTo(radiusX,0);
        // With both radii 10, the oval spans (0,0) to (20,20) and the arc runs from (10,0) back to
        // (0,10), so the closed shape is the corner area outside the curve.
        leftTopPath.arcTo(new RectF(0,0,radiusX * 2,radiusY * 2),-90,-90);
        leftTopPath.close();
        canvas2.drawPath(leftTopPath,cornerPaint);

        Path rightTopPath = new Path();
        rightTopPath.moveTo(getWidth(),radiusY);
        rightTopPath.lineTo(getWidth(),0);
        rightTopPath.lineTo(getWidth() - radiusX,0);
        rightTopPath.arcTo(new RectF(getWidth() - radiusX * 2,0,getWidth(),radiusY * 2 + 0),-90,90);
        rightTopPath.close();
        canvas2.drawPath(rightTopPath,cornerPaint);


        Path leftBottomPath = new Path();
        leftBottomPath.moveTo(0,getHeight() - radiusY);
        leftBottomPath.lineTo(0,getHeight());
        leftBottomPath.lineTo(radiusX,getHeight());
        leftBottomPath.arcTo(new RectF(0,getHeight() - radiusY * 2,radiusX * 2 + 0,getHeight()),90,90);
        leftBottomPath.close();
        canvas2.drawPath(leftBottomPath,cornerPaint);

        Path rightBottomPath = new Path();
        rightBottomPath.moveTo(getWidth() - radiusX,getHeight());
        rightBottomPath.lineTo(getWidth(),getHeight());
        rightBottomPath.lineTo(getWidth(),getHeight() -radiusY);
        // Each corner's arc starts where its last line ended. Here it goes from (width, height -
        // radiusY) through 90 degrees to (width - radiusX, height).
        rightBottomPath.arcTo(new RectF(getWidth() - radiusX * 2,getHeight() - radiusY * 2,getWidth(),getHeight()),0,90);
        rightBottomPath.close();
        canvas2.drawPath(rightBottomPath,cornerPaint);

        // A null xfermode means plain source-over drawing, so the cleared corners show what lies
        // behind the view. The offscreen bitmap is then recycled.
        canvas.drawBitmap(bitmap,0,0,bitmapPaint);
        bitmap.recycle();

    }
}
