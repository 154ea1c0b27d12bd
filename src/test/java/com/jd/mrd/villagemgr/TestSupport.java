package com.jd.mrd.villagemgr;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Idles the main looper, 50 ms of its clock at a time, until a condition holds (Volley and the
 * stand-ins answer there).
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 15 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            SystemClock.sleep(20);
        }
    }
}
