/*
 * Draws a progress indicator in one of three styles chosen by the style attribute: 0 is a flat
 * bar, 1 a circular arc and 2 a rounded bar. The constructor reads sizes, style, colours and
 * progress from XML attributes once. onDraw then paints a background track and a progress section
 * from those fields with one shared Paint. setProgress and setStartX change the drawn state and
 * call invalidate to repaint.
 */
package com.qualeto.view.cuscom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.qualeto.R;

public class ProgressbarView extends View {
    private final int defaultWidth = 450;
    private final int defaultHeight = 40;
    private final int defaultStart = 0;
    private final int defaultMax = 100;
    private final int defaultProgress = 0;
    private final int defaultProgressColor = Color.parseColor("#76B034");
    private final int defaultBackgroundColor = Color.parseColor("#EFEFEF");
    private final int defaultRadius = 50;
    private final int defaultOffset = 20;
    private final int defaultStrokeWidth = 30;
    private int progress = 0;
    private int max = 100;
    private float width = 450;
    private float height = 40;
    /**
     * 0 flat bar, 1 arc, 2 rounded bar; with any other value onDraw draws nothing.
     */
    private int style = 0;
    private int progressColor = defaultProgressColor;
    private int backgroundColor = defaultBackgroundColor;
    private int gradientStartColor = Color.BLACK;
    private int gradientEndColor = Color.BLUE;
    private int markerColor = Color.RED;
    private float cornerRadius = 20;
    private float strokeWidth =30f;
    private boolean hasCustomStroke = false;
    /**
     * Left and top inset of the circle's bounding square; when read from XML it defaults to radius
     * plus 20.
     */
    private float circleOffset = 70f;
    private float radius = 50f;
    /**
     * Left start of the progress section in pixels, changed by setStartX.
     */
    private float startX = 0f;
    private float top = 0;
    /**
     * -90 starts the arc at the top, since Canvas angles start at three o'clock and run clockwise.
     */
    private float startAngle = -90;



    private Paint paint;
    RectF circleBounds, barBounds;


    public ProgressbarView(Context context) {
        this(context,null);
    }

    public ProgressbarView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ProgressbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read once here; the TypedArray is recycled after the last read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressbarView, defStyleAttr,0);
        width = a.getDimension(R.styleable.ProgressbarView_width,defaultWidth);//定义宽度
        height = a.getDimension(R.styleable.ProgressbarView_barHeight,defaultHeight);//定义高度
        style = a.getInteger(R.styleable.ProgressbarView_style,defaultStart);//设置进度条类型
        hasCustomStroke = a.getBoolean(R.styleable.ProgressbarView_hasCustomStroke,false);//是否有自定义边线
        // Circle attributes are read only for style 1 and the corner radius only for style 2;
        // other styles keep the field defaults.
        if (style==1){
            radius = a.getDimension(R.styleable.ProgressbarView_circleRadius,defaultRadius);//设置圆形进度条半径
            circleOffset = a.getDimension(R.styleable.ProgressbarView_circleOffset,radius+defaultOffset);//圆形进度条左边、上边到view的距离
        }
        if (style==2){
            cornerRadius = a.getDimension(R.styleable.ProgressbarView_barCornerRadius,defaultOffset);
        }
        if (hasCustomStroke){
            // getDimensionPixelSize rounds to whole pixels, unlike the float getDimension reads
            // above.
            strokeWidth = a.getDimensionPixelSize(R.styleable.ProgressbarView_barStrokeWidth,defaultStrokeWidth);
        }

        max = a.getInteger(R.styleable.ProgressbarView_max,defaultMax);
        // Progress from XML is not limited to max, unlike a value passed to setProgress.
        progress = a.getInteger(R.styleable.ProgressbarView_progress,defaultProgress);
        progressColor = a.getColor(R.styleable.ProgressbarView_progressColor,defaultProgressColor);
        backgroundColor = a.getColor(R.styleable.ProgressbarView_barBackgroundColor,defaultBackgroundColor);
        gradientStartColor = a.getColor(R.styleable.ProgressbarView_gradientStartColor,Color.BLACK);
        gradientEndColor = a.getColor(R.styleable.ProgressbarView_gradientEndColor,Color.BLUE);
        markerColor = a.getColor(R.styleable.ProgressbarView_markerColor,Color.RED);
        a.recycle();

        // One Paint serves every shape; onDraw changes its colour, and for style 1 its style,
        // before each draw.
        paint = new Paint();
        circleBounds = new RectF();
        barBounds = new RectF();
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#770077"));
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.FILL);

    }

    public int getProgress(){
        return this.progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
       //画背景图颜色
        paint.setColor(backgroundColor);
        // Each case draws the track in backgroundColor first, then the progress in progressColor
        // over it.
        switch (style){
            case 0:
                canvas.drawRect(0,top,width,height,paint);
                // The right edge, (progress + startX) / max * width, is computed in float because
                // startX is a float: progress 50, startX 0, max 100 and width 450 give 225.
                paint.setColor(progressColor);
                // The progress covers the track from startX, as in style 2.
                canvas.drawRect(startX,top,(progress+startX)/max*width,height,paint);
                break;
            case 1:
                // Stroke style draws only the ring outline, as thick as the paint's stroke width.
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(progressColor);
                circleBounds.set(circleOffset,circleOffset,circleOffset+(radius*2),circleOffset+(radius*2));//左、上、右、下
                // The cast makes this a float division: progress 25 of 100 gives 0.25 * 360 = 90
                // degrees, a quarter arc clockwise from the top.
                float angle = (float) progress/max *360;
                canvas.drawArc(circleBounds,startAngle,angle,false,paint);
                break;
            case 2:
                // Same geometry as style 0, but drawn with rounded corners of cornerRadius.
                barBounds.set(0,top,width,height);
                canvas.drawRoundRect(barBounds,cornerRadius,cornerRadius,paint);
                paint.setColor(progressColor);
                barBounds.set(startX,top,(progress+startX)/max*width,height);
                canvas.drawRoundRect(barBounds,cornerRadius,cornerRadius,paint);
                break;
        }
    }

    public void setProgress(int progress) {
        // A value above max is ignored and the old progress stays; negative values are accepted.
        if (progress<=max){
            this.progress = progress;
            invalidate();
        }
    }
    //左起始位置调整
    public void setStartX(int start){
        // Through the formula in onDraw, this moves the progress start and also its right edge by
        // startX / max * width.
        this.startX = start;
        invalidate();
    }

}
