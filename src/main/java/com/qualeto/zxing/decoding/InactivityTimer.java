/*
 * Closes the given activity on the UI thread five minutes after construction, using one scheduler
 * thread. The countdown starts in the constructor, and cancel interrupts it if it has not yet run,
 * so a screen that leaves early must call cancel.
 */
package com.qualeto.zxing.decoding;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 扫码界面闲置 5 分钟后自行关闭
 */
public final class InactivityTimer {
    private static final int INACTIVITY_DELAY_SECONDS = 5 * 60;
    /**
     * The thread is a daemon, so a pending timeout never keeps the process alive on its own.
     */
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    });
    private final ScheduledFuture<?> inactivityFuture;

    public InactivityTimer(Activity activity) {
        inactivityFuture = executor.schedule(() -> activity.runOnUiThread(activity::finish),
                INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
    }

    public void cancel() {
        inactivityFuture.cancel(true);
    }
}
