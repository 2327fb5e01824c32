package com.evernote.client

import io.reactivex.Observable
import io.reactivex.Single

/**
 * Central class for handling global sync events. I.e. tracking of the current sync service
 * state and granting access to the sync event stream.
 */
interface SyncStateManager {

    /**
     * Stream of every sync event sent through this manager.
     */
    val syncEvents: Observable<SyncEvent2>

    val isSyncing: Boolean

    fun postSyncEvent(event: SyncEvent2)

    fun sendSyncEvent(event: SyncEvent2, important: Boolean)

    /**
     * Requests a sync and emits whether the sync finished successfully.
     */
    fun observeFullSync(): Single<Boolean>

    /**
     * Just a convenient access method.
     */
    fun startSync(syncOptions: SyncService.SyncOptions, UX: String): Boolean

    /**
     * Tells the sync event stream that the user asked for a sync: a SyncStarted for the active account.
     */
    fun notifyManualSync() {
        postSyncEvent(SyncEvent2.SyncStarted(com.evernote.util.AccountUtils.accountManager().getActiveAccount()))
    }
}
