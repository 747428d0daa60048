/*
 * Swaps the platform singleton by writing MiCommplatform's static sInstance field through
 * reflection, so whatever reads that field afterwards gets this subclass until uninstall writes
 * back the instance captured when this class was loaded. Tests fill loginCodes and payCodes before
 * driving the app. Each login or pay call consumes at most one code, and once a queue is empty the
 * call falls through to the inherited behaviour.
 */
package com.brilavan.pay;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.lang.reflect.Field;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test-only platform client: answers the queued codes first (login at once), then as the stand-in does;
 * counts the calls.
 * Only here may a pay answer paid (code 0).
 */
class Platform extends MiCommplatform {
    /**
     * Set during class initialization, which runs before any install, so it holds the instance
     * that uninstall restores, however many installs came before.
     */
    private static final MiCommplatform STAND_IN = MiCommplatform.getInstance();
    final Queue<Integer> loginCodes = new ConcurrentLinkedQueue<>();
    final Queue<Integer> payCodes = new ConcurrentLinkedQueue<>();
    final AtomicInteger logins = new AtomicInteger();
    final AtomicInteger exits = new AtomicInteger();

    Platform install() {
        set(this);
        return this;
    }

    static void uninstall() {
        set(STAND_IN);
    }

    private static void set(MiCommplatform platform) {
        try {
            // The field is static, hence the null target in set; a missing field or refused access
            // becomes an IllegalStateException.
            Field field = MiCommplatform.class.getDeclaredField("sInstance");
            field.setAccessible(true);
            field.set(null, platform);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        logins.incrementAndGet();
        Integer code = loginCodes.poll();
        // No scripted answer is left, so the inherited login runs.
        if (code == null) {
            super.miLogin(activity, listener);
        } else {
            // Only code 0 carries an account, built from "1" and "session"; every other code
            // passes null, and the listener is answered on the calling thread.
            listener.finishLoginProcess(code, code == 0 ? new MiAccountInfo("1", "session") : null);
        }
    }

    @Override
    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        // Unlike miLogin, pay calls are not counted.
        Integer code = payCodes.poll();
        if (code == null) {
            super.miUniPay(activity, buyInfo, listener);
        } else {
            listener.finishPayProcess(code);
        }
    }

    @Override
    public void miAppExit(Activity activity, OnExitListner listener) {
        exits.incrementAndGet();
        super.miAppExit(activity, listener);
    }
}
