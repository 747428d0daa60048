package com.brilavan.pay;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.tj.TJManager;

import java.util.concurrent.ScheduledFuture;

/**
 * Sends the tracking events that TJManager holds and has not yet sent. The tracking server is
 * not here, so sending writes each event with its values to the log.
 */
public class TrackRunnable implements Runnable {
    private ScheduledFuture mFuture;

    public void setFuture(ScheduledFuture future) {
        mFuture = future;
    }

    public void cancel(boolean mayInterruptIfRunning) {
        if (mFuture != null) {
            mFuture.cancel(mayInterruptIfRunning);
        }
    }

    @Override
    public void run() {
        for (TJManager.Event event : TJManager.getInstance().takeUnsent()) {
            LogUtil.d(TJManager.TAG, "send " + event);
        }
    }
}
