package com.brilavan.core.common.utils;

import com.brilavan.core.common.GlobalHandler;

public class HandlerUtil {

    /** Runs the task on the main thread after the delay. */
    public static boolean postDelayed(Runnable runnable, long delayMillis) {
        return GlobalHandler.getInstance().postDelayed(runnable, delayMillis);
    }
}
