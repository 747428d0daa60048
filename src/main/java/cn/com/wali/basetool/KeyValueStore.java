package cn.com.wali.basetool;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The process's key-value store; SocketTouch reads the server time offset from it.
 */
public class KeyValueStore {
    private static final KeyValueStore INSTANCE = new KeyValueStore();
    private final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();

    public static KeyValueStore getInstance() {
        return INSTANCE;
    }

    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }
}
