/*
 * Logs debug and info messages under one fixed greenDAO tag and returns the log call's result.
 */
package com.xiaomi.greendao;

import android.util.Log;

public class DaoLog {
    private static final String TAG = "greenDAO";

    public static int d(String msg) {
        return Log.d(TAG, msg);
    }

    public static int i(String msg) {
        return Log.i(TAG, msg);
    }
}
