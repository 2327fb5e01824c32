/*
 * Declares reading the time in milliseconds and testing whether a span has passed since a moment.
 */
package app.util6

import java.util.concurrent.TimeUnit

interface Clock {
    fun nowMillis(): Long
    fun hasElapsed(duration: Long, since: Long): Boolean
    fun hasElapsedWithUnits(duration: Long, timeUnit: TimeUnit, since: Long, sinceTimeUnit: TimeUnit): Boolean
}
