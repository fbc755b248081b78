/*
 * A vertical LinearLayoutManager paired with a PagerSnapHelper, so the list moves one page at a
 * time and tells a VideoPageListener which position to play and which to release. A play is
 * reported when a child attaches at position 0 or while pendingPlay is set, and again when
 * scrolling goes idle, for the snapped view. A detach reports a release, with a direction taken
 * from the last scroll delta. With no listener set, no callbacks are made.
 */
package com.qualeto.view.video;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class MyLayoutManager extends LinearLayoutManager implements RecyclerView.OnChildAttachStateChangeListener {

    private PagerSnapHelper snapHelper = new PagerSnapHelper();

    public VideoPageListener listener;

    public boolean pendingPlay = false;

    public MyLayoutManager(Context context, boolean pendingPlay) {
        super(context, LinearLayoutManager.VERTICAL, false);
        this.pendingPlay = pendingPlay;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        view.addOnChildAttachStateChangeListener(this);
        // Attaching the snap helper here means paging takes effect as soon as the manager joins a
        // RecyclerView.
        snapHelper.attachToRecyclerView(view);
        super.onAttachedToWindow(view);
    }

    @Override
    public void onChildViewAttachedToWindow(@NonNull View view) {
        int position = getPosition(view);
        System.out.println(pendingPlay + "=========播放视频操作 即将要播放的是上一个视频 还是下一个视频===========" + position);
        // pendingPlay is a one-shot flag: it is cleared after the first attached child triggers a
        // play.
        if (position == 0 || pendingPlay) {
            pendingPlay = false;
            if (null != listener) {
                listener.onVideoPlay(getPosition(view), false);
            }
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(@NonNull View view) {
        Log.e("暂停播放操作==", "释放位置:" + getPosition(view));
        // A delta of 0 or more counts as moving forward, so a release before any scroll reports
        // isPlayNext as true.
        if (mDrift >= 0) {
            if (null != listener) listener.onVideoRelease(true, getPosition(view));
        } else {
            if (null != listener) listener.onVideoRelease(false, getPosition(view));
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        System.out.println("=========state===========" + state);
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // 停止滚动 播放当前吸附位置的视频
            View view = snapHelper.findSnapView(this);
            int position = getPosition(view);
            // isLastPage is true only for the final item; with 10 items, that is position 9.
            if (null != listener) listener.onVideoPlay(position, position == getItemCount() - 1);
        }
        super.onScrollStateChanged(state);
    }

    private int mDrift;//位移，用来判断移动方向

    //手指上滑，dy>0  手指下滑，dy<0
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        mDrift = dy;
        Log.e(" this.mDrift==>>", this.mDrift + "");
        return super.scrollVerticallyBy(dy, recycler, state);
    }

}
