package com.obnevio.task.util

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope

/**
 * Runs one operation at a time and publishes its result: execute runs the block, posts and returns what it gives;
 * isRunning tells callers that the last one has not ended (they join it instead of starting another);
 * executeLatest cancels a running one first and runs the new block.
 */
class ResultLiveData<T> : MutableLiveData<T>() {

    @Volatile
    private var running: Deferred<T>? = null

    fun isRunning(): Boolean = running?.isActive == true

    suspend fun execute(block: suspend () -> T): T = coroutineScope {
        val job = async { block() }
        running = job
        try {
            job.await().also { postValue(it) }
        } finally {
            if (running === job) running = null
        }
    }

    suspend fun executeLatest(block: suspend () -> T): T {
        running?.cancelAndJoin()
        return execute(block)
    }
}
