/*
 * Rx source that blocks the subscribing thread until the task rule cache has been batch-updated
 * for the given guids. In all-day mode it then reports sync completion, and finally it emits true
 * once and completes.
 */
package com.obnevio.task.calendar.helper

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import kotlinx.coroutines.runBlocking

class RuleCacheSubscriber(
    private val allDayMode: Boolean,
    private val taskGuids: Array<String>
) : ObservableOnSubscribe<Boolean> {

    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        runBlocking {
            CacheLog.batchUpdateTaskRuleCache(taskGuids)
        }
        if (allDayMode) {
            CacheLog.notifySyncComplete(
                "rxUpdateTaskRuleCache ${taskGuids.joinToString()}"
            )
        }
        emitter.onNext(true)
        emitter.onComplete()
    }
}
