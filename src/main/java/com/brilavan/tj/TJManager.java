/*
 * Keeps tracking events in memory under one lock. Each event call logs the event and queues it;
 * takeUnsent hands the queue over and empties it, so each event is returned once.
 */
package com.brilavan.tj;

import android.content.Context;

import com.brilavan.core.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Records the game's tracking events until they are sent.
 */
public class TJManager {
    public static final String TAG = "tj";
    private static TJManager sInstance;
    private final List<Event> mUnsent = new ArrayList<>();

    public static class Event {
        public final String name;
        public final Map<String, String> values;

        Event(String name, Map<String, String> values) {
            this.name = name;
            this.values = values;
        }

        @Override
        public String toString() {
            // Without values it prints as the bare name, for example "app_login_succ". With values
            // it prints as the name, a space and the map, such as "name {k=v}".
            return name + (values == null ? "" : " " + values);
        }
    }

    public static synchronized TJManager getInstance() {
        if (sInstance == null) {
            sInstance = new TJManager();
        }
        return sInstance;
    }

    public void event(Context context, String name) {
        event(context, name, null);
    }

    /**
     * Shares its lock with takeUnsent, so an event added during a take lands in exactly one batch.
     */
    public synchronized void event(Context context, String name, Map<String, String> values) {
        Event event = new Event(name, values);
        LogUtil.d(TAG, "event " + event);
        mUnsent.add(event);
    }

    /** The events not yet sent; they count as sent from now on. */
    public synchronized List<Event> takeUnsent() {
        // The copy comes before the clear, so the caller gets a list the manager no longer
        // changes.
        List<Event> events = new ArrayList<>(mUnsent);
        mUnsent.clear();
        return events;
    }
}
