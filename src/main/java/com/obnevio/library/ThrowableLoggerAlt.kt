/*
 * Does the same Throwable logging as ThrowableLogger, but as an anonymous object in a private
 * top-level val.
 */
package com.obnevio.library

import logging3.Timber as AppLogger

private val ThrowableLoggerAlt = object : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        AppLogger.log(6, null, e, null)
    }
}
