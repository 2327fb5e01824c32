package com.evernote.notebook

import io.reactivex.functions.Consumer
import logging3.Timber as Logger

/**
 * This method will be invoked <b>only</b> when the [Single] has issues creating the notebook
 */
internal class CreateBusinessNotebookErrorHandler<T>(private val name: String) : Consumer<Any?> {

    override fun accept(t: Any?) {
        // doOnError passes the Throwable. Logging here does not stop the error from reaching the
        // subscriber.
        val throwable = t as Throwable?
        if (Logger.isLoggable(5, null)) {
            Logger.log(5, null, throwable, "Couldn't create business notebook $name")
        }
    }
}
