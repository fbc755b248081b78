/*
 * Shows a looping vertical feed of name rows. setData stores the list and starts a Timer that,
 * every three seconds unless paused, posts scrollRunnable to the handler, so views change on the
 * handler's thread and not on the Timer thread. While fewer than three rows are shown, a tick only
 * adds the next item with a grow-in animation. After that, each tick fades out all but the last
 * two rows, removes them when the fade ends, and adds the next item, cycling through the list by
 * addedCount.
 */
package com.qualeto.view.cuscom;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qualeto.R;
import com.qualeto.model.NameResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VerticalScrolledListview extends LinearLayout {

    private Context context;
    private Timer scrollTimer;
    private  OnItemClickListener itemClickListener;

    /**
     * Checked by the timer task on every tick; while true, ticks post nothing but the timer keeps
     * running.
     */
    private boolean paused = false;

    /**
     * Replaced by setData; scrollRunnable picks items from it by index modulo its size.
     */
    List<NameResponse.NameItem> items = new ArrayList<>();
    AlphaAnimation fadeAnimation;
    /**
     * Bound to the Looper of the thread that constructs the view; all changes to the children are
     * posted through it.
     */
    Handler handler = new Handler();
    Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // 子view不足3个时直接添加item
            int viewCount  = getChildCount();
            if (viewCount < 3){
                // The current child count is the index, so the first three ticks show items 0, 1
                // and 2, or 0, 1 and 0 for a list of two.
                addItemView(items.get(getChildCount() % items.size()));
            }
            else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //执行过渡动画，移除最前面的子view，只保留最后两个
                        int count = getChildCount();
                        // The first count - 2 children each get a 2-second fade: with 3 children
                        // only the oldest fades, leaving two plus the new one. Ticks are 3 seconds
                        // apart, so the faded row is normally gone before the next tick.
                        for(int i=2;i<count;i++)
                        {
                            final View child = getChildAt(i - 2);
                            fadeAnimation = new AlphaAnimation(1.0f,0.0f);
                            fadeAnimation.setDuration(2000);
                            child.startAnimation(fadeAnimation);
                            fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Removal waits for the fade to end, so the row stays visible
                                    // while it fades out.
                                    removeView(child);
                                }
                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                        }
                        //添加view
                        addItemView(items.get(addedCount%items.size()));
                    }
                });
            }


        }
    };
    /**
     * Counts every row added by addItemView, including the first ones; once three rows are shown
     * it picks the next list item, wrapping by modulo.
     */
    int addedCount;
    public VerticalScrolledListview(Context context) {
        super(context);
        init(context);
    }

    public VerticalScrolledListview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(VERTICAL);

    }


    public final void startScrolling() {
        // Each call creates a new Timer; setData stops the previous one first.
        scrollTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if(!paused){
                    handler.post(scrollRunnable);
                }

            }
        };
        // The first tick runs at once, then one runs every 3000 ms.
        scrollTimer.schedule(task, 0, 3 * 1000);
    }

    /**
     * 动态添加View
     */
    public final void addItemView(final NameResponse.NameItem item) {
        // Inflated with no parent; layout params are set on the row below instead.
        View addView = LayoutInflater.from(getContext()).inflate(R.layout.addview_iten, null);

        TextView textView = addView.findViewById(R.id.textview);
        textView.setText(item.name);
        TextView fl_tv = addView.findViewById(R.id.right_tv);
        // Keywords are checked in order. The first appends the message to the name and adds a
        // heart drawable; the second shows the right-hand tag as laid out; the third shows the tag
        // with its own text and background. Otherwise only the name is shown.
        if (item.message.contains("喜欢")){
            textView.setText(item.name+" "+item.message);
            textView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.love,0);
        }
        else if (item.message.contains("已购买")) {
            fl_tv.setVisibility(View.VISIBLE);
        }
        else if (item.message.contains("正在去买")){
            fl_tv.setVisibility(View.VISIBLE);
            fl_tv.setText("正在去买");
            fl_tv.setBackground(getContext().getDrawable(R.drawable.shape_right2));
        }
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // A 20 px bottom margin separates the rows.
        lp.setMargins(0, 0, 0, 20);
        addView.setLayoutParams(lp);

        // 添加带缩放动画的view

        Animation animation = new ScaleAnimation ( 0.0f, 1.0f, 0.0f, 1.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 1.0f);//创建一个ScaleAnimation
        animation.setDuration(1000L);//设置动画持续时间
        // The scale runs from zero to full about the left-bottom corner (pivot 0, 1 relative to
        // the view), so rows grow in from there; fillAfter keeps the final full size.
        animation.setFillAfter(true);
        animation.setFillBefore(false);
        animation.setInterpolator(getContext(), android.R.anim.decelerate_interpolator);//设置插值器
        addView.startAnimation(animation);
        addView(addView);
        addedCount++;
    }

    // 停止滚动
    public final void stopScrolling() {
        // Does nothing when no timer runs. A scrollRunnable already posted still runs unless it is
        // removed from the handler, as setData does.
        if(scrollTimer!=null){
            scrollTimer.cancel();
            scrollTimer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setData(List<NameResponse.NameItem> list){
        // An earlier list's timer and queued row stop first, so one timer runs, for this list.
        stopScrolling();
        handler.removeCallbacks(scrollRunnable);
        items = list;
        // A null or empty list leaves scrolling stopped, which keeps the modulo in scrollRunnable
        // from dividing by zero.
        if (items != null && items.size() != 0){
            startScrolling();
        }
    }

    public void setIsPaue(boolean pause){
        // Pausing keeps the timer and the rows shown; ticks add rows again once this is set back
        // to false.
        this.paused =pause;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        itemClickListener = listener;
    }


    public interface OnItemClickListener{

    }
}
