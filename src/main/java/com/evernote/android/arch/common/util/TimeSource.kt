/*
 * A clock abstraction that gives the current time and checks whether an interval has passed since
 * a start time.
 */
package com.evernote.android.arch.common.util

import java.util.concurrent.TimeUnit

interface TimeSource {
    fun now(): Long

    fun isExpired(interval: Long, startTime: Long): Boolean

    /**
     * The interval and the start time each come with their own unit.
     */
    fun isExpiredSince(interval: Long, timeUnit: TimeUnit, startTime: Long, sinceTimeUnit: TimeUnit): Boolean
}
