package com.jd.mrd.villagemgr;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import java.util.function.BooleanSupplier;

/** Idles the main looper until a condition holds (Volley and the stand-ins answer there). */
public final class TestSupport {

    private TestSupport() {
    }

    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 15 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
    }
}
