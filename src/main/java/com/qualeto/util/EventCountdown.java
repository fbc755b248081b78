/*
 * A countdown timer that reports progress as Payload events on EventBus. The first constructor
 * fixes a one-second interval and an event type; with home_xsqg, each tick posts the whole seconds
 * left and the finish posts over. For any other type, a tick or finish cancels the timer if the
 * weak TextView reference is empty, and otherwise posts task_jishi seconds or a task event.
 * restart builds and starts a fresh timer from the last recorded remaining time.
 */
package com.qualeto.util;

import android.os.CountDownTimer;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

/**
 * 自定义倒计时
 *
 */
public final class EventCountdown extends CountDownTimer {
    /**
     * Starts empty, so a timer from the first constructor with a type other than home_xsqg cancels
     * on its first tick.
     */
    private WeakReference<TextView> viewRef = new WeakReference<>(null);
    private long remainingMillis=0;
    private long intervalMillis=0;
    private String eventType="";

    /**
     * @param millisInFuture
     * @param eventType
     */
    public EventCountdown(long millisInFuture, String eventType) {
        super(millisInFuture,1000);
        this.eventType=eventType;
    }

    /**
     * @param view
     * @param millisInFuture   毫秒数
     * @param countDownInterval  时间间隔
     */
    public EventCountdown(TextView view, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        viewRef=new WeakReference<>(view);
        remainingMillis=millisInFuture;
        intervalMillis=countDownInterval;
    }

    public final void cancelTimer(){
        cancel();
    }

    public final EventCountdown restart(){
        EventCountdown eventCountdown=new EventCountdown(viewRef.get(),remainingMillis,intervalMillis);
        eventCountdown.start();
        return eventCountdown;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        if(eventType.equals("home_xsqg")){
            // Integer division floors, so 2999 ms left posts 2.
            EventBus.getDefault().post(new Payload((int) (millisUntilFinished/1000), "home_xsqg"));
        }else{
            // Recorded so restart resumes from the latest tick rather than the original duration.
            remainingMillis=millisUntilFinished;
            if(viewRef.get()==null){
                cancelTimer();
            }else{
                EventBus.getDefault().post(new Payload((int) (millisUntilFinished/1000), "task_jishi"));
            }
        }
    }

    @Override
    public final void onFinish() {

        if (eventType.equals("home_xsqg")){
            EventBus.getDefault().post(new Payload("over","home_xsqg"));
        }else{
            if(viewRef.get()==null){
                cancelTimer();
            }else{
                EventBus.getDefault().post(new Payload("llsp","task"));
            }
        }
    }
}
