package com.xiaomi.gamecenter.sdk.robust;

public class PatchProxyResult {
    /** true when a patch handled the call */
    public boolean a;
    /** the patch's result */
    public Object b;
}
