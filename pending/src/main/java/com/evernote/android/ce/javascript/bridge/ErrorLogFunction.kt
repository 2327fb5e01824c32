package com.evernote.android.ce.javascript.bridge

import logging3.Logger

/**
 * Logs and swallows the error, so nothing is rethrown to the caller.
 */
object ErrorLogFunction : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        Logger.logThrowable(6, null, throwable, null)
    }
}
