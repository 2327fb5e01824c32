/*
 * Holds a counter and two one-way flags. cancel sets cancelled permanently, and tryClaim returns
 * true only to its first caller.
 */
package com.obnevio.clipper

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class UserLevel {
    val counter = AtomicInteger(0)
    private val cancelled = AtomicBoolean(false)
    private val claimed = AtomicBoolean(false)

    fun tryClaim(): Boolean = claimed.compareAndSet(false, true)

    fun isCancelled(): Boolean = cancelled.get()

    fun cancel() { cancelled.set(true) }
}
