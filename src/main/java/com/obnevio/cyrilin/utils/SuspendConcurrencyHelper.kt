/*
 * Lets the latest call win: each call cancels and waits for the previous task, registers its own
 * task in currentTask, and returns that task's result.
 */
package com.obnevio.cyrilin.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.yield
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

class SuspendConcurrencyHelper<T> {
    private val currentTask = AtomicReference<Deferred<T>?>(null)
    private val mutex = AtomicInteger()

    /**
     * 取消任务
     */
    fun cancel() {
        currentTask.get()?.cancel()
    }

    /**
     * 取消之前的任务,运行最新任务,返回最新的任务结果
     */
    suspend fun cancelPreviousThenRun(block: suspend CoroutineScope.() -> T): T {
        val prev = currentTask.get()
        prev?.cancelAndJoin()
        return coroutineScope {
            // The lazy start keeps the block from running before it is registered; await below
            // starts it.
            val next = async(start = CoroutineStart.LAZY) {
                block(this@coroutineScope)
            }
            // Clears the slot only if it still holds this task.
            next.invokeOnCompletion {
                currentTask.compareAndSet(next, null)
            }
            // If another call registered first, cancel that task and retry; the caller awaiting it
            // then gets a CancellationException.
            while (!currentTask.compareAndSet(null, next)) {
                currentTask.get()?.cancelAndJoin()
                yield()
            }
            next.await()
        }
    }
}
