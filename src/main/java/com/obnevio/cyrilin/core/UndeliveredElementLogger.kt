/*
 * Logs an ExcerptHandleResult as an undelivered element of innerExcerptHandledChannel at error
 * priority with a fixed tag prefix, as a function value that fits an onUndeliveredElement handler.
 */
package com.obnevio.cyrilin.core

import logging3.Timber as Logger
import sync.CyriLinExcerptHandleResult as ExcerptHandleResult

object UndeliveredElementLogger : (ExcerptHandleResult) -> Unit {
    override fun invoke(it: ExcerptHandleResult) {
        // The message is built before the loggable check, so the string is formed even when
        // nothing is written.
        val message = "innerExcerptHandledChannel: onUndeliveredElement: $it"
        // Priority 6 is the error level.
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 " + message)
        }
    }
}
