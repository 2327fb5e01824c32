/*
 * For any Throwable, clears the static syncing flag and the service's syncing lock, then returns
 * false.
 */
package com.obnevio.library.http

internal class ServiceResetOnError(private val service: LibrarySyncService) : (Throwable) -> Boolean {

    override fun invoke(it: Throwable): Boolean {
        LibrarySyncService.syncing.compareAndSet(true, false)
        service.resetSyncingLock()
        return false
    }

}
