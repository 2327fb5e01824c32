package com.obnevio.library

import logging.AppLogger

/**
 * Same behaviour as ThrowableLogger, held as a property instead.
 */
private val ThrowableLoggerAlt = object : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        AppLogger.logIfLoggable(6, null, e, null)
    }
}
