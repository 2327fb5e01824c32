package com.evernote.help;

import com.evernote.util.TimeUtils;

/**
 * Timer that reports if a certain amount of time has past.
 * <p/>
 * <p/>
 * Time is accumulated, as long as the {@code addDuration(long ms)} method
 * is called before the threshold is reached.
 * <p/>
 * It can also be used to detect what amount of time has elapsed
 * since the last "touch".
 */

public class ThresholdTimer {

    private long accumulatedMs;
    private long thresholdMs;

    public ThresholdTimer(long thresholdMs) {
        this.thresholdMs = thresholdMs;
        this.accumulatedMs = 0;
    }

    /**
     * Add indicated amount of time to the accumulator.
     *
     * @param ms the number of milliseconds to add
     */
    synchronized public void addDuration(long ms) {
        // Only adds time; call isThresholdReached() to check against the threshold.
        accumulatedMs += ms;
    }

    /**
     * Check whether the accumulated time or last touch timestamp
     * is older than the threshold.
     *
     * @return true if the threshold has been reached
     */
    synchronized public boolean isThresholdReached() {
        // After touch() the field holds a wall-clock timestamp rather than a summed duration, and
        // both are checked the same way.
        return TimeUtils.isOlderThan(accumulatedMs, thresholdMs);
    }

    /**
     * Set the update/touch timestamp to now.
     */
    synchronized public void touch() {
        long now = System.currentTimeMillis();
        synchronized (this) {
            // Replaces any accumulated duration with the current time in milliseconds.
            accumulatedMs = now;
        }
    }

    /**
     * Reset the accumulated time.
     */
    synchronized public void reset() {
        // Clears both an accumulated duration and a touch timestamp.
        accumulatedMs = 0;
    }

}
