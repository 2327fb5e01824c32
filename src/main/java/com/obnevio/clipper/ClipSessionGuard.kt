/*
 * Hands out numbered tokens and tracks whether one is held. Only the newest token can release the
 * hold, and invalidate makes every earlier token stale.
 */
package com.obnevio.clipper

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * A guard to prevent multiple sessions of the clipper
 * from interleaving
 */

object ClipSessionGuard {

    private val tokenCounter = AtomicInteger(0)
    private val held = AtomicBoolean(false)

    @JvmStatic
    fun acquire(): Int {
        val token = tokenCounter.incrementAndGet()
        held.set(true)
        return token
    }

    /**
     * For example, acquire returns 3 and invalidate bumps the counter to 4, so release(3) then
     * returns false.
     */
    @JvmStatic
    fun release(token: Int): Boolean =
        token != 0 && tokenCounter.get() == token && held.compareAndSet(true, false)

    @JvmStatic
    fun invalidate() {
        tokenCounter.incrementAndGet()
        held.set(false)
    }

    @JvmStatic
    fun isHeld() = held.get()
}
