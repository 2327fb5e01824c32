/*
 * Error handler that logs any convertTask failure as a data error.
 */
package com.evernote.task.ui.presenter

import com.obnevio.task.calendar.helper.logDataError

private object ConvertTaskErrorLogger : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        logDataError("convertTask error", e)
    }
}
