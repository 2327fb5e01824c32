/*
 * Collects server voice results and handles each one on the main thread.
 */
package com.obnevio.everreccard.manager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext

/** 收集结果流，并在主线程处理每一条结果 */
internal suspend fun EverRecCardManager.collectServerVoiceResults() {
    // collectLatest cancels an unfinished handler once a newer result arrives.
    serverVoiceResult.results().collectLatest { result ->
        // 切换到主线程处理
        withContext(Dispatchers.Main) {
            handleServerVoiceResult(result)
        }
    }
}
