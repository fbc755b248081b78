/*
 * A RelativeLayout that releases a burst of floating icons. When heartRunnable runs, it adds an
 * ImageView at the bottom centre, then fades and scales it in over 300 ms. It next moves the view
 * along a random cubic Bezier path to a random x at the top over 3000 ms while fading it out. It
 * then reposts itself on handler every 200 ms until heartIndex reaches the number of icons. The
 * layout size recorded in onMeasure must be nonzero before the runnable runs, because
 * Random.nextInt(0) throws IllegalArgumentException.
 */
package com.qualeto.view.video;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qualeto.R;

import java.util.Random;

public class LoveLayout extends RelativeLayout {
    private int layoutHeight;
    private int layoutWidth;
    private Drawable heartDrawable;
    private int heartHeight;
    private LayoutParams heartParams;
    /**
     * Icons are used in this order, one per heart, indexed by heartIndex.
     */
    int[] heartIcons = new int[]{R.mipmap.aixin_zan, R.mipmap.biaoqing_zan, R.mipmap.fire_zan, R.mipmap.huangguan_zan, R.mipmap.left_zan, R.mipmap.right_zan, R.mipmap.liwu_zan};
    private Random random = new Random();
    private int heartWidth;
    public Handler handler = null;

    public LoveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.handler = new Handler(context.getMainLooper());
        this.heartDrawable = getResources().getDrawable(R.mipmap.biaoqing_zan);
        this.heartHeight = this.heartDrawable.getIntrinsicHeight();
        this.heartWidth = this.heartDrawable.getIntrinsicWidth();
        // One LayoutParams instance is shared by every added heart. Its size comes from one
        // drawable, so all icons are laid out at that size.
        this.heartParams = new LayoutParams(this.heartWidth, this.heartHeight);
        this.heartParams.addRule(CENTER_HORIZONTAL, TRUE);
        this.heartParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
    }

    /**
     * Type 1 returns a y in the lower half and type 2 a y in the upper half; any other type leaves
     * y at 0. With a height of 800, type 1 gives y in 400..799 and type 2 gives y in 0..399.
     */
    private PointF randomPoint(int type) {
        PointF point = new PointF();
        point.x = (float) this.random.nextInt(this.layoutWidth);
        switch (type) {
            case 1:
                point.y = (float) (this.layoutHeight / 2 + this.random.nextInt(this.layoutHeight / 2));
                break;
            case 2:
                point.y = (float) this.random.nextInt(this.layoutHeight / 2);
        }
        return point;
    }

    /**
     * The measured size is stored for randomPoint and for the path endpoints in heartRunnable.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.layoutWidth = getMeasuredWidth();
        this.layoutHeight = getMeasuredHeight();
    }

    public int heartIndex = 0;
    public Runnable heartRunnable = new Runnable() {
        public void run() {
            final ImageView view = new ImageView(LoveLayout.this.getContext());
            // The modulo keeps the index in range if heartIndex has grown past the icon count.
            view.setImageResource(heartIcons[LoveLayout.this.heartIndex % LoveLayout.this.heartIcons.length]);
            view.setLayoutParams(LoveLayout.this.heartParams);
            LoveLayout.this.addView(view);
            Animator alpha = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.3f, 1.0f});
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", new float[]{0.2f, 1.0f});
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.2f, 1.0f});
            final AnimatorSet enter = new AnimatorSet();
            enter.setDuration(300);
            enter.playTogether(new Animator[]{alpha, scaleX, scaleY});
            enter.setTarget(view);
            // Because the first control point is in the lower half and the second in the upper
            // half, the path rises from bottom to top.
            PointF point1 = LoveLayout.this.randomPoint(2);
            PointF point2 = LoveLayout.this.randomPoint(1);
            // The path starts at x = width/2 - heartWidth/2, because setX places the left edge;
            // for a width of 1080 and a heartWidth of 80 that is 500, which centres the icon. It
            // ends at y = 0 with a random x.
            ValueAnimator move = ValueAnimator.ofObject(new BezierEvaluator(point2, point1), new Object[]{new PointF((float) ((LoveLayout.this.layoutWidth / 2) - (LoveLayout.this.heartWidth / 2)), (float) (LoveLayout.this.layoutHeight - LoveLayout.this.heartHeight)), new PointF((float) LoveLayout.this.random.nextInt(LoveLayout.this.layoutWidth), 0.0f)});
            move.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    PointF pointF = (PointF) animation.getAnimatedValue();
                    view.setX(pointF.x);
                    view.setY(pointF.y);
                    // The view fades from fully opaque to transparent across the move, after the
                    // enter set has brought it to full alpha.
                    view.setAlpha(1.0f - animation.getAnimatedFraction());
                }
            });
            move.setTarget(view);
            move.setDuration(3000);
            final AnimatorSet set = new AnimatorSet();
            set.playSequentially(new Animator[]{enter, move});
            set.setTarget(view);
            set.start();
            LoveLayout.this.heartIndex++;
            // Rescheduling stops after as many runs as there are icons. Once heartIndex reaches
            // that count, each further post adds a single heart.
            if (LoveLayout.this.heartIndex < LoveLayout.this.heartIcons.length) {
                LoveLayout.this.handler.postDelayed(LoveLayout.this.heartRunnable, 200);
            }
        }
    };
}
