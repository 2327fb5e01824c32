/*
 * Implements TimeSource with wall-clock milliseconds, converting unit-tagged values to millis
 * before the expiry check.
 */
package com.evernote.android.arch.common.util

import java.util.concurrent.TimeUnit

object SystemTimeSource: TimeSource {
    override fun now(): Long {
        return System.currentTimeMillis()
    }

    override fun isExpired(interval: Long, startTime: Long): Boolean {
        // The bound is inclusive: with start 1000 and interval 500, the interval counts as expired
        // once now reaches 1500.
        return now() >= startTime + interval
    }

    override fun isExpiredSince(interval: Long, timeUnit: TimeUnit, startTime: Long, sinceTimeUnit: TimeUnit): Boolean {
        // TimeUnit.toMillis clamps to Long.MAX_VALUE or MIN_VALUE on overflow.
        val intervalMillis = timeUnit.toMillis(interval)
        val startTimeMillis = sinceTimeUnit.toMillis(startTime)
        return isExpired(intervalMillis, startTimeMillis)
    }
}
