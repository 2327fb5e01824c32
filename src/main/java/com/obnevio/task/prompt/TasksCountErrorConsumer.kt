/*
 * Error path of the task-count stream. It logs the error, answers the outer prompt stream with
 * false and completes it, so no prompt is shown.
 */
package com.obnevio.task.prompt

import android.util.Log
import logging3.Timber as Logger
import io.reactivex.functions.Consumer
import io.reactivex.ObservableEmitter

internal class TasksCountErrorConsumer(private val emitter: ObservableEmitter<Boolean>) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null,
                    "queryTasksCount error,$e")
        }
        emitter.onNext(false)
        emitter.onComplete()
    }

}
