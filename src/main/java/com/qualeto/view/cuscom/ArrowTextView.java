/*
 * Text view that paints its own background under the text on every onDraw, configured from the
 * ArrowTextView XML attributes. With arrowEnabled (true by default from XML), it draws an optional
 * shadow, a rounded body of one radius, and a left-pointing triangle when arrowVisible is set.
 * Otherwise it draws one or two ShapeDrawables with separate corner radii. The fill is either a
 * two-color gradient or a solid color chosen by the selected and pressed states, and the text can
 * get its own gradient. With touchEnabled, onTouch keeps the pressed state that onDraw reads, and
 * each setter stores its value and calls invalidate to repaint.
 */
package com.qualeto.view.cuscom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.qualeto.R;
import com.qualeto.callback.Marker;

public class ArrowTextView extends AppCompatTextView implements View.OnTouchListener {
    private int selectedColor, startColor, endColor, shadowColor, shadowEndColor,
            textColor, textEndColor, selectedTextColor, pressedColor;
    /**
     * arrowWidth is both the width of the strip kept free to the left of the body and the length
     * of the triangle's vertical base.
     */
    private float arrowHeight, radius, arrowWidth;
    private boolean arrowVisible, gradientEnabled, hasShadow, shadowGradient, touchEnabled,
            textGradient, arrowEnabled;
    private String gradientDirection;
    /**
     * Inset in pixels on every side of the body; the shadow is drawn without it, so the shadow
     * shows as a border of this width.
     */
    private int padding;

    private float topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius;

    /**
     * No attributes are read here, so every field keeps its Java default (false, 0 or null) and no
     * touch listener is set.
     */
    public ArrowTextView(Context context) {
        super(context);
    }

    public ArrowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        setOnTouchListener(touchEnabled ? this::onTouch : null);
    }

    public ArrowTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
        setOnTouchListener(touchEnabled ? this::onTouch : null);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Unset colors fall back to Color.RED and unset dimensions to 0.
        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.ArrowTextView);

        arrowEnabled = attr.getBoolean(R.styleable.ArrowTextView_arrowEnabled, true);
        radius = attr.getDimension(R.styleable.ArrowTextView_radius, 0);
        topLeftRadius = attr.getDimension(R.styleable.ArrowTextView_topLeftRadius, 0);
        bottomLeftRadius = attr.getDimension(R.styleable.ArrowTextView_bottomLeftRadius, 0);
        topRightRadius = attr.getDimension(R.styleable.ArrowTextView_topRightRadius, 0);
        bottomRightRadius = attr.getDimension(R.styleable.ArrowTextView_bottomRightRadius, 0);

        arrowWidth = attr.getDimension(R.styleable.ArrowTextView_arrowWidth, 0);
        arrowHeight = attr.getDimension(R.styleable.ArrowTextView_arrowHeight, 0);

        padding = attr.getDimensionPixelSize(R.styleable.ArrowTextView_padding, 0);

        arrowVisible = attr.getBoolean(R.styleable.ArrowTextView_arrowVisible, false);
        gradientEnabled = attr.getBoolean(R.styleable.ArrowTextView_gradientEnabled, false);
        hasShadow = attr.getBoolean(R.styleable.ArrowTextView_hasShadow, false);
        shadowGradient = attr.getBoolean(R.styleable.ArrowTextView_shadowGradient, false);
        touchEnabled = attr.getBoolean(R.styleable.ArrowTextView_touchEnabled, false);
        textGradient = attr.getBoolean(R.styleable.ArrowTextView_textGradient, false);

        selectedColor = attr.getColor(R.styleable.ArrowTextView_selectedColor, Color.RED);
        startColor = attr.getColor(R.styleable.ArrowTextView_startColor, Color.RED);
        endColor = attr.getColor(R.styleable.ArrowTextView_endColor, Color.RED);
        shadowColor = attr.getColor(R.styleable.ArrowTextView_shadowColor, Color.RED);
        shadowEndColor = attr.getColor(R.styleable.ArrowTextView_shadowEndColor, Color.RED);
        selectedTextColor = attr.getColor(R.styleable.ArrowTextView_selectedTextColor, Color.RED);
        textColor = attr.getColor(R.styleable.ArrowTextView_textColor, Color.RED);
        textEndColor = attr.getColor(R.styleable.ArrowTextView_textEndColor, Color.RED);

        pressedColor = attr.getColor(R.styleable.ArrowTextView_pressedColor, Color.RED);

        gradientDirection = attr.getString(R.styleable.ArrowTextView_gradientDirection);
        // Only "up_to_down" and "left_to_right" are drawn as gradients; any other value leaves the
        // shader null, and the fill falls back to the paint's default color.
        if (gradientDirection == null) {
            gradientDirection = "up_to_down";
        }

    }

    /**
     * startColor also serves as the solid unselected fill when gradientEnabled is off.
     */
    public final void setGradientColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;

        invalidate();
    }


    /**
     * In arrow mode with a solid fill, the next draw in the selected state removes the touch
     * listener.
     */
    public final void setSelectedState(boolean selectedState, boolean hasShadow) {
        this.setSelected(selectedState);
        this.hasShadow = hasShadow;
        invalidate();
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        if (arrowEnabled) {
            LinearGradient shader;
            Paint paint = new Paint();

            if (gradientEnabled) {
                if (gradientDirection.equals("up_to_down")) {
                    shader = new LinearGradient(0, 0, 0, getMeasuredHeight(), startColor, endColor, Shader.TileMode.CLAMP);
                } else if (gradientDirection.equals("left_to_right")) {
                    shader = new LinearGradient(0, 0, getMeasuredWidth(), 0, startColor, endColor, Shader.TileMode.CLAMP);
                } else {
                    shader = null;
                }

                paint.setShader(shader);
            } else {
                // Solid fill is selectedColor when selected, pressedColor while pressed, and
                // startColor otherwise; a selected view drops its touch listener, so pressed
                // tracking stops until a listener is set again.
                paint.setColor(isSelected() ? selectedColor : startColor);

                if (isPressed() && !isSelected()) {
                    paint.setColor(isPressed() ? pressedColor : startColor);
                } else if ((isSelected()))
                    setOnTouchListener(null);
            }
            paint.setAntiAlias(true);

            // Reserves a left strip of arrowWidth pixels for the arrow. For example, width 200,
            // height 60, arrowWidth 12 and padding 2 give a shadow rect of (12,0,200,60) and a
            // body of (14,2,198,58).
            int startPadding = arrowVisible ? (int) arrowWidth : 0;

            int height = getHeight();

            if (hasShadow) {
                Paint shadow = new Paint();
                // The shadow gradient always runs left to right, whatever gradientDirection says.
                if (shadowGradient)
                    shadow.setShader(new LinearGradient(0, 0, getMeasuredWidth(), 0, shadowColor, shadowEndColor, Shader.TileMode.CLAMP));
                else
                    shadow.setColor(shadowColor);
                shadow.setAntiAlias(true);
                RectF shadowRect = new RectF(startPadding, 0, getWidth(), height);
                canvas.drawRoundRect(shadowRect, radius, radius, shadow);
            }
            RectF rect = new RectF(startPadding + padding, padding, getWidth() - padding, height - padding);
            canvas.drawRoundRect(rect, radius, radius, paint);

            if (arrowVisible) {
                // The arrow tip sits at half of arrowHeight when that is nonzero and below the
                // view height, else at half the height. For example, height 60, arrowHeight 40 and
                // arrowWidth 12 put the tip at (0,20) and the base at x=12 from y 14 to 26; hei /
                // 2 is integer division, so 45 gives 22.
                int hei = height > arrowHeight && arrowHeight != 0 ? (int) arrowHeight : height;
                Path path = new Path();
                path.setFillType(Path.FillType.EVEN_ODD);
                float halfHeight = (float) (hei / 2);
                path.moveTo(0, halfHeight);
                path.lineTo(startPadding, halfHeight - (arrowWidth / 2));
                path.lineTo(startPadding, halfHeight + (arrowWidth / 2));
                path.lineTo(0, halfHeight);
                path.close();
                canvas.drawPath(path, paint);
            }
        } else {
            // RoundRectShape takes x and y radius pairs clockwise from the top-left corner.
            float[] radii = {topLeftRadius, topLeftRadius,
                    topRightRadius, topRightRadius,
                    bottomRightRadius, bottomRightRadius,
                    bottomLeftRadius, bottomLeftRadius};

            // This shadow is always a solid shadowColor over the full bounds, and it uses the
            // per-corner radii rather than radius.
            if (hasShadow) {
                RoundRectShape rr1 = new RoundRectShape(radii, null,  null);
                ShapeDrawable background = new ShapeDrawable(rr1);
                background.getPaint().setColor(shadowColor);
                background.getPaint().setAntiAlias(true);
                background.setBounds(0, 0, getWidth(), getHeight());
                background.draw(canvas);
            }

            RoundRectShape rr1 = new RoundRectShape(radii, null, null);
            ShapeDrawable mDrawable = new ShapeDrawable(rr1);

            if (gradientEnabled) {
                LinearGradient shader1;
                if (gradientDirection.equals("up_to_down")) {
                    shader1 = new LinearGradient(0, 0, 0, getMeasuredHeight(), startColor, endColor, Shader.TileMode.CLAMP);
                } else if (gradientDirection.equals("left_to_right")) {
                    shader1 = new LinearGradient(0, 0, getMeasuredWidth(), 0, startColor, endColor, Shader.TileMode.CLAMP);
                } else {
                    shader1 = null;
                }
                mDrawable.getPaint().setShader(shader1);
            } else {
                mDrawable.getPaint().setColor(isSelected() ? selectedColor : startColor);
            }
            mDrawable.setBounds(padding, padding, getWidth() - padding, getHeight() - padding);
            mDrawable.draw(canvas);
        }

        if (textGradient) {
            float textSize = this.getPaint().getTextSize();
            // The gradient length is estimated as character count times text size, so 4 characters
            // at 36px span 144px; text past that takes textEndColor because of CLAMP.
            float width = getText().length() * textSize;
            LinearGradient shader2 = new LinearGradient(0, 0, width, 0, textColor, textEndColor, Shader.TileMode.CLAMP);
            this.getPaint().setShader(shader2);
        }
        // Runs on each draw, so the text color is reset from the selected state every time.
        this.setTextColor(isSelected() ? selectedTextColor : textColor);

        super.onDraw(canvas);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch at or left of x 0, at or above y 0, or past the view's size clears the pressed
        // state and is not consumed.
        if (event.getX() <= 0 || event.getY() <= 0 || event.getX() > v.getWidth() || event.getY() > v.getHeight()) {
            this.setPressed(false);
            invalidate();
            return false;
        }
        // Consuming ACTION_DOWN is what lets the later move and up events reach this listener.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.setPressed(true);
            invalidate();
            return true;
        }

        // ACTION_UP clears the pressed state but returns false, so the view's own touch handling,
        // such as a click listener, still receives the event.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            this.setPressed(false);
        }

        return false;
    }

    /**
     * arrowHeight only places the arrow tip vertically; the triangle's size comes from arrowWidth.
     */
    public void setArrowInHeight(float arrowHeight) {
        this.arrowHeight = arrowHeight;
        invalidate();
    }

    public void setArrowWidth(float arrowWidth) {
        this.arrowWidth = arrowWidth;
        invalidate();
    }

    public void setClickInterface(Marker clickListener) {
        this.clickListener = clickListener;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    private Marker clickListener;
}
