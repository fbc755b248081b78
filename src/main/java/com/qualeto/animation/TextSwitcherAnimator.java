/*
 * Cycles a TextSwitcher through TextSwitcherItem entries, each with a left icon that is either a
 * local resource or a network bitmap. setupAnimations resets the index, shows the first item,
 * builds slide-and-fade animations sized to the switcher's height and starts scrolling. From then
 * on scrollTask reposts itself on the shared Handler, calling showText with the next index, until
 * stopScrolling removes it.
 */
package com.qualeto.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.qualeto.model.TextSwitcherItem;

import java.util.List;

/**
 * Animation for TextSwitcher.
 * 实现了滚动公告左右图文混排与顺序执行
 */
public final class TextSwitcherAnimator {

    Handler handler = new Handler();
    Context context;
    private TextSwitcher textSwitcher;
    private AnimationSet inAnimation;
    private AnimationSet outAnimation;
    public List<TextSwitcherItem> items;
    int interval = 2000;
    int position;

    public TextSwitcherAnimator(Context context, TextSwitcher mTextSwitcher, List<TextSwitcherItem> content) {
        this.context = context;
        textSwitcher = mTextSwitcher;
        items = content;
    }

    /**
     * Wraps the ever-growing index with modulo, so with 3 items the sequence is 1, 2, 0, 1 and so
     * on. The first switch comes interval after startScrolling and later ones every interval * 2,
     * so 2 s and then 4 s.
     */
    Runnable scrollTask = new Runnable() {

        @Override
        public void run() {
            showText(++position % items.size());
            handler.postDelayed(scrollTask, interval * 2);
        }
    };

    /**
     * Pending callbacks are removed first, so a repeated call does not start a second chain
     * running alongside the first.
     */
    public void startScrolling() {
        stopScrolling();
        handler.postDelayed(scrollTask, interval);
    }

    // 显示文本和图标
    public void showText(int position) {
        // setText fills the hidden view and shows it, so getCurrentView then returns the view
        // displaying this item.
        textSwitcher.setText(items.get(position).text);

        final TextView textView = (TextView) textSwitcher.getCurrentView();
        //判断列表里，选择item类型（1：本地图标，2：网络图片）
        if (items.get(position).type == 1) {
            textView.setCompoundDrawablesWithIntrinsicBounds(items.get(position).iconRes, 0, 0, 0);
        } else if (items.get(position).type == 2) {
            // The load is asynchronous, so the icon arrives after the text. Type values other than
            // 1 or 2 leave the view's drawables unchanged.
            Glide.with(context)
                    .asBitmap()
                    .load(items.get(position).imageUrl)
                    .apply(RequestOptions.bitmapTransform(new CenterCrop()))
                    .format(DecodeFormat.PREFER_RGB_565)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), resource);
                            // setCompoundDrawables uses the drawable's existing bounds, so they
                            // must be set first; this fixes the icon at 50 by 50 pixels.
                            drawable.setBounds(0, 0, 50, 50);
                            textView.setCompoundDrawables(drawable, null, null, null);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });
        }
    }

    public void stopScrolling() {
        handler.removeCallbacks(scrollTask);
    }

    /**
     * 设置TextSwitch进出场动画
     */
    public void setupAnimations() {

        position = 0;

        // Both checks return before startScrolling, so nothing is shown or posted and only a
        // warning is logged.
        if (items == null || items.isEmpty()) {
            Log.w("TextSwitcherAnimation", "texts is null or empty");
            return;
        }

        if (textSwitcher == null) {
            Log.w("TextSwitcherAnimation", "textSwitcher is null");
            return;
        }

        // Shown before the animations are assigned, so the first item appears without sliding in.
        showText(position);

        // Before layout getHeight is 0. measure(0, 0) uses UNSPECIFIED specs to get the content
        // height, which becomes the slide distance.
        int height = textSwitcher.getHeight();
        if (height <= 0) {
            textSwitcher.measure(0, 0);
            height = textSwitcher.getMeasuredHeight();
        }

        this.inAnimation = new AnimationSet(true);
        this.outAnimation = new AnimationSet(true);
        AlphaAnimation inAlpha = new AlphaAnimation(0, 1);
        // Text enters from one height below while fading in and leaves to one height above while
        // fading out. With a height of 60 px, the new text moves from 60 to 0 and the old text
        // from 0 to -60.
        TranslateAnimation inTranslate = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, height, Animation.ABSOLUTE, 0);
        this.inAnimation.addAnimation(inAlpha);
        this.inAnimation.addAnimation(inTranslate);
        this.inAnimation.setDuration(1000);

        AlphaAnimation outAlpha = new AlphaAnimation(1, 0);
        TranslateAnimation outTranslate = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -height);
        this.outAnimation.addAnimation(outAlpha);
        this.outAnimation.addAnimation(outTranslate);
        this.outAnimation.setDuration(1000);

        textSwitcher.setInAnimation(inAnimation);
        textSwitcher.setOutAnimation(outAnimation);

        startScrolling();
    }

}
