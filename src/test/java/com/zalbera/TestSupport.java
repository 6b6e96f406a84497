/*
 * Each test class calls setUp from its @Before method. Inside a test, offline makes server
 * requests fail, and waitFor steps the main looper so results that background threads post come
 * through.
 */
package com.zalbera;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalbera.newlogin.ProKeyManager;
import com.zalbera.stubs.StandInServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the stand-in server and clears the static pro state that one test would leave to the next. */
public final class TestSupport {

    public static void setUp() throws Exception {
        StandInServer.start();
        // The fields are looked up by name through reflection. Renaming either one in
        // ProKeyManager makes getDeclaredField throw, and every test then fails in setup. Because
        // the fields are static, setBoolean takes null as its target.
        for (String name : new String[]{"Pro", "trail"}) {
            Field field = ProKeyManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
    }

    public interface Body {
        void run() throws Exception;
    }

    /** Runs the body while the stand-in server is stopped, as when there is no network. */
    public static void offline(Body body) throws Exception {
        StandInServer.stop();
        try {
            body.run();
        } finally {
            // The restart sits in finally, so a failing body does not leave later tests without
            // the server.
            StandInServer.start();
        }
    }

    /** Runs the main looper, its clock going with the real one, until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the looper clock by 20 ms and sleeps 20 ms of real time. Delayed
        // posts come due while worker threads get time to finish. The condition is checked only
        // after the first idle.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
        }
        // Reached only when ten seconds of real time pass without the condition holding.
        fail("timed out");
    }
}
