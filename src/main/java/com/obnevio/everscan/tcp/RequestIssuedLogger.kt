/*
 * Logs whether an issue pass sent a request, if that log level is enabled; issueNextRequest uses
 * it as its Rx success consumer.
 */
package com.obnevio.everscan.tcp

import logging3.Timber as Logger

internal object RequestIssuedLogger : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - issue request result: success=$result")
        }
    }
}
