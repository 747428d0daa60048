package com.xiaomi.gamecenter.sdk.robust;

public class PatchProxy {

    /**
     * Asks the patch set on a class whether it replaces a method; when it does, the patch's
     * result is returned with {@code isSupported} true, else {@code isSupported} is false and the
     * method's own body runs.
     */
    public static PatchProxyResult proxy(Object[] args, Object target, ChangeQuickRedirect redirect, boolean isStatic,
                                         int methodNumber, Class[] paramTypes, Class returnType) {
        PatchProxyResult proxyResult = new PatchProxyResult();
        Object receiver = isStatic ? null : target;
        if (redirect != null && redirect.isSupport(methodNumber, receiver, args)) {
            proxyResult.isSupported = true;
            proxyResult.result = redirect.accessDispatch(methodNumber, receiver, args);
        }
        return proxyResult;
    }
}
