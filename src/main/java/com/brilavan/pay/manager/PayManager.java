/*
 * Holds one pay agent and the game's callback. The game calls pay and the lifecycle methods, which
 * go straight to the agent. Results come back through the package-private onPayFinish and
 * onConfirmExitGame. init must run before pay or any lifecycle call, because those use the agent.
 * The exit request only runs a runnable set through setOpenExitGameCallback.
 */
package com.brilavan.pay.manager;

import android.app.Activity;
import android.content.Context;

import com.brilavan.core.common.utils.LogUtil;

/**
 * The game's way to the pay agent.
 */
public class PayManager {
    public static final String TAG = "PayManager";
    private static PayManager sInstance;

    private BasePayAgent mAgent;
    private Callback mCallback;
    private Runnable mOpenExitGameCallback;

    /** What the game is told. */
    public interface Callback {
        void onPayFinish(PayParams params);

        void onConfirmExitGame();
    }

    public static synchronized PayManager getInstance() {
        if (sInstance == null) {
            sInstance = new PayManager();
        }
        return sInstance;
    }

    /** Holds the agent and inits it. */
    public boolean init(Context context, BasePayAgent agent) {
        // The agent is stored even when its init fails, so later calls still reach it. A second
        // init replaces it.
        mAgent = agent;
        return agent.init(context);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void pay(Activity activity, PayParams params) {
        mAgent.pay(activity, params);
    }

    /**
     * Every finish is logged. Without a callback, the result goes no further than the log.
     */
    void onPayFinish(PayParams params) {
        LogUtil.d(TAG, "pay finish id=" + params.getPayId() + " result=" + params.getPayResult()
                + " reason=" + params.getReason());
        if (mCallback != null) {
            mCallback.onPayFinish(params);
        }
    }

    void onConfirmExitGame() {
        if (mCallback != null) {
            mCallback.onConfirmExitGame();
        }
    }

    /**
     * openExitGame runs this on the caller's thread. With none set, it does nothing.
     */
    public void setOpenExitGameCallback(Runnable callback) {
        mOpenExitGameCallback = callback;
    }

    /** The game asks to exit. */
    public void openExitGame() {
        if (mOpenExitGameCallback != null) {
            mOpenExitGameCallback.run();
        }
    }

    public void onPause(Activity activity) {
        mAgent.onPause(activity);
    }

    public void onResume(Activity activity) {
        mAgent.onResume(activity);
    }

    public void onDestroy(Activity activity) {
        mAgent.onDestroy(activity);
    }
}
