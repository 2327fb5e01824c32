package com.obnevio.task.calendar.helper

import fs.u_2
import fs.v_2
import kotlinx.coroutines.runBlocking

class RuleCacheSubscriber(
    private val allDayMode: Boolean,
    private val taskGuids: Array<String>
) : v_2<Boolean> {

    /**
     * runBlocking holds the subscribing thread until the batch update finishes, so the single true
     * is emitted only after the update. An exception from the update propagates instead.
     */
    override fun subscribe(emitter: u_2<Boolean>) {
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
