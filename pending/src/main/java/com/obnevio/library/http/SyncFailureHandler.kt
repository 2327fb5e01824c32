package com.obnevio.library.http

import r.a.k0.j_2

/**
 * Clears the syncing flag only if it is set, then releases the lock.
 */
internal class SyncFailureHandler<T, R>(private val service: LibrarySyncService) : j_2<Throwable, R> {

    @Suppress("UNCHECKED_CAST")
    override fun apply(t: Throwable): R {
        LibrarySyncService.syncing.compareAndSet(true, false)
        service.resetLock()
        // R must be Boolean where the result is used, or the cast fails there.
        return false as R
    }
}
