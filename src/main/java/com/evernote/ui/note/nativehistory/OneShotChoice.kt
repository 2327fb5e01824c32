/*
 * The first invoke call sets an AtomicBoolean flag, and any later call sees it set and returns
 * without running anything.
 */
package com.evernote.ui.note.nativehistory

import java.util.concurrent.atomic.AtomicBoolean

// Runs at most one pair of callbacks, whichever is requested first.
class OneShotChoice(
    private val onFirst: () -> Unit,
    private val onSecond: () -> Unit,
    private val onThird: () -> Unit,
    private val onFourth: () -> Unit,
) {
    /**
     * Never reset, so one instance serves a single choice.
     */
    private val invoked = AtomicBoolean(false)

    /**
     * onThird appears in two of the three pairs, and each pair runs its callbacks in the order
     * listed.
     */
    fun invokeAAndC() {
        if (invoked.compareAndSet(false, true)) {
            onFirst.invoke()
            onThird.invoke()
        }
    }

    fun invokeBAndC() {
        if (invoked.compareAndSet(false, true)) {
            onSecond.invoke()
            onThird.invoke()
        }
    }

    fun invokeBAndD() {
        if (invoked.compareAndSet(false, true)) {
            onSecond.invoke()
            onFourth.invoke()
        }
    }
}
