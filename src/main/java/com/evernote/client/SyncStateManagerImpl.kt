/*
 * Implements the sync event hub: each event goes through sendSyncEvent, which may record progress
 * on the account, refresh counts on ChunkDone, publish to a relay and send an app broadcast.
 * syncEvents exposes that relay, so subscribers see only events posted after they subscribe.
 * observeFullSync requests a manual sync and resolves after a finish or error event once
 * SyncService reports no running sync.
 */
package com.evernote.client

import android.content.Intent
import app.ext.sendAppBroadcast
import app.ext.sendAppOrderedBroadcast
import com.evernote.Evernote
import com.evernote.util.AccountUtils
import io.reactivex.Observable
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import logging3.Timber as Logger

class SyncStateManagerImpl : SyncStateManager {

    /**
     * Serialized so events sent from the sync thread and other threads at once still reach
     * subscribers one at a time.
     */
    private val eventRelay = com.jakewharton.rxrelay2.PublishRelay.create<SyncEvent2>().toSerialized()

    override val isSyncing: Boolean get() = SyncService.isSyncRunning()

    override val syncEvents: Observable<SyncEvent2>
        get() = eventRelay

    override fun postSyncEvent(event: SyncEvent2) {
        sendSyncEvent(event, false)
    }

    override fun sendSyncEvent(event: SyncEvent2, important: Boolean) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "sendSyncEvent $event")
        }
        // Progress is written to the account only from the sync thread or for important events;
        // other threads just log it.
        if (SyncService.isSyncThread() || event.isImportant()) {
            if (event is SyncEvent2.HasProgress) {
                val syncStatus = event.progress
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "sendSyncEvent, change sync status $syncStatus")
                }
                event.account.accountInfo.updateSyncStatus(syncStatus)
            }
        } else if (event is SyncEvent2.HasProgress) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "sendSyncEvent, don't change sync status, other thread ${Thread.currentThread().name}")
            }
        }

        if (event is SyncEvent2.ChunkDone) {
            Evernote.updateCounts(event.account, true)
        }

        eventRelay.accept(event)

        var intent: Intent? = null
        // Account extras are added only when the event yields an intent; events without one are
        // never broadcast.
        event.createIntent()?.also {
            intent = it
            AccountUtils.accountManager().putAccountInfo(intent!!, event.account)
        }

        intent?.also {
            // The important flag selects the ordered broadcast helper; otherwise the plain one is
            // used.
            if (important) {
                Evernote.getAppContext()!!.sendAppOrderedBroadcast(intent!!)
            } else {
                Evernote.getAppContext()!!.sendAppBroadcast(intent!!)
            }
        }
    }

    override fun observeFullSync(): Single<Boolean> {
        return syncEvents
            .doOnSubscribe {
                // The sync is requested when subscribed; a false result throws, which the Single
                // delivers as an error.
                val requestedSync = startSync(
                    SyncService.SyncOptions(SyncService.SyncOptionSource.MANUAL),
                    "FullSyncObservable"
                )
                if (!requestedSync) {
                    throw IllegalStateException("For some reason the sync couldn't be started")
                }
            }
            .map(IdentityMapper)
            .observeOn(io.reactivex.schedulers.Schedulers.computation())
            // emit only when we have a completed or failed sync event
            .filter(SyncEventFilter)
            // map emitted sync event and check whether isSyncing becomes false
            .switchMap { syncEvent ->
                Observable
                    .interval(20, TimeUnit.MILLISECONDS)
                    // check right away, then every 20 ms
                    .startWith(0L)
                    .filter { !isSyncing }
                    // true only if the sync finished successfully
                    .map { syncEvent is SyncEvent2.SyncDone && syncEvent.success }
            }
            .firstOrError()
    }

    override fun startSync(syncOptions: SyncService.SyncOptions, UX: String): Boolean {
        return SyncService.requestSync(syncOptions, UX)
    }
}
