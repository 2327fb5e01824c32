/*
 * The error handler for the request-limit query: it only logs the throwable at level 4, so the
 * failure goes no further than this.
 */
package com.obnevio.ai.chat

import logging3.Timber as Logger

internal object RequestLimitErrorLogger : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_AI: requestValidCountInfo error $it")
        }
    }
}
