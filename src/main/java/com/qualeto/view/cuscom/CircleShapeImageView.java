/*
 * An image view that clips its drawing to a rounded rectangle and by default measures itself
 * square. onDraw builds the clip path from radii on every frame, and onMeasure uses the spec sizes
 * directly.
 */
package com.qualeto.view.cuscom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.qualeto.util.ImageSaveUtil;

public class CircleShapeImageView extends androidx.appcompat.widget.AppCompatImageView {

    /**
     * Eight values, an x and a y radius per corner, clockwise from top-left as Path.addRoundRect
     * expects; all set to 5 dp here.
     */
    private float[] radii = new float[]{ImageSaveUtil.dp2px(5), ImageSaveUtil.dp2px(5), ImageSaveUtil.dp2px(5),
            ImageSaveUtil.dp2px(5), ImageSaveUtil.dp2px(5), ImageSaveUtil.dp2px(5), ImageSaveUtil.dp2px(5), ImageSaveUtil.dp2px(5)};


    private boolean isSquare = true;
    public CircleShapeImageView(Context context) {
        super(context);
    }

    public CircleShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleShapeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        int w = getWidth();
        int h = getHeight();
        path.addRoundRect(new RectF(0, 0, w, h), radii, Path.Direction.CW);
        // Clipping before super.onDraw confines the drawable to the rounded shape.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The spec mode is not consulted. With isSquare the height copies the width, e.g. a 300 px
        // width gives 300×300.
        setMeasuredDimension(width, isSquare ? width : height);
    }
    
    public void setIsSquare(boolean isSquare) {
        this.isSquare = isSquare;
    }

    /**
     * The array must hold eight values for addRoundRect; it is read on the next draw.
     */
    public void setRids(float[] radii) {
        this.radii = radii;
    }
}
