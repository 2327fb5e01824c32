/*
 * Suspends until the wrapped deferred holds a delete-file response, then returns it. Each call
 * awaits the same deferred.
 */
package com.obnevio.everreccard.manager

import com.obnevio.everreccard.protocol.DeleteFileResponse
import kotlinx.coroutines.CompletableDeferred

/**
 * deferred协程
 *
 */
class DeleteAllFileResultCoroutine(private val deferred: CompletableDeferred<DeleteFileResponse>) {
  suspend operator fun invoke(): DeleteFileResponse {
    return deferred.await()
  }
}
