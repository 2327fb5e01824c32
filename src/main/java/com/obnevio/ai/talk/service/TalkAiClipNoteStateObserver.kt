/*
 * Tracks clip-note sync completions and hands them to suspended waiters. observe adds a guid to a
 * mutex-guarded pending list, and notifyClipCompletion removes it on success and then broadcasts
 * the state. waitForSpecificClipNoteSync suspends until a state with that guid arrives or 120
 * seconds pass. Both producers return at once and do their work in launched coroutines on
 * Dispatchers.Default.
 */
package com.obnevio.ai.talk.service

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import logging3.Timber as DebugLogger

object TalkAiClipNoteStateObserver {

    private val scope = Dispatchers.Default

    /**
     * Broadcast without replay: each completion state reaches every waiter active at that moment
     * and is dropped when none is waiting.
     */
    private val syncChannel = MutableSharedFlow<ClipNoteSyncState>()
    /**
     * May hold duplicates, since observe adds without checking, and remove drops only the first
     * match; it is touched only inside the mutex.
     */
    private var pendingGuids = mutableListOf<String>()
    private val mutex = Mutex()


    fun notifyClipCompletion(noteGuid: String, success: Boolean) {
        GlobalScope.launch {
            withContext(scope) {
                DebugLogger.d { "notify talk ai clip note sync $noteGuid = $success" }
                mutex.withLock {
                    // A failed completion leaves the guid pending; only success clears it.
                    if (pendingGuids.contains(noteGuid) && success) {
                        pendingGuids.remove(noteGuid)
                    }
                }
                // Emitted after the lock is released, so a slow waiter never blocks list updates.
                syncChannel.emit(ClipNoteSyncState(noteGuid, success))
            }
        }
    }

    fun observe(noteGuid: String) {
        GlobalScope.launch {
            withContext(scope) {
                DebugLogger.d { "observe talk ai clip note sync $noteGuid" }
                mutex.withLock {
                    pendingGuids.add(noteGuid)
                }
            }
        }
    }

    suspend fun waitForSpecificClipNoteSync(noteGuid: String): ClipNoteSyncState =
        DebugLogger.d { "start waitForSpecificClipNoteSync $noteGuid" }.let {
            kotlin.runCatching {
                withTimeout(120_000L) {
                    // States for other notes are skipped here and still reach their own waiters.
                    val result = syncChannel.first { it.guid == noteGuid }
                    DebugLogger.d { "end waitForSpecificClipNoteSync $noteGuid $result" }
                    return@withTimeout result
                }
            }.onFailure {
                DebugLogger.e(it) { "end waitForSpecificClipNoteSync $noteGuid onFailure" }
            }.getOrElse {
                // Timeout is a CancellationException subclass, so this lets only real cancellation
                // propagate and turns a timeout or other error into a failed state.
                if (it is CancellationException && it !is TimeoutCancellationException) throw it
                ClipNoteSyncState(noteGuid, false)
            }
        }
}
