package com.evernote.notebook

import io.reactivex.functions.Function
import logging3.Timber as Logger

/**
 * This method will be invoked <b>only</b> when the [Single] has issues renaming the notebook
 */
internal class UpdateNotebookErrorHandler<T, R>(private val guid: String) : Function<T?, Boolean> {

    /**
     * Used with onErrorReturn. Returning false turns every error into a plain false result, so
     * callers never see the exception.
     */
    override fun apply(it: T?): Boolean {
        val throwable = it as Throwable?
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, throwable, "Cannot update notebook with guid: $guid")
        }
        return false
    }
}
