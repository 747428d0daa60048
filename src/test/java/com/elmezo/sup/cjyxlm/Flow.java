package com.elmezo.sup.cjyxlm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brilavan.pay.MiAgent;
import com.brilavan.tj.TJManager;
import com.xiaomi.gamecenter.sdk.server.LoginCheckServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Drives the app under Robolectric as the player would; shared by the tests and the start. */
public class Flow {
    /** The manifest's wb_mi_appsecret without its "wb_". */
    public static final String APP_SECRET = "placeholderAppSecret==";

    private static LoginCheckServer server;

    /** The platform's login check, on 127.0.0.1. */
    public static synchronized LoginCheckServer server() {
        if (server == null) {
            try {
                server = new LoginCheckServer(APP_SECRET);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Launches the app, its login check pointed at server(). */
    public static MainActivity launch() {
        MiAgent.verifySessionUrl = server().url();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static MiAgent agent(MainActivity activity) {
        return activity.mPayAgent;
    }

    /** Runs the main looper on for that long, giving the background threads their turns. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            run(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The log line of the last tracked event of that name, or null. */
    public static String event(String name) {
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TJManager.TAG)) {
            if (item.msg.startsWith("event " + name)) {
                found = item.msg;
            }
        }
        return found;
    }
}
