/*
 * Reports two integer version numbers, each parsed from a string decoded at runtime, unless a hot
 * patch supplies the value first.
 */
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import strings.encrypted.runtime.decoding.impl.StringDecoder;

public class PluginVersionCode {
    public static final String PREFIX = null;
    public static final String SUFFIX = null;
    // Hot-patch hook: when a patch supports a method, its result is returned instead.
    public static ChangeQuickRedirect changeQuickRedirect;

    public static int getVersionCode() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 243,
                new Class[0], int.class);
        if (proxyResult.isSupported) {
            return (Integer) proxyResult.result;
        }
        // Integer.parseInt throws NumberFormatException if the decoded text is not a plain decimal
        // integer, and nothing here catches it, so callers receive the exception.
        return Integer.parseInt(StringDecoder.decode(new byte[] {  }, 37));
    }

    public static int getSdkVersionCode() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 244,
                new Class[0], int.class);
        if (proxyResult.isSupported) {
            return (Integer) proxyResult.result;
        }
        // Same parse as getVersionCode with a different decode argument, so the same
        // NumberFormatException rule applies.
        return Integer.parseInt(StringDecoder.decode(new byte[] {  }, 98));
    }
}
