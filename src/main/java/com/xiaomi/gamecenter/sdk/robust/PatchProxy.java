package com.xiaomi.gamecenter.sdk.robust;

public class PatchProxy {

    /**
     * Asks the patch set on a class whether it replaces a method; when it does, the patch's
     * result is returned with {@code a} true, else {@code a} is false and the method's own body runs.
     */
    public static PatchProxyResult a(Object[] args, Object target, ChangeQuickRedirect redirect, boolean isStatic,
                                     int methodNumber, Class[] paramTypes, Class returnType) {
        PatchProxyResult result = new PatchProxyResult();
        Object receiver = isStatic ? null : target;
        if (redirect != null && redirect.isSupport(methodNumber, receiver, args)) {
            result.a = true;
            result.b = redirect.accessDispatch(methodNumber, receiver, args);
        }
        return result;
    }
}
