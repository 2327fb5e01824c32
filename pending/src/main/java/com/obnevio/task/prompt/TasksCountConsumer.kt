package com.obnevio.task.prompt

import android.util.Log
import logging.core.Logger
import r.a.k0.f_2
import r.a.v_2

internal class TasksCountConsumer(private val emitter: v_2<Boolean>) : f_2<Int> {

    /**
     * Any count above zero emits true; zero or a negative count emits false. Always completes
     * after the single value.
     */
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
