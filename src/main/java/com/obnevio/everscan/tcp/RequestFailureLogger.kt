/*
 * Logs the error from a failed request-issue pass, if that log level is enabled; issueNextRequest
 * uses it as its Rx error consumer.
 */
package com.obnevio.everscan.tcp

import logging3.Timber as Logger

internal object RequestFailureLogger : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - issue request failed. $error")
        }
    }
}
