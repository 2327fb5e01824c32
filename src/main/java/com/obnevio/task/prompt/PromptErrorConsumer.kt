/*
 * Error handler for the prompt check in TaskPromptGuide. It only logs the throwable at INFO when
 * that level is enabled, so a failed check shows no prompt.
 */
package com.obnevio.task.prompt

import android.util.Log
import logging3.Timber as Logger
import io.reactivex.functions.Consumer

internal class PromptErrorConsumer private constructor() : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null,
                    "checkShowTaskPromptNeeded false $throwable")
        }
    }

    companion object {

        val instance = PromptErrorConsumer()
    }
}
