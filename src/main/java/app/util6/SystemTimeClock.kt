/*
 * Implements the clock with the system wall time in milliseconds.
 */
package app.util6

import java.util.concurrent.TimeUnit

object SystemTimeClock : Clock {
    override fun nowMillis(): Long {
        return System.currentTimeMillis()
    }

    override fun hasElapsed(duration: Long, since: Long): Boolean {
        // Inclusive: with since 1000 and duration 500, this is true from time 1500 on.
        return nowMillis() >= (since + duration)
    }

    override fun hasElapsedWithUnits(duration: Long, timeUnit: TimeUnit, since: Long, sinceTimeUnit: TimeUnit): Boolean {
        // Converts both values to milliseconds first, so they may use different units.
        val durationMillis = timeUnit.toMillis(duration)
        val sinceMillis = sinceTimeUnit.toMillis(since)
        return hasElapsed(durationMillis, sinceMillis)
    }
}
