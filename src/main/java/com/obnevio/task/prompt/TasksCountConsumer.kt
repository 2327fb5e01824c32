/*
 * Passes the task count into the outer prompt stream. A count above zero emits true, and zero or
 * less emits false; after either, the outer emitter completes.
 */
package com.obnevio.task.prompt

import android.util.Log
import logging3.Timber as Logger
import io.reactivex.functions.Consumer
import io.reactivex.ObservableEmitter

internal class TasksCountConsumer(private val emitter: ObservableEmitter<Boolean>) : Consumer<Int> {

    override fun accept(taskQueryCount: Int) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "queryTasksCount count=$taskQueryCount")
        }
        if (taskQueryCount > 0) {
            emitter.onNext(true)
        } else {
            emitter.onNext(false)
        }
        emitter.onComplete()
    }


}
