/*
 * Logs an info message each time an RxJava stream of Unit values it is given emits; the value
 * itself is ignored.
 */
package com.obnevio.everscan.ui

import android.util.Log
import io.reactivex.functions.Consumer

internal object ConnectGattConsumer : Consumer<Unit> {
    override fun accept(t: Unit?) {
        val logger = logging3.Timber
        if (logger.isLoggable(Log.INFO, null)) {
            logger.log(Log.INFO, null, null, "[SCAN_PEN] - everscan connectGatt completed")
        }
    }

}
