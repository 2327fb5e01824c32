/*
 * Keeps one synchronized pool of up to 32 events; recycleAll returns events to it and skips any
 * already pooled.
 */
package com.evernote.android.ce.input

import androidx.core.util.Pools

val pool: Pools.Pool<ImeInputEvent> = Pools.SynchronizedPool(32)

fun Collection<ImeInputEvent>.recycleAll() {
    forEach {
        try {
            pool.release(it)
        } catch (e: IllegalStateException) {
            // Already in the pool
        }
    }
}
