package com.xiaomi.gamecenter.sdk.robust;

public class PatchProxyResult {
    /** true when a patch handled the call */
    public boolean isSupported;
    /** the patch's result */
    public Object result;
}
