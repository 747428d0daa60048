/*
 * A once-only gate for a repeating task: every run returns until the channel flag is set, and the
 * first run that passes ends the repetition.
 */
package com.brilavan.pay;

import java.util.concurrent.ScheduledFuture;

/**
 * Polled from init: once the channel configuration has arrived it stops its future and calls
 * the login listener, once.
 */
public class AccountRunnable implements Runnable {
    private volatile boolean mReceiveMMCChanel = false;
    private volatile ScheduledFuture mFuture;
    private LoginListener mLoginListener;
    private boolean mDone = false;

    public interface LoginListener {
        void onResult();
    }

    public void setReceiveMMCChanel(boolean receive) {
        mReceiveMMCChanel = receive;
    }

    public void setFuture(ScheduledFuture future) {
        mFuture = future;
    }

    public void setLoginListener(LoginListener listener) {
        mLoginListener = listener;
    }

    @Override
    public void run() {
        // The check and the setting of mDone share one lock, so two overlapping runs cannot both
        // pass and every later run returns early.
        synchronized (this) {
            if (!mReceiveMMCChanel || mDone) {
                return;
            }
            mDone = true;
        }
        // cancel(false) lets a run already in progress finish. If the first passing run comes
        // before setFuture, the future is not cancelled here.
        if (mFuture != null) {
            mFuture.cancel(false);
        }
        if (mLoginListener != null) {
            mLoginListener.onResult();
        }
    }
}
