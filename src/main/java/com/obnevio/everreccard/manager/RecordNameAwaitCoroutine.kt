/*
 * Suspends until the wrapped deferred is completed with a record-name response, then returns that
 * response.
 */
package com.obnevio.everreccard.manager

import com.obnevio.everreccard.protocol.RecordNameResponse
import kotlinx.coroutines.CompletableDeferred

/**
 * 协程：await
 *
 */
class RecordNameAwaitCoroutine(private val deferred: CompletableDeferred<RecordNameResponse>) {
  suspend operator fun invoke(): RecordNameResponse = deferred.await()
}
