package com.xiaomi.gamecenter.sdk.robust;

/**
 * Implemented by a hot patch and set on a class's static changeQuickRedirect field.
 */
public interface ChangeQuickRedirect {

    /** Whether the patch replaces the method with the given number. */
    boolean isSupport(int methodNumber, Object target, Object[] args);

    /** Runs the patch's replacement of the method with the given number. */
    Object accessDispatch(int methodNumber, Object target, Object[] args);
}
