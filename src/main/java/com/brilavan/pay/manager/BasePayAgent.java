package com.brilavan.pay.manager;

import android.app.Activity;
import android.content.Context;

import com.brilavan.core.common.utils.LogUtil;

import java.io.InputStream;

/**
 * A platform's pay agent, held by the pay manager.
 */
public abstract class BasePayAgent {
    public static final String TAG = "pay";

    protected FeeInfo mFeeInfo;
    private boolean mInited = false;

    public abstract boolean init(Context context);

    public abstract void pay(Activity activity, PayParams params);

    public abstract String getFeeInfoFileName();

    public abstract int getPayType();

    public abstract int getPayAttribute();

    public boolean isInited() {
        return mInited;
    }

    public void onInitFinish() {
        mInited = true;
    }

    /** Loads the fee points from the asset that getFeeInfoFileName() names. */
    public boolean initFeeInfo(Context context) {
        try (InputStream in = context.getAssets().open(getFeeInfoFileName())) {
            mFeeInfo = FeeInfo.parse(in);
            return true;
        } catch (Exception e) {
            LogUtil.d(TAG, "fee file " + getFeeInfoFileName() + " not loaded: " + e);
            return false;
        }
    }

    /** Hands the finished pay back to the pay manager, which tells the game. */
    public void onPayFinish(PayParams params) {
        PayManager.getInstance().onPayFinish(params);
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }
}
