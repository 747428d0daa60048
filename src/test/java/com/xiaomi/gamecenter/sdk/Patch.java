/*
 * Maps method numbers to fixed results: isSupport answers true exactly for the numbers registered
 * through with, and accessDispatch returns the stored result, ignoring the target and the
 * arguments.
 */
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;

import java.util.HashMap;
import java.util.Map;

/** A test hot patch: replaces the methods of the given numbers with fixed results. */
public class Patch implements ChangeQuickRedirect {
    private final Map<Integer, Object> results = new HashMap<>();

    /**
     * Registering a number again keeps only the last result.
     */
    public Patch with(int methodNumber, Object result) {
        results.put(methodNumber, result);
        return this;
    }

    @Override
    public boolean isSupport(int methodNumber, Object target, Object[] args) {
        return results.containsKey(methodNumber);
    }

    @Override
    public Object accessDispatch(int methodNumber, Object target, Object[] args) {
        return results.get(methodNumber);
    }
}
