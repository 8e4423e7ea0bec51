/*
 * Replaces SystemClock.sleep so that a sleeping thread really waits, then advances Robolectric's
 * paused clock by the same amount.
 */
package com.velraria.comm.mylibrary;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock.sleep that waits as on a phone (Robolectric's paused clock only moves on), so the drivers'
 * polling loops give a device played by the test the time to answer.
 */
@Implements(SystemClock.class)
public class ShadowWaitingSleep extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared; the clock still
            // advances afterwards.
            Thread.currentThread().interrupt();
        }
        // Keeps uptime in step with the real wait, so code that measures elapsed time sees the
        // sleep.
        ShadowPausedSystemClock.sleep(millis);
    }
}
