/*
 * Hands each Throwable to the logger with priority 6.
 */
package com.obnevio.velvitra.request

import logging3.Timber as Logger

internal object ErrorLogger : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Logger.logWithoutTag(6, null, e, null)
    }
}
