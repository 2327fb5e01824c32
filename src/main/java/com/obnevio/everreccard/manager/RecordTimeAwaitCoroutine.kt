/*
 * Awaits a record-time response from the wrapped deferred. If the caller is cancelled first, the
 * wait ends with cancellation.
 */
package com.obnevio.everreccard.manager

import com.obnevio.everreccard.protocol.RecordTimeResponse
import kotlinx.coroutines.CompletableDeferred

/**
 * 协程：await
 *
 */
class RecordTimeAwaitCoroutine(private val deferred: CompletableDeferred<RecordTimeResponse>) {
  suspend operator fun invoke(): RecordTimeResponse = deferred.await()
}
