/*
 * Error handler that reports any throwable from rule handling to the data error log.
 */
package com.evernote.task.ui.presenter

import com.obnevio.task.calendar.helper.logDataError

internal object RuleErrorLogger : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        logDataError("handleConvertedRule error", error)
    }
}
