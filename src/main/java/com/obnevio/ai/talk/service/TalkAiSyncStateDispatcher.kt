/*
 * Lets a caller suspend until a sync result for one note or one material arrives. A wait stores a
 * fresh channel in a shared field, starts a sync, and then reads results for up to 60 seconds
 * until one carries its guid. The dispatch methods push results from sync code into whichever
 * channel is current. They launch in GlobalScope so they return at once. A newer wait of the same
 * kind replaces the field, so an older waiter no longer receives. A timeout or error gives a state
 * with success false.
 */
package com.obnevio.ai.talk.service

import com.evernote.android.ce.formdialogrequest.AppInitHelper
import com.evernote.client.SyncService
import com.obnevio.library.http.LibrarySyncService
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consume
import logging3.Timber as DebugLogger

object TalkAiSyncStateDispatcher {
    suspend fun waitNoteSync(noteGuid: String): NoteSyncState {
        val channel = Channel<NoteSyncState>()
        // The channel is published before the sync is requested, so a result dispatched while the
        // sync runs finds a receiver.
        noteSyncChannel = channel
        DebugLogger.i { "start waitNoteSync $noteGuid" }
        // Fails fast when the note service has not been initialized yet
        AppInitHelper.noteService
        SyncService.requestSync(SyncService.SyncOptions(), "TakeAiNoteSync")
        DebugLogger.i { "toggleNoteSync $noteGuid" }
        val state = try {
            // The limit is 60,000 ms. Results for other guids are read and dropped, and the loop
            // keeps waiting.
            val result = withTimeout(60_000) {
                channel.consume {
                    for (result in this) {
                        if (result.guid == noteGuid) {
                            DebugLogger.i { "end waitNoteSync $noteGuid $result" }
                            return@withTimeout result
                        }
                    }
                }
                // Reached only if the channel is closed before a matching guid arrives.
                NoteSyncState(noteGuid, false)
            }
            result
        } catch (throwable: Throwable) {
            // Cancellation from outside is rethrown so the caller's scope still cancels. A timeout
            // is instead turned into an unsuccessful state.
            if (throwable is CancellationException && throwable !is TimeoutCancellationException) throw throwable
            DebugLogger.e(throwable) { "end waitNoteSync $noteGuid onFailure" }
            NoteSyncState(noteGuid, false)
        } finally {
            // The identity check stops a finishing older wait from clearing a newer wait's
            // channel.
            if (noteSyncChannel === channel) noteSyncChannel = null
        }
        return state
    }

    suspend fun waitMaterialSync(materialGuid: String): MaterialSyncState {
        val channel = Channel<MaterialSyncState>()
        materialSyncChannel = channel
        DebugLogger.i { "start waitMaterialSync $materialGuid" }
        // Fails fast when the note service has not been initialized yet
        AppInitHelper.noteService
        LibrarySyncService.startSync()
        DebugLogger.i { "toggleMaterialSync $materialGuid" }
        val state = try {
            val result = withTimeout(60_000) {
                channel.consume {
                    for (result in this) {
                        if (result.guid == materialGuid) {
                            DebugLogger.i { "end waitMaterialSync $materialGuid $result" }
                            return@withTimeout result
                        }
                    }
                }
                MaterialSyncState(materialGuid, false)
            }
            result
        } catch (throwable: Throwable) {
            if (throwable is CancellationException && throwable !is TimeoutCancellationException) throw throwable
            DebugLogger.e(throwable) { "end waitMaterialSync $materialGuid onFailure" }
            MaterialSyncState(materialGuid, false)
        } finally {
            if (materialSyncChannel === channel) materialSyncChannel = null
        }
        return state
    }

    @JvmStatic
    fun dispatchNoteSync(noteGuid: String, success: Boolean) {
        GlobalScope.launch {
            // With no wait in progress, the result is dropped. Otherwise send suspends in the
            // launched coroutine until the waiter receives it.
            if (noteSyncChannel != null) {
                DebugLogger.i { "notify talk ai note sync $noteGuid = $success" }
                noteSyncChannel?.send(NoteSyncState(noteGuid, success))
            }
        }
    }

    fun dispatchMaterialSync(materialGuid: String, success: Boolean) {
        GlobalScope.launch {
            if (materialSyncChannel != null) {
                DebugLogger.i { "notify talk ai material sync $materialGuid= $success" }
                materialSyncChannel?.send(MaterialSyncState(materialGuid, success))
            }
        }
    }

    /**
     * Null whenever no wait is active. At most one channel of each kind is current.
     */
    private var noteSyncChannel: Channel<NoteSyncState>? = null
    private var materialSyncChannel: Channel<MaterialSyncState>? = null
}
