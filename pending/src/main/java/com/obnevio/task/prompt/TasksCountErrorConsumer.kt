package com.obnevio.task.prompt

import android.util.Log
import logging.core.Logger
import r.a.k0.f_2
import r.a.v_2

internal class TasksCountErrorConsumer(private val emitter: v_2<Boolean>) : f_2<Throwable> {

    /**
     * A failed count is reported as false and then completes, so subscribers get no error from
     * here.
     */
    override fun accept(e: Throwable) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null,
                    "queryTasksCount error,$e")
        }
        emitter.onNext(false)
        emitter.onComplete()
    }

}
