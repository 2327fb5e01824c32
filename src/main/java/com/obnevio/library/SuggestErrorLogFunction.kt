/*
 * Error consumer passed to Rx subscriptions that logs the throwable at ERROR level with no
 * message.
 */
package com.obnevio.library

import android.util.Log

import logging3.Timber as Logger

internal object SuggestErrorLogFunction : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Logger.log(Log.ERROR, null, error, null)
    }
}
