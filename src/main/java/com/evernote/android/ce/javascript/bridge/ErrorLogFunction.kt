/*
 * Logs any Throwable it is given at error level.
 */
package com.evernote.android.ce.javascript.bridge

import logging3.Timber as Logger

object ErrorLogFunction : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        Logger.log(6, null, throwable, null)
    }
}
