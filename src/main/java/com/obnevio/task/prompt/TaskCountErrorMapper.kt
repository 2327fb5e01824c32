/*
 * Turns any error from the task-count stream into a count of 0 after logging it.
 * ShowTaskPromptSource then sees no tasks and emits false instead of failing.
 */
package com.obnevio.task.prompt

import android.util.Log
import logging3.Timber as Logger
import io.reactivex.functions.Function

internal class TaskCountErrorMapper private constructor() : Function<Throwable, Int> {
    override fun apply(throwable: Throwable): Int {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null,
                    "queryTasksCount error:$throwable")
        }
        return 0
    }

    companion object {
        val instance = TaskCountErrorMapper()
    }
}
