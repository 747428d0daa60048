package com.brilavan.core.kinetic.api;

import android.app.Activity;
import android.content.Context;

import com.brilavan.core.common.GlobalHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the app's context and its current activity, and tells its MMC listeners when the
 * channel configuration has arrived.
 */
public class CoreManager {
    private static CoreManager sInstance;

    private Context mContext;
    private Activity mActivity;
    private final List<MMCListener> mMMCListeners = new ArrayList<>();
    private boolean mMMCArrived = false;
    private int mMMCResult;

    public interface MMCListener {
        void onResult(int result);
    }

    public static synchronized CoreManager getInstance() {
        if (sInstance == null) {
            sInstance = new CoreManager();
        }
        return sInstance;
    }

    /**
     * Starts the core with the app's context. The channel configuration is read from the app's
     * meta-data (MmChnlManager), so it has arrived once the main thread takes this up.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        synchronized (this) {
            mMMCArrived = false;
        }
        GlobalHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                onMMCResult(0);
            }
        });
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mContext;
    }

    /** Adds a listener; one added after the channel configuration has arrived is told at once. */
    public void addMMCListener(MMCListener listener) {
        boolean arrived;
        synchronized (this) {
            mMMCListeners.add(listener);
            arrived = mMMCArrived;
        }
        if (arrived) {
            listener.onResult(mMMCResult);
        }
    }

    private void onMMCResult(int result) {
        List<MMCListener> listeners;
        synchronized (this) {
            mMMCArrived = true;
            mMMCResult = result;
            listeners = new ArrayList<>(mMMCListeners);
        }
        for (MMCListener listener : listeners) {
            listener.onResult(result);
        }
    }
}
