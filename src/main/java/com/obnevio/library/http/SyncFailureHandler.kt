/*
 * Turns any stream error into a false result after clearing LibrarySyncService.syncing and
 * resetting the service's syncing lock, so R is expected to be Boolean.
 */
package com.obnevio.library.http

import io.reactivex.functions.Function

internal class SyncFailureHandler<T, R>(private val service: LibrarySyncService) : Function<Throwable, R> {

    @Suppress("UNCHECKED_CAST")
    override fun apply(t: Throwable): R {
        LibrarySyncService.syncing.compareAndSet(true, false)
        service.resetSyncingLock()
        return false as R
    }
}
