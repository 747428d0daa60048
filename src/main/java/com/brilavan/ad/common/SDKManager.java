package com.brilavan.ad.common;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brilavan.core.kinetic.api.CoreManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps named full-screen layers over the current activity.
 */
public class SDKManager {
    private static SDKManager sInstance;
    private final Map<String, FrameLayout> mLayouts = new HashMap<>();

    public static synchronized SDKManager getInstance() {
        if (sInstance == null) {
            sInstance = new SDKManager();
        }
        return sInstance;
    }

    /** The layer of that name over the current activity, made once for it; null without an activity. Main thread. */
    public FrameLayout getLayout(String name) {
        Activity activity = CoreManager.getInstance().getActivity();
        if (activity == null) {
            return null;
        }
        FrameLayout layout = mLayouts.get(name);
        if (layout != null && layout.getContext() == activity) {
            return layout;
        }
        layout = new FrameLayout(activity);
        activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mLayouts.put(name, layout);
        return layout;
    }
}
