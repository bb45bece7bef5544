/*
 * Each round idles the main looper and then sleeps 20 ms, giving background responses time to be
 * posted; if the condition still fails after the deadline, assertTrue fails with "timed out".
 */
package com.solvonor.armrobot;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper, where Volley delivers, until the condition holds or ten seconds pass. */
final class Waits {
    static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
