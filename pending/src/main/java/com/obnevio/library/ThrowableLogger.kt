package com.obnevio.library

import logging.AppLogger

/**
 * A singleton that logs only the throwable, with no message.
 */
private object ThrowableLogger : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        AppLogger.logIfLoggable(6, null, e, null)
    }
}
