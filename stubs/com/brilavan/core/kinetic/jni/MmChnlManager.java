/*
 * Stand-in for the game's native channel library and the channel server behind it, neither of
 * which is here. Its values come from the app's manifest meta-data, "" where it has none, so that
 * the callers' own defaults apply.
 */
package com.brilavan.core.kinetic.jni;

import com.brilavan.pay.manager.PayManagerImpl;

public class MmChnlManager {

    /** The channel's login switch (meta-data "clogin"). */
    public static String getCLogin() {
        return nativeGetValue("clogin");
    }

    public static String nativeGetValue(String key) {
        String value = PayManagerImpl.getInstance().modifyMeta(key);
        return value == null ? "" : value;
    }
}
