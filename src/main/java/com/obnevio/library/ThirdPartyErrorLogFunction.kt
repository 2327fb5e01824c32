/*
 * Logs a throwable at ERROR level with no tag or message, usable as a (Throwable) -> Unit
 * consumer.
 */
package com.obnevio.library

import android.util.Log

import logging3.Timber as Logger

internal object ThirdPartyErrorLogFunction : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Logger.log(Log.ERROR, null, error, null)
    }
}
