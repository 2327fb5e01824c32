/*
 * Awaits the wrapped deferred's delete-file response. Calls made after it completes return the
 * same response at once.
 */
package com.obnevio.everreccard.manager

import com.obnevio.everreccard.protocol.DeleteFileResponse
import kotlinx.coroutines.CompletableDeferred

/**
 * 处理delete文件结果的协程
 *
 */
class DeleteFileResultCoroutine(private val deferred: CompletableDeferred<DeleteFileResponse>) {
  suspend operator fun invoke(): DeleteFileResponse {
    return deferred.await()
  }
}
