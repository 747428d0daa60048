/*
 * Stand-in for the Mi platform's client: its sign-in, billing and exit screens are not rebuilt.
 * It shows nothing and answers on the main thread: login succeeds with a generated account after
 * the time a player takes to sign in, pay always fails (nothing is ever paid here), and exit
 * answers -18006 so that the caller falls back to its own exit.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Random;
import java.util.UUID;

public class MiCommplatform {
    private static final int LOGIN_DELAY_MS = 3000;
    private static final int PAY_FAILURE = -18003;
    private static final int EXIT_NOT_SHOWN = -18006;

    private static MiCommplatform sInstance = new MiCommplatform();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static MiCommplatform getInstance() {
        return sInstance;
    }

    public void onUserAgreed(Activity activity) {
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        final MiAccountInfo account = new MiAccountInfo(String.valueOf(1 + new Random().nextInt(Integer.MAX_VALUE)),
                UUID.randomUUID().toString());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.finishLoginProcess(0, account);
            }
        }, LOGIN_DELAY_MS);
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.finishPayProcess(PAY_FAILURE);
            }
        });
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onExit(EXIT_NOT_SHOWN);
            }
        });
    }
}
