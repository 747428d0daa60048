/*
 * Creates one shared handler bound to the main looper on first use, so post and postDelayed run
 * their tasks on the main thread whichever thread calls them, and return the handler's queuing
 * result.
 */
package com.brilavan.core.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread.
 */
public class GlobalHandler {
    private static GlobalHandler sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized GlobalHandler getInstance() {
        if (sInstance == null) {
            sInstance = new GlobalHandler();
        }
        return sInstance;
    }

    public boolean post(Runnable runnable) {
        return mHandler.post(runnable);
    }

    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return mHandler.postDelayed(runnable, delayMillis);
    }
}
